/*
 * Shows a teacher one homework's details. The activity reads a Homework from the launching intent,
 * asks HomeWorkViewModel for its details, and fills the header views and three adapters when
 * mHomeWorkDetailsData emits a success. One RecyclerView is shared by the three adapters, and
 * selecting a tab swaps which adapter it shows. Tapping a file opens a viewer chosen by MIME type.
 * Tapping a student opens an approval screen, and an OK result from it triggers a fresh details
 * request that comes back through the same observer.
 */
package com.selsatec.ikenTeacher.ui.homework

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extra.DownloadHelper
import com.selsatec.ikenTeacher.extra.TimeAgo
import com.selsatec.ikenTeacher.model.File
import com.selsatec.ikenTeacher.model.Homework
import com.selsatec.ikenTeacher.model.Submission
import com.selsatec.ikenTeacher.ui.homework.adapter.FileHomeworkAdapter
import com.selsatec.ikenTeacher.ui.homework.adapter.ReferencesFileHomeworkAdapter
import com.selsatec.ikenTeacher.ui.homework.adapter.StudentHomeworkAdapter
import com.selsatec.ikenTeacher.viewmodel.HomeWorkViewModel
import com.selsatec.ikenTeacher.widget.resource.ImageViewActivity
import com.selsatec.ikenTeacher.widget.resource.PdfViewActivity
import com.selsatec.ikenTeacher.widget.resource.VideoViewActivity
import kotlinx.android.synthetic.main.activity_detail_homework.*
import java.io.Serializable

class HomeworkDetailActivity : BaseActivity(R.layout.activity_detail_homework) {
    private lateinit var adStudent: StudentHomeworkAdapter
    private lateinit var adRef: ReferencesFileHomeworkAdapter
    private lateinit var adFiles: FileHomeworkAdapter
    private lateinit var homeWorkViewModel: HomeWorkViewModel
    /**
     * Stays null if the intent has no "dataItem" extra; then no details request is made and the
     * loading indicator is never shown.
     */
    var item: Homework? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        homeWorkViewModel = ViewModelProvider(this).get(HomeWorkViewModel::class.java)

        item = intent.getSerializableExtra("dataItem") as Homework?


        toolbarBack.setNavigationOnClickListener {
            onBackPressed()
        }
        setEmptyViewImageText(R.drawable.ic_empty_bookmark, getString(R.string.no_data_available))

        adStudent = StudentHomeworkAdapter()
        adRef = ReferencesFileHomeworkAdapter()
        adFiles = FileHomeworkAdapter()
        rvHomeWork.layoutManager = LinearLayoutManager(this)
        // The student adapter is attached first so the list matches the first tab, "submission",
        // at position 0.
        rvHomeWork.adapter = adStudent

        // The MIME type is checked for video, then image, then pdf, and the first match wins. Any
        // other type does nothing on tap. Each viewer receives the URL under its own extra key,
        // along with "resourceName".
        adFiles.onItemClick = {
            if (DownloadHelper.getMimeType(it.fileUrl, applicationContext)
                    .contains("video", ignoreCase = true)
            ) {
                startActivity(
                    Intent(this, VideoViewActivity::class.java).putExtra(
                        "Video", it.fileUrl
                    ).putExtra("resourceName", it.fileName)
                )
            } else if (DownloadHelper.getMimeType(it.fileUrl, applicationContext)
                    .contains("image", ignoreCase = true)
            ) {
                startActivity(
                    Intent(
                        this,
                        ImageViewActivity::class.java
                    ).putExtra("Images", it.fileUrl).putExtra("resourceName", it.fileName)
                )
            } else if (DownloadHelper.getMimeType(it.fileUrl, applicationContext)
                    .contains("pdf", ignoreCase = true)
            ) {
                startActivity(
                    Intent(this, PdfViewActivity::class.java).putExtra(
                        "Other Files", it.fileUrl
                    ).putExtra("resourceName", it.fileName)
                )
            }
        }

        //Fetch Details api calling
        item?.let {
            homeWorkViewModel.getHomeworkDetails(it.homeworkId)
            showLoading()
        }
        // Tab order must match the positions handled in setPositionAdapter: 0 is submissions, 1 is
        // references, 2 is files.
        tabHomeWork.addTab(tabHomeWork.newTab().setText(getString(R.string.submission)))
        tabHomeWork.addTab(tabHomeWork.newTab().setText(getString(R.string.references)))
        tabHomeWork.addTab(tabHomeWork.newTab().setText(getString(R.string.files)))

