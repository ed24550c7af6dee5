/*
 * Shows the signed-in teacher's profile and lets them replace or remove the profile photo. The
 * cached user row from UserDataViewModel.mUserData fills the views and is kept in item. Each
 * server profile response from mProfileData is rebuilt into a UserDataItem, written back with a
 * chosen class id and re-emitted, so the views follow the server. Photo changes go from the bottom
 * sheet through Dexter permission checks to a gallery pick or a camera capture into a temp file.
 * onActivityResult then downsamples, rotates by EXIF and JPEG-compresses the image into the cache
 * directory before ProfileImageViewModel uploads it, and the upload and removal observers store
 * the new avatar URL and start a fresh load.
 */
package com.selsatec.ikenTeacher.ui.profile

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.userdata.UserDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.model.School
import com.selsatec.ikenTeacher.viewmodel.ProfileImageViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Everything runs on the main thread through LiveData observers and activity results. The two view
 * models and the photo path fields carry state between the permission callbacks, the started
 * activities and the observers.
 */
class ProfileActivity : BaseActivity(R.layout.activity_profile) {
    /**
     * Latest user row emitted by mUserData. It is null until the first emission, and while it is
     * null, upload and removal results only hide the progress overlay.
     */
    var item : UserDataItem?=null
    /**
     * Starts from the "password" intent extra, which is false when absent, and is replaced by each
     * cached row's flag. A profile refresh takes the password flag only from here, never from the
     * server response.
     */
    private var mPassword: Boolean = false
    private lateinit var mUserDataViewModel: UserDataViewModel
    private lateinit var profileImageViewModel: ProfileImageViewModel
    /**
     * Copied unchanged into every rebuilt row as its last login value.
     */
    private var mLastLoginTime = ""
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private val picCamera = 2
    private val picGallery = 1
    /**
     * Absolute path of the temp file the camera writes into. createImageFile sets it before the
     * capture intent starts, and the camera result reads it back.
     */
    private var mCurrentPhotoPath = ""
    private val alClasses = ArrayList<School>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLastLoginTime = intent?.getStringExtra("lastLogin").toString()
        mPassword = intent.getBooleanExtra("password", false)
        val tvTitle = findViewById<AppCompatTextView>(R.id.tvTitleBack)
        tvTitle.text = getString(R.string.profile)
        val toolbar = findViewById<Toolbar>(R.id.toolbarBack)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btnChangePassword).setOnClickListener {
            startActivity(Intent(applicationContext, ChangePasswordActivity::class.java))
        }
        findViewById<Button>(R.id.btnSetPassword).setOnClickListener {
            startActivity(Intent(applicationContext, SetPasswordActivity::class.java))
        }
        // Both view models are scoped to this activity, so their LiveData outlives configuration
        // changes together with the activity.
        mUserDataViewModel = ViewModelProvider(this)[UserDataViewModel::class.java]
        profileImageViewModel = ViewModelProvider(this)[ProfileImageViewModel::class.java]

        mUserDataViewModel.mUserData.observe(this) {
            if (it != null) {
                item=it
                // The cached flag follows a password set from this screen into the refresh below.
                mPassword = it.password
                Glide.with(this).load(it.avatar)
                    .apply(RequestOptions().centerCrop())
                    .apply(RequestOptions().circleCrop())
                    .into(findViewById<AppCompatImageView>(R.id.profileImage))
                findViewById<TextView>(R.id.textViewStudentProfileName).text=
                    "${it.first_name} ${it.last_name}"
                findViewById<TextView>(R.id.textViewNumber).text="+91 ${it.mobile_no}"
                findViewById<TextView>(R.id.textViewStudentName).text=
                    "${it.first_name} ${it.last_name}"
                // schoolInfo holds the school as a JSON string. Gson turns it back into a School
                // so that only its name is shown.
                val school = Gson().fromJson(it.schoolInfo, School::class.java)
                findViewById<TextView>(R.id.textViewSchoolName).text=school.schoolName
                findViewById<TextView>(R.id.textViewEmail).text=if (it.email.isEmpty()) "--" else it.email
                findViewById<TextView>(R.id.textViewGender) .text=it.sex
                findViewById<TextView>(R.id.textViewDateOfBirth).text=it.dob
                findViewById<TextView>(R.id.textViewAddress) .text=it.address
                // The same completion value drives both the bar and the label. For example, 60
                // sets the bar's progress to 60 and shows "60%".
                findViewById<ProgressBar>(R.id.progress_bar_status).progress=
                    it.profile_completion
                findViewById<TextView>(R.id.textViewProgress).text = it.profile_completion.toString()+"%"

                // Exactly one password button is visible: "set" when the row has no password,
                // "change" when it has one.
                if (!it.password){
                    findViewById<Button>(R.id.btnSetPassword).visibility=View.VISIBLE
                    findViewById<Button>(R.id.btnChangePassword).visibility=View.GONE
                }else{
                    findViewById<Button>(R.id.btnSetPassword).visibility=View.GONE
                    findViewById<Button>(R.id.btnChangePassword).visibility=View.VISIBLE
                }
            }
        }
        // The request is made before the observer below is registered. LiveData hands the latest
        // value to an observer when it registers, so a response that arrives early is still
        // delivered.
        mUserDataViewModel.getProfileData()
        // Turns each server profile into a cached row. Success rebuilds and stores the row, Error
        // shows the message, and any other state is ignored.
        mUserDataViewModel.mProfileData.observe(this) {
            when (it) {
                is Result.Success -> {
                    val mUserId = it.data.user.userId
                    val mTeacherId = it.data.user.teacherId
                    val mMobileNo = it.data.user.mobileNo
                    val mPasswordSet = mPassword
                    // A null or empty email is stored as an empty string, which the row observer
                    // then shows as "--".
                    val mEmail = if (it.data.user.email.isNullOrEmpty()) ""
                    else it.data.user.email
                    val mFirstName = it.data.user.firstName
                    val mLastName = it.data.user.lastName
                    val mAddress = it.data.user.address
                    val mGender = it.data.user.sex
                    val mDOB = it.data.user.dob
                    val mAvatar = it.data.user.avatar
                    val mProfileSetup = it.data.user.profileCompletion
                    val mAccessToken = it.data.user.accessToken
                    val mDeviceTokenId = it.data.device.deviceTokenId
                    val mLastLogin = mLastLoginTime
                    // Classes and school are serialized with Gson so that they fit the row's
                    // string fields.
                    val mClasses = Gson().toJson(it.data.classes)
                    val mSchool = Gson().toJson(it.data.school)
                    // The arguments are positional, so their order must match UserDataItem's
                    // constructor. Note that the access token comes before the profile completion
                    // value.
                    val item = UserDataItem(
                        mUserId,
                        mTeacherId,
                        mMobileNo,
                        mPasswordSet,
                        mEmail,
                        mFirstName,
                        mLastName,
                        mAddress,
                        mGender,
                        mDOB,
                        mAvatar,
                        mAccessToken,
                        mProfileSetup,
                        mDeviceTokenId,
                        mLastLogin,
                        mClasses,
                        mSchool
                    )
                    // If the stored class id is missing from the returned classes and at least one
                    // class exists, the first class's id is passed. Otherwise the stored one is kept.
                    mUserDataViewModel.updateUser(
                        item,
                        if (!it.data.classes.map { item -> item.classId }
                                .contains(mUserDataViewModel.classId) && it.data.classes.isNotEmpty()
                        ) it.data.classes[0].classId
                        else mUserDataViewModel.classId
                    )
                    // mUserData emits the rewritten row (a reload could read it before the write lands).
                    mUserDataViewModel.mUserData.value = item
                }
                is Result.Error -> {
                    // Errors are reported through makeException, with mainView as the view it is
                    // given.
                    this@ProfileActivity.makeException(it.code, it.message, findViewById<LinearLayout>(R.id.mainView))
                }
                else -> {
                }
            }
        }
        // The edit screen is started without a result. onResume reloads the data when it returns.
        findViewById<LinearLayout>(R.id.linearEdit).setOnClickListener {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.profileImage).setOnClickListener {
            // The bottom sheet's three choices call removeImage, picToGallery and
            // picImageToCamera.
            val bottomSheetDialog = ChooseProfileOptionBottomSheet(object : ChooseProfileOptionBottomSheet.ChooseProfile{
                override fun removeProfile() {
                    removeImage()
                }

                override fun picGallery() {
                    picToGallery()
                }

                override fun picCamera() {
                    picImageToCamera()
                }
            })
            bottomSheetDialog.show(supportFragmentManager, bottomSheetDialog.tag)
        }
        // Handles the upload response. The progress overlay is hidden for every state, including
        // errors.
        profileImageViewModel.mFileData.observe(this) {
            findViewById<RelativeLayout>(R.id.relativeProgressBar).visibility = View.GONE
            when (it) {
                is Result.Success -> {
                    // On success, the stored row gets the returned avatar URL and is written back
                    // with the current class id. If item is null, nothing is written.
                    item?.let { it1 ->
                        it1.avatar=it.data.avatar_url
                        mUserDataViewModel.updateUser(
                            it1,
                            mUserDataViewModel.classId
                        )
                        // The server profile and the cached user are then both reloaded, so the
                        // two observers above show the new avatar.
                        mUserDataViewModel.getProfileData()
                        mUserDataViewModel.getUser()
                    }
                }
                is Result.Error -> {
                    this@ProfileActivity.makeException(it.code, it.message, findViewById<LinearLayout>(R.id.mainView))
                }
                else -> {
                }
            }
        }
        // Handles the removal response along the same path as the upload, taking the avatar URL
        // from the removal response.
        profileImageViewModel.mRemoveData.observe(this) {
            findViewById<RelativeLayout>(R.id.relativeProgressBar).visibility = View.GONE
            when (it) {
                is Result.Success -> {
                    item?.let { it1 ->
                        it1.avatar = it.data.avatar_url
                        mUserDataViewModel.updateUser(
                            it1,
                            mUserDataViewModel.classId
                        )
                        mUserDataViewModel.getProfileData()
                        mUserDataViewModel.getUser()
                    }
                }
                is Result.Error -> {
                    this@ProfileActivity.makeException(it.code, it.message, findViewById<LinearLayout>(R.id.mainView))
                }
                else -> {
                }
            }
        }
    }

    fun picToGallery() {
        // Requests both storage permissions. The gallery opens only when every permission is
        // granted; otherwise the request ends with nothing shown.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        pickImageFromGallery()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?, token: PermissionToken
                ) {
                    // Continuing the request lets the system dialog appear with no explanation
                    // screen of this activity's own.
                    token.continuePermissionRequest()
                }
            }).onSameThread().check()
    }

    private fun pickImageFromGallery() {
        // The picked image's URI comes back in the result data under the picGallery request code.
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, picGallery)
    }

    internal fun picImageToCamera() {
        // The capture runs only when camera and storage permissions are all granted, a camera app
        // resolves, and the temp file can be created.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (takePictureIntent.resolveActivity(packageManager) != null) {

                            var photoFile: File? = null
                            try {
                                // An IOException leaves photoFile null, and the capture is then
                                // skipped without any message.
                                photoFile = createImageFile()
                            } catch (ex: IOException) {
                                // Error occurred while creating the File
                            }
                            if (photoFile != null) {
                                // FileProvider turns the file into a content URI that the camera
                                // app may write to. The authority string must match a FileProvider
                                // declared for the app.
                                val photoURI = FileProvider.getUriForFile(
                                    applicationContext,
                                    "com.selsatec.ikenTeacher.fileprovider", photoFile
                                )
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                                // The camera writes the full image to photoURI, so the result
                                // intent carries no image. The result handler reads
                                // mCurrentPhotoPath instead.
                                startActivityForResult(takePictureIntent, picCamera)
                            }
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?, token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).onSameThread().check()
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // The name prefix is "IMG_", then the timestamp, then an underscore.
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // createTempFile adds generated characters between the prefix and ".jpg". Two captures in
        // the same second therefore still get distinct files, created empty in the public Pictures
        // directory.
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks and captures are ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == picGallery) {
                val originalUri: Uri? = data?.data
                if (originalUri != null) {
                    var filePath: String
                    // Content URIs are resolved to a file path through the DATA column of the
                    // first row; with no row or no value there is no file to upload. Other schemes
                    // use the URI path as is.
                    if (originalUri.scheme == "content") {
                        val cursor = contentResolver.query(
                            originalUri,
                            arrayOf(MediaStore.Images.ImageColumns.DATA),
                            null, null, null
                        )!!
                        // cursor.use closes the cursor even on an early return.
                        filePath = cursor.use { if (it.moveToFirst()) it.getString(0) else null } ?: return
                    } else {
                        filePath = originalUri.path!!
                    }
                    // The name is the text after the last slash. With no slash, lastIndexOf gives
                    // -1 and the whole path is used; for example, "/storage/x/IMG_1.jpg" gives
                    // "IMG_1.jpg".
                    val split = filePath.lastIndexOf("/") + 1
                    val imageName = filePath.substring(split)
                    // A null result from resizing ends the handling, and nothing is uploaded.
                    filePath = resizeAndCompressImageBeforeSend(
                        applicationContext,
                        filePath, imageName
                    ) ?: return
                    uploadImage(filePath)
                }
            } else if (requestCode == picCamera) {
                try {
                    // A plain absolute path parses to a URI with no scheme, so its path is the
                    // same file path.
                    val originalUri = Uri.parse(mCurrentPhotoPath)
                    var filePath = originalUri.path!!

                    val split = filePath.lastIndexOf("/") + 1
                    val imageName = filePath.substring(split)
                    filePath = resizeAndCompressImageBeforeSend(
                        applicationContext,
                        filePath, imageName
                    ) ?: return
                    uploadImage(filePath)
                } catch (e: IOException) {
                    // IOException from the resize step, such as when reading EXIF data, is only
                    // printed, and nothing is uploaded.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the path of a downsampled, upright, compressed JPEG copy of filePath in the cache
     * directory, or null when the image cannot be decoded or written.
     */
    private fun resizeAndCompressImageBeforeSend(
        context: Context,
        filePath: String,
        fileName: String
    ): String? {

        val options = BitmapFactory.Options()
        // This first pass reads only the dimensions into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        // A file that cannot be read or decoded gives no image to upload.
        var bitmap = BitmapFactory.decodeFile(filePath, options) ?: return null

        // EXIF data is read from the original file, because the decoded bitmap does not carry its
        // orientation.
        val exif = ExifInterface(filePath)
        var orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION)

        if (orientation == null) {
            orientation = "1"
        }

        var rotate = 0
        // Orientations 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value, including 1,
        // leaves the rotation at 0; for example, 6 turns the image 90 degrees.
        when (orientation.toInt()) {
            3 -> rotate = 180
            6 -> rotate = 90
            8 -> rotate = 270
        }

        // rotating the bitmap
        val matrix = Matrix()
        // The matrix rotates about the bitmap's centre. After the full decode, outWidth and
        // outHeight hold the sampled size, so the copy covers the whole bitmap.
        matrix.setRotate(
            rotate.toFloat(),
            bitmap.width.toFloat() / 2,
            bitmap.height.toFloat() / 2
        )
        bitmap =
            Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true)

        // START COMPRESS
        var quality = 100
        // Re-encodes in memory, lowering quality by 5 each pass, until the JPEG is under 40000
        // bytes.
        do {
            // Each pass encodes into memory only. For example, if 100 gives 120000 bytes and 95
            // gives 38000 bytes, the loop stops with quality at 90.
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            val bytes = out.toByteArray()
            val byteSize = bytes.size
            quality -= 5
        } while (byteSize >= 40000)
        try {
            // The result goes into the cache directory under the original file name, at the last
            // quality measured above. The returned path is built the same way.
            FileOutputStream(
                context.cacheDir.toString() + "/" + fileName
            ).use { out ->
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG, quality + 5, out
                )
                out.flush()
            }
        } catch (e: Exception) {
            // No path is returned for a file that could not be written.
            return null
        }
        // This is the same path the JPEG was written to above.
        return context.cacheDir.toString() + "/" + fileName
    }

    /**
     * Returns the largest power of two that keeps half the height and half the width, each divided
     * by it, above 400. For 4000x3000, the halves 2000 and 1500 allow 4 but not 8 (1500/4 = 375),
     * so the decode is 1000x750.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        Log.d(
            "MemoryInformation", "image height: " + height + "---image width: " + width
        )

        var inSampleSize = 1
        val reqHeight: Int = 400
        val reqWidth: Int = 400

        // Images no larger than 400 on either side keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        Log.d(
            "MemoryInformation", "inSampleSize: " + inSampleSize
        )
        return inSampleSize
    }

    /**
     * A null path returns before the overlay is shown. The response observers hide the overlay
     * again.
     */
    private fun uploadImage(filePath: String?) {
        profileImageViewModel.uploadProfileImage(filePath ?: return)
        findViewById<RelativeLayout>(R.id.relativeProgressBar).visibility = View.VISIBLE
    }

    /**
     * The overlay stays visible until mRemoveData delivers a result.
     */
    internal fun removeImage() {
        profileImageViewModel.removeProfileImage()
        findViewById<RelativeLayout>(R.id.relativeProgressBar).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Refreshes after returning from the edit and password screens, which are started without
        // a result. The refresh starts once the cached user, and with it the password flag, is read.
        mUserDataViewModel.getUser().invokeOnCompletion { mUserDataViewModel.getProfileData() }
    }

    /**
     * RESULT_OK is set before finishing, so a caller that started this screen for a result gets OK
     * on back navigation.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }
}
