/*
 * Receives progress and outcome callbacks from the LightCompressor library for a video compressed
 * to desPath, and mirrors them on the fragment's progress dialog. On success it records desPath as
 * the fragment's videoFilePath, swaps the text layout for the video layout and fills in the file
 * name, a thumbnail and any pending message. Failure and cancellation both dismiss the dialog and
 * show the same try-again toast.
 */
package com.selsatec.ikenTeacher.ui.feed

import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import com.selsatec.ikenTeacher.R
import java.io.File

class VideoCompressionListener(
    private val fragment: FeedFragment,
    private val desPath: String
): CompressionListener {

    override fun onProgress(percent: Float) {
        // percent is truncated toward zero, so 42.9 shows as 42.
        fragment.progress?.setProgress(percent.toInt())
    }

    override fun onStart() {
        fragment.progress?.show()
    }

    override fun onSuccess() {
        fragment.videoFilePath = desPath
        fragment.requireView()
            .findViewById<ConstraintLayout>(R.id.layText).visibility = View.GONE
        fragment.requireView()
            .findViewById<ConstraintLayout>(R.id.layVideo).visibility = View.VISIBLE

        // MINI_KIND asks for a small thumbnail; if none can be made the result is null and ivVideo
        // keeps its current image.
        val thumb = ThumbnailUtils.createVideoThumbnail(
            desPath,
            MediaStore.Images.Thumbnails.MINI_KIND)

        val compressedFile = File(desPath)
        fragment.requireView()
            .findViewById<AppCompatTextView>(R.id.tvVideoName).text = compressedFile.name

        thumb?.let {
            fragment.requireView()
                .findViewById<AppCompatImageView>(R.id.ivVideo)
                .setImageBitmap(it)
        }

        // Any message the fragment holds is carried into the video caption field; a null message
        // leaves that field as it is.
        fragment.message?.let {
            fragment.requireView()
                .findViewById<AppCompatEditText>(R.id.edtTextVideo)
                .setText(it)
        }
        fragment.progress?.dismiss()
    }

    override fun onFailure(failureMessage: String) {
        fragment.progress?.dismiss()
        fragment.mBaseContext.makeToast(fragment.mBaseContext.getString(R.string.try_again))
    }

    override fun onCancelled() {
        fragment.progress?.dismiss()
        fragment.mBaseContext.makeToast(fragment.mBaseContext.getString(R.string.try_again))
    }

}
