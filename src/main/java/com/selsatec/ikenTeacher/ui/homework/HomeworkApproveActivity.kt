/*
 * Shows one student's submission for a homework and lets the teacher accept it or send it back
 * with a comment. onCreate reads the homework and student ids from the intent, asks
 * HomeWorkViewModel for the details, and observes three LiveData streams: details, accept and
 * redo. The details result fills the views and stores submissionId, which the later accept and
 * redo requests send. Each action shows the loading indicator, and the matching observer hides it.
 * On success the screen sets RESULT_OK and closes; on error it reports through makeException.
 */
package com.selsatec.ikenTeacher.ui.homework

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extra.DownloadHelper
import com.selsatec.ikenTeacher.extra.TimeAgo
import com.selsatec.ikenTeacher.model.File
import com.selsatec.ikenTeacher.ui.homework.adapter.FileHomeworkAdapter
import com.selsatec.ikenTeacher.viewmodel.HomeWorkViewModel
import com.selsatec.ikenTeacher.widget.resource.ImageViewActivity
import com.selsatec.ikenTeacher.widget.resource.PdfViewActivity
import com.selsatec.ikenTeacher.widget.resource.VideoViewActivity
import kotlinx.android.synthetic.main.activity_approve_homework.*

class HomeworkApproveActivity : BaseActivity(R.layout.activity_approve_homework) {


    // Stays 0 until the details result arrives; accept and redo send whatever value it holds when
    // tapped.
    private var submissionId: Int = 0
    private lateinit var adapter: FileHomeworkAdapter

    lateinit var homeWorkViewModel: HomeWorkViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        homeWorkViewModel = ViewModelProvider(this)[HomeWorkViewModel::class.java]

        rvAttachment.layoutManager = LinearLayoutManager(this@HomeworkApproveActivity)
        adapter =
            FileHomeworkAdapter(true)
        rvAttachment.adapter = adapter

        setFonts()

        // Missing extras fall back to 0, and the details request is still sent with those zeros.
        val homeWorkId = intent.getIntExtra("homework_id", 0)
        val studentId = intent.getIntExtra("student_id", 0)

        // The request starts before the observer is attached, but LiveData hands its latest value
        // to an observer once it becomes active, so an early result still reaches the observer
        // below.
        homeWorkViewModel.getStudentHomeworkDetails(homeWorkId, studentId)

        // Content stays hidden behind the loading indicator until the first result. On an error
        // the scroll view remains hidden.
        nsv.visibility = View.GONE
        showLoading()
        homeWorkViewModel.mHomeWorkDetailData.observe(this, { result ->
            hideLoading()
            if (result is Result.Success) {
                val data = result.data
                nsv.visibility = View.VISIBLE
                // Kept for the accept and redo requests, which run outside this observer.
                submissionId = data.student.submissionId


                if (data.student.written) {
                    tvSubject.visibility = View.VISIBLE
                } else {
                    tvSubject.visibility = View.GONE
                }

                // Only a count of exactly 1 uses the singular label, so 0 and 2 both use the
                // plural. The text reads as the label, a space, then the count.
                val fileText =
                    if (data.student.files == 1) getString(R.string.file) else getString(R.string.files)

                tvStudentName.text = data.student.studentName
                tvFileCount.text = "$fileText ${data.student.files}"

                tvWrittenSubmission.text = data.writing
                // The timestamp is in seconds and is multiplied into milliseconds as a Long. For
                // example, 3,000,000 s becomes 3,000,000,000 ms, which is above the Int maximum of
                // 2,147,483,647.
                val timeMilli = data.student.timestamp.toLong() * 1000L
                textViewTimeAgo.text =
                    TimeAgo.getTimeAgo(timeMilli)

                Glide.with(this)
                    .load(data.student.avatar)
                    .apply(RequestOptions().centerCrop())
                    .apply(RequestOptions().circleCrop())
                    .into(ivStudent)

                adapter.addData(data.files as ArrayList<File>)

                // If both flags are true the redo icon wins because it is set second. If neither
                // is true the icon keeps whatever the layout gives it.
                if (data.student.accepted) {
                    ivIcon.setImageResource(R.drawable.ic_done_homework)
                }
                if (data.student.redo) {
                    ivIcon.setImageResource(R.drawable.ic_redo)
                }

                // Once accepted, both action cards are hidden, so an accepted submission cannot be
                // accepted or sent back again from this screen.
                if (data.student.accepted) {
                    cdAccept.visibility = View.GONE
                    cdResubmit.visibility = View.GONE
                } else {
                    cdAccept.visibility = View.VISIBLE
                    cdResubmit.visibility = View.VISIBLE
                }

            } else if (result is Result.Error) {
                makeException(result.code, result.message, mainView)
            }
        })

        toolbarBack.setNavigationOnClickListener { onBackPressed() }

        ivCommentWritten.setOnClickListener {
            commentDialog()
        }

        // A comment tap on any file row opens the same dialog as the written-submission icon, so
        // every comment ends up as a redo request.
        adapter.onCommentClick = {
            commentDialog()
        }

