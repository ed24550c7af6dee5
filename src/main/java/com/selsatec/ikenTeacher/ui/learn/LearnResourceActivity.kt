/*
 * Shows the resources of one learning module in a vertical list and opens each one in a viewer
 * that matches its file type. init reads the Module from the "dataItem" extra, requests that
 * module's resources through LearnViewModel and titles the screen with the module name. The
 * observer on mLearnResourceData hides the loading indicator and either fills the list or reports
 * the error. Tapping a resource's download action looks up the MIME type of its URL to choose a
 * video, image or PDF viewer.
 */
package com.selsatec.ikenTeacher.ui.learn

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extra.DownloadHelper
import com.selsatec.ikenTeacher.model.Module
import com.selsatec.ikenTeacher.model.Resource
import com.selsatec.ikenTeacher.ui.learn.adapter.LearnResourcesAdapter
import com.selsatec.ikenTeacher.viewmodel.LearnViewModel
import com.selsatec.ikenTeacher.widget.resource.ImageViewActivity
import com.selsatec.ikenTeacher.widget.resource.PdfViewActivity
import com.selsatec.ikenTeacher.widget.resource.VideoViewActivity
import kotlinx.android.synthetic.main.activity_learn_resource.*

class LearnResourceActivity : BaseActivity(R.layout.activity_learn_resource) {
    private lateinit var adapter: LearnResourcesAdapter
    private lateinit var learnViewModel: LearnViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun init() {
        learnViewModel = ViewModelProvider(this).get(LearnViewModel::class.java)
        // Without the extra, dataItem is null: no request is sent, no loading is shown and the
        // title stays unset, while the observer below is still attached.
        val dataItem = intent?.getSerializableExtra("dataItem") as Module?
        toolbarBack.setNavigationOnClickListener { finish() }
        setEmptyViewImageText(R.drawable.ic_empty_learn, getString(R.string.no_data_available))

        rvData.layoutManager = LinearLayoutManager(this)
        adapter = LearnResourcesAdapter()
        rvData.adapter = adapter

        dataItem?.let {
            learnViewModel.learnResourceData(it.moduleId)
            showLoading()
            tvTitleBack.text = it.moduleName
        }

        // LiveData observes on changes and talks to UI to update on changes
        learnViewModel.mLearnResourceData.observe(this,
            Observer { result ->
                hideLoading()
                when (result) {
                    is Result.Success -> {
                        val resources = result.data.resources
                        // A null or empty list skips addData, so the adapter keeps whatever rows
                        // it already had.
                        if (!resources.isNullOrEmpty()) {
                            adapter.addData(resources)
                        }
                    }
                    is Result.Error -> makeException(
                        result.code,
                        result.message,
                        mainView
                    )
                    else -> {}
                }
            })

        // The checks run in order and match case-insensitive substrings of the MIME type, so
        // "video/mp4" opens the video viewer and "application/pdf" opens the PDF viewer. A type
        // that matches none of the three, such as "text/plain", opens nothing. The type is looked
        // up anew in each branch.
        adapter.onDownloadClick = { rItem: Resource ->
            when {
                DownloadHelper.getMimeType(rItem.url, applicationContext).contains("video", true) -> {
                    startActivity(
                        Intent(
                            this,
                            VideoViewActivity::class.java
                        ).putExtra("Video", rItem.url)
                            .putExtra("resourceName", rItem.resourceName)
                    )
                }
                // Each viewer receives the URL under a different key ("Video", "Images" or "Other
                // Files") and the display name under "resourceName".
                DownloadHelper.getMimeType(rItem.url, applicationContext).contains("image", true) -> {
                    startActivity(
                        Intent(
                            this,
                            ImageViewActivity::class.java
                        ).putExtra("Images", rItem.url)
                            .putExtra("resourceName", rItem.resourceName)
                    )
                }
                DownloadHelper.getMimeType(rItem.url, applicationContext).contains("pdf", true) -> {
                    startActivity(
                        Intent(
                            this,
                            PdfViewActivity::class.java
                        ).putExtra("Other Files", rItem.url)
                            .putExtra("resourceName", rItem.resourceName)
                    )
                }
            }
        }
    }
}