        //get response and show
        homeWorkViewModel.mHomeWorkDetailsData.observe(this, Observer { result ->
            hideLoading()
            when (result) {
                is Result.Success -> {
                    layTop.visibility = View.VISIBLE
                    textViewDescription.text = result.data.homework.description
                    tvSubject.text = result.data.homework.subjectName
                    // For example, a filesCount of 1 uses the singular string and 3 uses the
                    // plural. A count of 0 hides the label below.
                    var fileText =
                        if (result.data.homework.filesCount == 1) getString(R.string.file) else getString(
                            R.string.files
                        )
                    tvTitleBack.text = result.data.homework.title
                    if (result.data.homework.filesCount != 0) {
                        tvFileCount.text = "$fileText ${result.data.homework.filesCount}"
                        tvFileCount.visibility = View.VISIBLE
                    } else tvFileCount.visibility = View.GONE

                    // The counter comes from the homework's totals, for example "5/20", and is
                    // shown only when the submissions list is non-empty. Otherwise an empty list
                    // is still passed, so the student adapter is given data on every success.
                    if (result.data.submissions.isNotEmpty()) {
                        tvSubmission.text =
                            "${getString(R.string.submission)} ${result.data.homework.submissions}/${result.data.homework.students}"
                        tvSubmission.visibility = View.VISIBLE
                        adStudent.addData(result.data.submissions as ArrayList<Submission>)
                    } else {
                        tvSubmission.visibility = View.GONE
                        adStudent.addData(arrayListOf())
                    }

                    // The files adapter is updated only for a non-empty list, and the references
                    // adapter only when references is non-null.
                    if (result.data.files.isNotEmpty()) {
                        adFiles.addData(result.data.files as ArrayList<File>)
                    }

                    result.data.references?.let {
                        adRef.addData(it)
                    }

                    textViewDueDate.text = result.data.homework.dueOn
                    // The timestamp is treated as seconds and scaled to milliseconds for TimeAgo.
                    // For example, 1700000000 becomes 1700000000000.
                    val timestamp = result.data.homework.timestamp.toLong() * 1000
                    textViewTimeAgo.text = TimeAgo.getTimeAgo(timestamp)


                    tabHomeWork.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            // The swap to the matching adapter is posted to the main thread with a
                            // 300 ms delay. A null tab is ignored.
                            Handler(Looper.getMainLooper()).postDelayed({
                                tab?.let {
                                    setPositionAdapter(it.position)
                                }

                            }, 300L)

                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {

                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {

                        }

                    })

                    // Passes the opened homework's id and the tapped student's id. REQUEST_REFRESH
                    // tags the launch so onActivityResult can recognise the return.
                    adStudent.onItemClick = {

                        startActivityForResult(
                            Intent(
                                this,
                                HomeworkApproveActivity::class.java
                            ).putExtra("homework_id", item?.homeworkId as Serializable?)
                                .putExtra("student_id", it.studentId), REQUEST_REFRESH
                        )


                    }
                }
                is Result.Error -> {
                    // Errors go to makeException with the server code and message, shown against
                    // mainView. Previously filled views keep their content.
                    makeException(result.code, result.message, mainView)
                }
                else -> {}
            }

        })

    }

    companion object {
        /**
         * Request code for the approval screen; onActivityResult reloads only when it sees this
         * value.
         */
        const val REQUEST_REFRESH = 2033

    }

    /**
     * Positions other than 0, 1 or 2 leave the current adapter in place, but it is still told to
     * redraw.
     */
    fun setPositionAdapter(position: Int) {
        when (position) {
            0 -> {
                rvHomeWork.adapter = adStudent
            }
            1 -> {
                rvHomeWork.adapter = adRef
            }
            2 -> {
                rvHomeWork.adapter = adFiles
            }
        }
        // A full refresh makes the newly attached adapter redraw its rows.
        rvHomeWork.adapter?.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the approval screen reloads. The new response passes through the
        // observer in onCreate, which refills the header and the adapters.
        if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
            item?.let {
                homeWorkViewModel.getHomeworkDetails(it.homeworkId)
                showLoading()
            }
        }
    }
}