        // Open the attachment in the viewer matching its MIME type
        adapter.onItemClick = { item ->
            if (DownloadHelper.getMimeType(item.fileUrl, applicationContext)
                    .contains("video", true)
            ) {
                startActivity(
                    Intent(this@HomeworkApproveActivity, VideoViewActivity::class.java)
                        .putExtra("Video", item.fileUrl).putExtra("resourceName", item.fileName)
                )
            } else if (DownloadHelper.getMimeType(item.fileUrl, applicationContext)
                    .contains("image", true)
            ) {
                startActivity(
                    Intent(this@HomeworkApproveActivity, ImageViewActivity::class.java)
                        .putExtra("Images", item.fileUrl).putExtra("resourceName", item.fileName)
                )
            } else if (DownloadHelper.getMimeType(item.fileUrl, applicationContext)
                    .contains("pdf", true)
            ) {
                startActivity(
                    Intent(this@HomeworkApproveActivity, PdfViewActivity::class.java)
                        .putExtra("Other Files", item.fileUrl).putExtra("resourceName", item.fileName)
                )
            }
        }

        // Reject, resubmit and the comment icons all open the same dialog; no separate reject
        // request is made here.
        btnReject.setOnClickListener {
            commentDialog()
        }

        btnAccept.setOnClickListener {
            // The loading indicator shown here is hidden by the mHomeWorkAcceptData observer,
            // whatever the result.
            homeWorkViewModel.setHomeWorkAccept(submissionId)
            showLoading()
        }

        btnReSubmit.setOnClickListener {
            commentDialog()
        }

        // Success and SuccessWithMessage are handled the same way: toast, RESULT_OK, then leave.
        homeWorkViewModel.mHomeWorkAcceptData.observe(this, { result ->
            hideLoading()
            if (result is Result.Success) {
                makeToast(result.message)
                // The result is set before leaving so the caller receives RESULT_OK, as on the redo
                // path.
                setResult(RESULT_OK)
                onBackPressed()
            } else if (result is Result.SuccessWithMessage) {
                makeToast(result.message)
                setResult(RESULT_OK)
                onBackPressed()
            } else if (result is Result.Error) {
                makeException(result.code, result.message, mainView)
            }
        })


        homeWorkViewModel.mHomeWorkRedoData.observe(this, { result ->
            hideLoading()
            if (result is Result.Success) {
                // The comment dialog is closed before leaving. The safe call covers the case where
                // no dialog has been opened yet.
                alert?.dismiss()
                makeToast(result.message)
                setResult(RESULT_OK)
                onBackPressed()
            } else if (result is Result.SuccessWithMessage) {
                alert?.dismiss()
                makeToast(result.message)
                setResult(RESULT_OK)
                onBackPressed()
            } else if (result is Result.Error) {
                // On error the dialog stays open, so the teacher can send the comment again.
                makeException(result.code, result.message, mainView)
            }
        })

    }


    // Each assignment loads a new Typeface from assets, even when the same font file was already
    // loaded for another view.
    private fun setFonts() {
        tvWrittenSubmission.typeface =
            Typeface.createFromAsset(assets, "fonts/Plantagenet Cherokee Regular.ttf")
        tvStudentName.typeface = Typeface.createFromAsset(assets, "fonts/RobotoSlab-Bold.ttf")
        tvSubject.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Light.ttf")
        tvFileCount.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Light.ttf")
        textViewTimeAgo.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-SemiBold.ttf")
        btnReject.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf")
        btnReSubmit.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf")
        btnAccept.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf")
    }


    // These hold the most recently opened dialog and its input. Each commentDialog call replaces
    // both.
    private var alert: AlertDialog? = null
    private var edComment: EditText? = null

    // Builds and shows a new dialog on every call. It is not closed when the send button is
    // tapped; only the redo observer dismisses it, and only on success.
    private fun commentDialog() {
        val builder = AlertDialog.Builder(this@HomeworkApproveActivity)
        val dialogView = LayoutInflater.from(this@HomeworkApproveActivity)
            .inflate(R.layout.dialog_comments, null)
        val sendComment = dialogView.findViewById<Button>(R.id.sendComment)
        sendComment.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf")
        val tvTitleDialog = dialogView.findViewById<TextView>(R.id.tvTitleDialog)
        tvTitleDialog.typeface = Typeface.createFromAsset(assets, "fonts/RobotoSlab-Bold.ttf")
        builder.setView(dialogView)
        edComment = dialogView.findViewById(R.id.edComment)
        dialogView.findViewById<Button>(R.id.sendComment).setOnClickListener {
            // A non-null text sends the comment with the redo request; otherwise the redo request
            // is sent without a comment.
            if (edComment?.text != null) {
                homeWorkViewModel.setHomeWorkRedo(submissionId, edComment?.text.toString())
                showLoading()
            } else {
                homeWorkViewModel.setHomeWorkRedo(submissionId)
                showLoading()
            }
        }

        alert = builder.create()
        // A transparent window background leaves only the inflated layout's own drawing visible.
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alert?.show()
    }
}
