/*
 * Holds Context extensions and top-level helpers that show one toast or snackbar at a time, save
 * bitmaps to disk, pick drawable icons for a content type, format dates and byte sizes, and turn
 * API response codes into user feedback. makeSnack stores the bar, its custom views and the host
 * view in the shared top-level variables. dismissSnackBar later reads those variables back, so it
 * only has an effect after makeSnack has run. onSnackBarCallback, when set, is told whether a bar
 * is visible each time one is shown or dismissed.
 */
package com.selsatec.ikenTeacher.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.datamanager.DataManager
import com.selsatec.ikenTeacher.extra.Constants
import com.selsatec.ikenTeacher.extra.DownloadHelper
import com.selsatec.ikenTeacher.ui.login.SplashActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * These views are kept at top level so dismissSnackBar can recolour and relabel whichever bar
 * makeSnack showed last. Only one snackbar and one toast exist at a time.
 */
var snackBarMain: LinearLayout? = null
var mainSnackView: View? = null
var textViewTop: TextView? = null
var mToast: Toast? = null
var mSnack: Snackbar? = null
/**
 * Invoked with true from the Snackbar's onShown callback. It gets false from onDismissed and also
 * directly after the dismiss calls in makeSnack and dismissSnackBar, so a listener can receive
 * false more than once for one bar.
 */
var onSnackBarCallback: ((visible: Boolean) -> Unit)? = null

/**
 * VIDEO is the only one of these keys compared in the shown code, in getResourceImage(type), after
 * the input is lowercased.
 */
const val IMAGE = "Document"
const val VIDEO = "video"
const val PDF = "pdf"
const val PDF_FILE = "Interactives"
const val MIND_MAP = "mindmap"
/**
 * A null message does nothing. Otherwise the previous toast is cancelled first, so rapid calls
 * replace the visible toast rather than queue behind it.
 */
fun Context.makeToast(message: String?) {
    message?.run {
        mToast?.cancel()
        mToast = Toast.makeText(this@makeToast, this, Toast.LENGTH_SHORT)
        mToast?.run {
            show()
        }

    }

}

/**
 * Checks run in order on the MIME type DownloadHelper reports for the url, ignoring case. For
 * example, "video/mp4" gives ic_video and "image/png" gives ic_interactive, while anything else,
 * such as "application/pdf", gives ic_pdf.
 */
fun getResourceImage(url: String, context: Context): Int {
    return if (DownloadHelper.getMimeType(url, context).contains("video", true)) {
        R.drawable.ic_video
    } else if (DownloadHelper.getMimeType(url, context).contains("image", true)) {
        R.drawable.ic_interactive
    } else {
        R.drawable.ic_pdf
    }
}

/**
 * Writes the bitmap under the folder from getDownloadMediaFile, keeping the file's own name.
 * Errors while opening or writing are only logged, and the function returns normally.
 */
fun Context.downloadImage(image: Bitmap, file: File) {
    val pictureFile: File? = getDownloadMediaFile(file)
    if (pictureFile == null) {
        Log.d(
            "Tag",
            "Error creating media file, check storage permissions: "
        )
        return
    }
    try {
        val fos = FileOutputStream(pictureFile)
        // Takes everything from the last '.' of the path, so "/x/photo.png" yields ".png". Any
        // extension containing "pn" is saved as PNG and all others as JPEG, at quality 99.
        val extension = file.absolutePath.substring(file.absolutePath.lastIndexOf('.'), file.absolutePath.length)
        image.compress(if (extension.contains("pn")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 99, fos)
        fos.close()
    } catch (e: FileNotFoundException) {
        Log.d("Tag", "File not found: " + e.message)
    } catch (e: IOException) {
        Log.d("Tag", "Error accessing file: " + e.message)
    }

}

/**
 * The folder path comes from DownloadHelper.Generate.generatedFilepath for this file and is
 * created if missing. Null is returned only when that creation fails, and the result is the folder
 * plus the file's name.
 */
fun Context.getDownloadMediaFile(file: File): File? {
    val mediaStorageDir = File(DownloadHelper.Generate.generatedFilepath(file.absolutePath, this))
    if (!mediaStorageDir.exists()) {
        if (!mediaStorageDir.mkdirs()) {
            return null
        }
    }
    return File(mediaStorageDir.path + File.separator + file.name)
}

fun getResourceImage(type: String): Int {
    // Lowercasing with Locale.ENGLISH makes the match case-insensitive and independent of the
    // device locale. For example, "Video" gives ic_video, "IMAGE" gives ic_interactive, and any
    // other text gives ic_pdf.
    return when (type.toLowerCase(Locale.ENGLISH)) {
        VIDEO -> {
            R.drawable.ic_video
        }
        "image" -> {
            R.drawable.ic_interactive

        }
        else -> {
            R.drawable.ic_pdf
        }
    }
}

/**
 * Works the same way as downloadImage, but the target comes from getInternalMediaFile, which is
 * the app-specific pictures folder.
 */
fun Context.storeInternalImage(image: Bitmap, file: File) {
    val pictureFile: File? = getInternalMediaFile(file)
    if (pictureFile == null) {
        Log.d(
            "Tag",
            "Error creating media file, check storage permissions: "
        )
        return
    }
    try {
        val fos = FileOutputStream(pictureFile)
        val extension = file.absolutePath.substring(file.absolutePath.lastIndexOf('.'), file.absolutePath.length)
        image.compress(if (extension.contains("pn")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 99, fos)
        fos.close()
    } catch (e: FileNotFoundException) {
        Log.d("Tag", "File not found: " + e.message)
    } catch (e: IOException) {
        Log.d("Tag", "Error accessing file: " + e.message)
    }

}

fun Context.getInternalMediaFile(file: File): File? {
    // getExternalFilesDir returns null when shared storage is unavailable, and in that case the
    // function falls through to return null.
    val mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let { File(it.absolutePath) }
    mediaStorageDir?.run {
        if (!exists()) {
            if (!mkdirs()) {
                return null
            }
        }
        return File(mediaStorageDir.path + File.separator + file.name)
    }
    return null
}


/**
 * The view is recorded before the null check, so even a null message updates the view that
 * dismissSnackBar re-shows on. Offline bars stay until dismissed, and all others last LENGTH_LONG.
 * Any earlier bar is dismissed first and the listener is told false.
 */
fun Context.makeSnack(message: String?, view: View, isOffline: Boolean = false) {
    mainSnackView = view
    message?.run {
        mSnack?.run {
            dismiss()
            onSnackBarCallback?.invoke(false)
        }
        mSnack = Snackbar.make(
            view,
            this,
            if (isOffline) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
        )
        mSnack?.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                onSnackBarCallback?.invoke(false)
            }

            override fun onShown(transientBottomBar: Snackbar?) {
                super.onShown(transientBottomBar)
                onSnackBarCallback?.invoke(true)
            }
        })

        // Replace the default snackbar content with the custom layout
        val snackView = mSnack!!.view as Snackbar.SnackbarLayout
        val textView = snackView.findViewById<TextView>(R.id.snackbar_text)
        // The stock text is hidden, and at 195 all stock children are removed, so the inflated
        // layout becomes the bar's only content.
        textView.visibility = View.INVISIBLE
        val myView = LayoutInflater.from(view.context).inflate(R.layout.lay_custom_snackbar, null)
        textViewTop = myView.findViewById(R.id.snackbar_text) as TextView
        snackBarMain = myView.findViewById(R.id.snackBarMain) as LinearLayout
        // Every new bar starts red, and dismissSnackBar recolours it when the connection returns.
        snackBarMain?.setBackgroundColor(ContextCompat.getColor(this@makeSnack, R.color.red))
        textViewTop?.text = this

        snackView.setPadding(0, 0, 0, 0)
        snackView.removeAllViews()
        snackView.addView(myView, 0)
        mSnack?.show()
    }

}

