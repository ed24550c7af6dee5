/*
 * Collects a written problem report with an optional gallery image and hands both to
 * ReportProblemViewModel. Tapping the attach label checks storage permissions and opens the
 * gallery picker. onActivityResult turns the returned Uri into a file path, and
 * resizeAndCompressImageBeforeSend writes a downsampled, upright JPEG smaller than 40000 bytes
 * into the cache directory. That cached path is kept in attachmentPath and its file name is shown,
 * so a later pick replaces the earlier one. The send button passes attachmentPath and the
 * description on, and the mReportData observer then closes the screen on success or shows the
 * error and stays open.
 */
package com.selsatec.ikenTeacher.ui.setting

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.viewmodel.ReportProblemViewModel
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

class ReportAProblemActivity : BaseActivity(R.layout.activity_report_a_problem) {
    /**
     * Null until a picked image has been copied to the cache; it is passed to uploadImage as it
     * stands, so sending without a pick passes null.
     */
    private var attachmentPath: String? = null


    lateinit var reportProblemViewModel: ReportProblemViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Assigned here, before any click listener or observer can read it, which is why lateinit
        // is enough.
        reportProblemViewModel =
            ViewModelProvider(this).get(ReportProblemViewModel::class.java)

        findViewById<AppCompatTextView>(R.id.tvTitleBack).text =
            getString(R.string.report_a_problem)