/**
 * When connected, the last bar is recoloured to a fixed colour and relabelled "Online" as it is
 * dismissed. When not connected, an offline bar is shown again.
 */
fun Context.dismissSnackBar(isConnected: Boolean) {
    if (isConnected) {
        snackBarMain?.setBackgroundColor(Color.parseColor("#04A10C"))
        textViewTop?.text = "Online"
        mSnack?.dismiss()
        onSnackBarCallback?.invoke(false)
    } else {
        // Re-shows an indefinite offline bar on the last view given to makeSnack. Nothing happens
        // if makeSnack has never run.
        mainSnackView?.let {
            makeSnack(getString(R.string.offline), it, true)
        }
    }
}

/**
 * TRY_AGAIN and NOT_FOUND show the given message, and NO_INTERNET shows the indefinite offline
 * bar. INVALID_REQUEST shows a fixed string, and any other code shows the generic error.
 */
fun Context.makeException(responseCode: Int, message: String?, view: View) {
    when (responseCode) {
        Constants.TRY_AGAIN -> makeSnack(message, view)
        // Wipes the database and preferences in a background coroutine, then starts
        // SplashActivity. NEW_TASK with CLEAR_TASK removes the existing back stack, and NEW_TASK
        // also allows starting from a non-activity Context.
        Constants.SESSION_EXPIRE -> GlobalScope.launch {
            DataManager.instance.database.clearAllTables()
            DataManager.instance.preference.clearPreference()
            startActivity(
                Intent(applicationContext, SplashActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
        Constants.NO_INTERNET -> makeSnack(getString(R.string.offline), view, true)
        Constants.INVALID_REQUEST -> makeSnack(getString(R.string.invalid_request), view)
        Constants.NOT_FOUND -> makeSnack(message, view)
        else -> makeSnack(getString(R.string.something_went_wrong), view)
    }

}


fun getDatetime(milliSeconds: Long, dateFormat: String): String {
    // The pattern is applied in the device's default locale and time zone.
    val formatter = SimpleDateFormat(dateFormat)
    val calendar = Calendar.getInstance()

    calendar.timeInMillis = milliSeconds
    return formatter.format(calendar.time)
}

/**
 * The unit index is floor(log base 1024 of size). For example, 1536 gives about 1.058, so index 1,
 * and 1536/1024 = 1.5 formats as "1.5 KB". Zero or negative sizes return "0" with no unit, because
 * their logarithm is undefined.
 */
fun getFileSize(size: Long): String {
    if (size <= 0) return "0"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    val digitGroups =
        (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
    return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
}


fun Context.hideKeyboard(view: View) {
    val inputMethodManager =
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses the window token of the given view with no flags, so the view must be attached to a
    // window.
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}


/**
 * Sends a test request through the TYPE_BASE remote on a background coroutine and only logs the
 * result. On success it logs the code and the body's data, on failure the code and the error body
 * text, and any exception is printed.
 */
fun testApi() {
    GlobalScope.launch {
        try {

            val apiResponse = DataManager.instance.getRemote(Constants.TYPE_BASE).testApi()
            if (apiResponse.isSuccessful) {
                val data = apiResponse.body()
                Log.e("Response", "Success :- code : ${apiResponse.code()} Data : ${data?.data}")
            } else {
                val data = apiResponse.errorBody()?.string()
                Log.e("Response", "Fail :- code : ${apiResponse.code()} Data : $data")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Response", "Fail :- ${Unit}")
        }

    }
}