        findViewById<Toolbar>(R.id.toolbarBack).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.textViewImageAttach).setOnClickListener {
            picToGallery()
        }

        findViewById<Button>(R.id.sendReport).setOnClickListener {

            val mEdReport = findViewById<EditText>(R.id.ed_report)

            // A blank description stops the send and marks the field, so an attachment is never
            // sent on its own.
            if (mEdReport.text.isNullOrEmpty()) {
                mEdReport.error = "Enter Report Description"
                mEdReport.requestFocus()
            } else {

                reportProblemViewModel.uploadImage(attachmentPath, mEdReport.text.toString())
                // The loading indicator stays up until the observer below receives a result and
                // hides it.
                showLoading()
            }
        }

        // The observer is bound to this activity's lifecycle, so a result that arrives while the
        // screen is stopped is delivered when it starts again.
        reportProblemViewModel.mReportData.observe(this, Observer { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    finish()
                }
                is Result.Error -> {
                    makeException(
                        responseCode = result.code,
                        message = result.message,
                        view = findViewById<RelativeLayout>(R.id.mainView)
                    )
                }
                is Result.SuccessWithMessage -> {
                    // finish only schedules closing, so the toast below still runs.
                    finish()
                    makeToast(result.message)
                }
            }
        })


    }

    /**
     * Request code that onActivityResult checks to recognise the gallery result.
     */
    private val picGallery = 1

    /**
     * check permissions && pick image from gallery
     */
    private fun picToGallery() {
        // Both permissions must be granted before the picker opens; a denial leaves the attachment
        // unchanged and shows no message. onSameThread delivers the callbacks on the calling
        // thread.
        Dexter.withActivity(this)
            .withPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                    if (report.areAllPermissionsGranted()) {

                        // pick image from gallery
                        pickImageFromGallery()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken
                ) {

                    // Continuing without an explanation lets the system permission prompt appear
                    // again.
                    token.continuePermissionRequest()
                }
            }).onSameThread()
            .check()
    }

    /**
     *  pick image from gallery
     */
    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, picGallery)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val imageUri = data?.data

        if (resultCode == RESULT_OK && requestCode == picGallery && imageUri != null) {
            // Content Uris are resolved to a file path through the MediaStore DATA column, while
            // other schemes use the Uri path directly.
            var realPath: String? = if (imageUri.scheme == ContentResolver.SCHEME_CONTENT) {
                val cursor: Cursor? =
                    contentResolver.query(imageUri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                // A provider with no row gives no path.
                val imagePath = if (cursor!!.moveToFirst()) cursor.getString(0) else null

                cursor.close()

                imagePath
            } else {
                imageUri.path!!
            }

            //this is the image real path that we'll send to server; a pick with no path, or with a
            //file that cannot be read as an image, attaches nothing
            val mFileName = realPath?.substring(realPath.lastIndexOf("/") + 1) ?: return
            // The name after the last slash, for example IMG_1.jpg from /a/b/IMG_1.jpg, also names
            // the cache copy, so two picks with the same name write the same file.
            realPath = resizeAndCompressImageBeforeSend(applicationContext, realPath, mFileName) ?: return

            // attachmentPath is replaced only once the cached copy exists, so a failed pick keeps
            // the previous attachment.
            attachmentPath = realPath
            findViewById<TextView>(R.id.textViewFileName).text = mFileName
        }
    }

    private fun resizeAndCompressImageBeforeSend(
        context: Context, filePath: String,
        fileName: String
    ): String? {
        // Byte limit for the encoded JPEG; the loop below lowers quality in steps of 5 until the
        // output is smaller than this.
        val MAX_IMAGE_SIZE = 40000
        val bmpFactoryOptions = BitmapFactory.Options()
        bmpFactoryOptions.inJustDecodeBounds = true
        // With inJustDecodeBounds set, only outWidth and outHeight are filled, and no pixel memory
        // is allocated.
        BitmapFactory.decodeFile(filePath, bmpFactoryOptions)
        var compressQuality = 100
        var streamLength: Int
        val targetW = 400
        val targetH = 400
        //this line calculate the inSampleSize property of the bmpFactoryObtions object
        bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, targetW, targetH)
        //this line create the bitmap object, the buffer needed to compute the thunmbnail will be allocated
        //inside the decodeFile method if the inJustDecodeBounds property of bmpFactoryOptions is false
        bmpFactoryOptions.inJustDecodeBounds = false
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        // A file that cannot be decoded returns null here, and onActivityResult then attaches
        // nothing.
        val bmpSample: Bitmap = BitmapFactory.decodeFile(filePath, bmpFactoryOptions) ?: return null

        val exif = ExifInterface(filePath)
        // A missing tag counts as 1, the normal orientation, which gives no rotation; mirrored
        // orientations also stay at 0.
        val orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt() ?: 1
        var rotationAngle = 0
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270
        val matrix = Matrix()
        // The rotation is about the bitmap centre, and createBitmap sizes its result to the
        // rotated bounds, so a 90 degree turn swaps width and height.
        matrix.setRotate(
            rotationAngle.toFloat(), bmpSample.width.toFloat() / 2, bmpSample.height.toFloat() / 2
        )
        val rotatedBitmap = Bitmap.createBitmap(
            bmpSample, 0, 0, bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, matrix, true
        )
        var bmpStream: ByteArrayOutputStream
        //compress the thumbnail until the encoded size is below our specified MAX_IMAGE_SIZE
        do {
            bmpStream = ByteArrayOutputStream()
            // Example: if quality 100 gives 90000 bytes and 95 gives 38000, the loop stops with
            // compressQuality at 90 and the file is written at 95.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bmpStream)
            val bmpPicByteArray = bmpStream.toByteArray()
            streamLength = bmpPicByteArray.size
            // Quality is lowered after measuring, so the file written below adds the 5 back to use
            // the last one measured.
            compressQuality -= 5

            Log.d("compressBitmap", "Size: ${streamLength / 1024} kb")
        } while (streamLength >= MAX_IMAGE_SIZE)

        try {
            Log.d("compressBitmap", "cacheDir: ${context.cacheDir}")
            // An existing cache file of the same name is overwritten; use closes the stream even
            // if compress throws, and any exception yields null.
            FileOutputStream("" + context.cacheDir + "/" + fileName).use { bmpFile ->
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality + 5, bmpFile)
                bmpFile.flush()
            }
        } catch (e: Exception) {
            // No path is returned for a file that could not be written.
            return null
        }
        return "" + context.cacheDir + "/" + fileName
    }

    /**
     * 2的n次方
     * 這個api只會載入指定大小的bitmap減少memory的消耗
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        Log.d("MemoryInformation", "image height: $height---image width: $width")
        var inSampleSize = 1

        // Example: a 4000 wide by 3000 high image halves to 2000 by 1500. The loop doubles to 2
        // because 1500 is above 400, then to 4 because 750 is above 400, then stops because 375 is
        // not, so decoding yields about 1000 by 750. Images no larger than 400 on either side keep
        // 1.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        Log.d("MemoryInformation", "inSampleSize: $inSampleSize")
        return inSampleSize
    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume, so this screen's main view is set again after another screen
        // has set its own.
        setMainSnackView(findViewById<RelativeLayout>(R.id.mainView))
    }
}
