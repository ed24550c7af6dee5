/*
 * Shows three lists on one RecyclerView and runs a two-step post. Feed results are handed to
 * InsertSchoolFeedDataTask on the IO dispatcher. The lists shown come from
 * mSchoolTeacherOfflineFeedData, split by feedType into the teacher and school adapters, while
 * homework goes straight to its adapter. A post first sends the text with a file count; if files
 * were attached and the server returned the new feed, it then uploads them against that feed.
 * mSetBack tracks an unfinished draft: adding an attachment sets it true, a finished post sets it
 * false, and false clears the panel.
 */
package com.selsatec.ikenTeacher.ui.feed

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseFragment
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.makeToast
import com.selsatec.ikenTeacher.extra.DownloadHelper
import com.selsatec.ikenTeacher.model.Classe
import com.selsatec.ikenTeacher.ui.feed.adapter.ClassSpinnerAdapter
import com.selsatec.ikenTeacher.ui.feed.adapter.FeedAdapter
import com.selsatec.ikenTeacher.ui.feed.adapter.FeedMiniImageAdapter
import com.selsatec.ikenTeacher.ui.feed.adapter.HomeWorkAdapter
import com.selsatec.ikenTeacher.ui.feed.adapter.PostFilesAdapter
import com.selsatec.ikenTeacher.ui.homework.HomeworkDetailActivity
import com.selsatec.ikenTeacher.viewmodel.FeedViewModel
import com.selsatec.ikenTeacher.viewmodel.RefreshViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import com.selsatec.ikenTeacher.widget.FileUtil
import com.selsatec.ikenTeacher.widget.resource.ImageViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Hashtable

/**
 * The home screen's first tab: the teacher's feed, the school's feed and the homework list, read
 * from the server into Room and shown from Room, plus the panel that posts a feed.
 */
class FeedFragment : BaseFragment() {

    /**
     * Taken from the activity, like the other view models here, so classId and the feed LiveData
     * are shared with the activity's other screens.
     */
    lateinit var mFeedViewModel: FeedViewModel
    /**
     * Built as a horizontal, non-cancelable dialog each time a picked video starts compressing.
     */
    var progress: ProgressDialog? = null
    /**
     * The path that the video post button sends as its only file; clearPost resets it to an empty
     * string.
     */
    var videoFilePath: String = ""
    /**
     * Draft text of edtText, saved just before a picker opens; clearPost sets it back to null.
     */
    var message: String? = null

    private lateinit var mRefreshViewModel: RefreshViewModel
    private lateinit var mUserDataViewModel: UserDataViewModel
    private lateinit var teacherAdapter: FeedAdapter
    private lateinit var schoolAdapter: FeedAdapter
    private lateinit var homeWorkAdapter: HomeWorkAdapter
    private lateinit var imageAdapter: FeedMiniImageAdapter
    private lateinit var filesAdapter: PostFilesAdapter
    /**
     * Paths of picked PDFs in pick order. filesAdapter shows them, and its close button removes
     * entries by that same index.
     */
    private val alFiles = ArrayList<String>()
    /**
     * Parsed from the stored user's classesInfo. Its order matches the spinner rows, which lets
     * post map the selected row to a classId.
     */
    private var alClasses = ArrayList<Classe>()
    /**
     * Copy of the files of the post in flight. The text result observer reads it to decide whether
     * a file upload follows.
     */
    private var pendingFiles = ArrayList<String>()

    override fun getContentLayoutResId(): Int = R.layout.fragment_feed

    /**
     * Adapters and observers are wired before any request. The Room copy is requested before the
     * network, so stored feeds can show while fresh ones load.
     */
    override fun populateUI(rootView: View, savedInstanceState: Bundle?) {
        mBaseContext.pushScreenViewEvent("Feed")
        mFeedViewModel = ViewModelProvider(mBaseContext).get(FeedViewModel::class.java)
        mRefreshViewModel = ViewModelProvider(mBaseContext).get(RefreshViewModel::class.java)
        mUserDataViewModel = ViewModelProvider(mBaseContext).get(UserDataViewModel::class.java)

        teacherAdapter = FeedAdapter(mBaseContext, true)
        schoolAdapter = FeedAdapter(mBaseContext)
        homeWorkAdapter = HomeWorkAdapter(mBaseContext)
        // Both feed adapters share the same handlers. Images open the viewer, onFileClick
        // downloads the file, and onOtherFileClick opens the copy already on the device.
        listOf(teacherAdapter, schoolAdapter).forEach { adapter ->
            adapter.onImageClick = { list, pos -> openImages(list, pos) }
            adapter.onFileClick = { item -> download(item) }
            adapter.onOtherFileClick = { item -> openOffline(item) }
        }
        homeWorkAdapter.onItemClick = { homework ->
            startActivity(Intent(mBaseContext, HomeworkDetailActivity::class.java).putExtra("dataItem", homework))
        }

        val rvFeed = rootView.findViewById<RecyclerView>(R.id.rvFeed)
        rvFeed.layoutManager = LinearLayoutManager(mBaseContext)
        rvFeed.adapter = teacherAdapter
        val tabs = rootView.findViewById<TabLayout>(R.id.tabLayoutFeed)
        listOf("Teacher", "School", "Homework").forEach { tabs.addTab(tabs.newTab().setText(it)) }
        // Tab positions follow the order they were added: 0 Teacher, 1 School, 2 Homework. These
        // match the positions setPositionAdapter expects.
        tabs.addOnTabSelectedListener(FeedTabSelectedListener(this))

        setUpPostPanel(rootView)
        observe()

        mFeedViewModel.getSchoolTeacherFeedOfflineData()
        // Before Home has set a class there is nothing to load; Home's refresh loads it then.
        if (mFeedViewModel.classId != 0) loadFeeds()
    }

    /**
     * Position 0 shows the teacher's feed, 1 the school's, anything else the homework list.
     */
    fun setPositionAdapter(position: Int) {
        // Swapping adapters keeps each list's data, so switching tabs shows it without a reload.
        // Position 2, or any higher value, selects homework.
        requireView().findViewById<RecyclerView>(R.id.rvFeed).adapter = when (position) {
            0 -> teacherAdapter
            1 -> schoolAdapter
            else -> homeWorkAdapter
        }
    }

    private fun loadFeeds() {
        // One loading indicator covers all three requests. storeFeeds hides it when a feed request
        // does not succeed, and a finished post calls this method again to refresh.
        mBaseContext.showLoading()
        mFeedViewModel.getTeacherFeedData()
        mFeedViewModel.getSchoolFeedData()
        mFeedViewModel.getHomeWorkData()
    }

    private fun observe() {
        // The second argument is the feedType stored with each feed: teacher results as 1 and
        // school results as 0. These are the same values the offline observer filters on.
        mFeedViewModel.mTeacherFeedData.observe(viewLifecycleOwner, { result -> storeFeeds(result, 1) })
        mFeedViewModel.mSchoolFeedData.observe(viewLifecycleOwner, { result -> storeFeeds(result, 0) })
        // One Room list feeds both tabs. A row with feedType 1 goes to the teacher list, 0 to the
        // school list, and any other value to neither.
        mFeedViewModel.mSchoolTeacherOfflineFeedData.observe(viewLifecycleOwner, { list ->
            teacherAdapter.addData(ArrayList(list.filter { it.feedItem.feedType == 1 }))
            schoolAdapter.addData(ArrayList(list.filter { it.feedItem.feedType == 0 }))
        })
        mFeedViewModel.mHomeWorkData.observe(viewLifecycleOwner, { result ->
            if (result is Result.Success) {
                // A success without a homework list shows an empty list rather than keeping the
                // old one.
                homeWorkAdapter.addData(result.data.homeworks ?: ArrayList())
            } else if (result is Result.Error) {
                mBaseContext.makeException(result.code, result.message, requireView())
            }
        })
        mFeedViewModel.getDownloadData().observe(viewLifecycleOwner, { list ->
            val htDownload = Hashtable<String, DownloadItem>()
            list.forEach { htDownload[it.topicId] = it }
            teacherAdapter.refreshData(htDownload)
            schoolAdapter.refreshData(htDownload)
        })
        mRefreshViewModel.mRefresh.observe(viewLifecycleOwner, {
            // Only true triggers a reload, both from Room and from the server; false is ignored.
            if (it) {
                mFeedViewModel.getSchoolTeacherFeedOfflineData()
                loadFeeds()
            }
        })
        // Only false clears the panel. posted sets false after a post, and onActivityResult sets
        // true when an attachment is added.
        mFeedViewModel.mSetBack.observe(viewLifecycleOwner, { if (!it) clearPost() })
        mFeedViewModel.mAddFeedTextData.observe(viewLifecycleOwner, { result ->
            when (result) {
                is Result.Success -> {
                    val feed = result.data.addFeed
                    // A post with attachments takes two requests: the text creates the feed, then
                    // the files are uploaded against its feedId and uniqueIdentifier. The loading
                    // indicator stays on in between. Without files, or without the created feed in
                    // the response, the post ends here.
                    if (feed != null && pendingFiles.isNotEmpty()) {
                        mFeedViewModel.addFileFeedData(feed.feedId, feed.uniqueIdentifier, pendingFiles)
                    } else {
                        posted(result.message)
                    }
                }
                is Result.SuccessWithMessage -> posted(result.message)
                is Result.Error -> {
                    mBaseContext.hideLoading()
                    mBaseContext.makeException(result.code, result.message, requireView())
                }
                // A null result leaves the screen unchanged.
                null -> {}
            }
        })
        // The upload result ends the post the same way a text-only success does.
        mFeedViewModel.mAddFeedFileData.observe(viewLifecycleOwner, { result ->
            when (result) {
                is Result.Success -> posted(result.message)
                is Result.SuccessWithMessage -> posted(result.message)
                is Result.Error -> {
                    mBaseContext.hideLoading()
                    mBaseContext.makeException(result.code, result.message, requireView())
                }
                null -> {}
            }
        })
    }

    /**
     * Casts the success data to TeacherFeedDetailModel and hands its feeds, or an empty list when
     * null, to InsertSchoolFeedDataTask on the IO dispatcher in the fragment's lifecycle scope.
     * Any other result hides the loading indicator, and only an Error also shows its message.
     */
    private fun storeFeeds(result: Result<*>?, feedType: Int) {
        if (result is Result.Success) {
            val feeds = (result.data as com.selsatec.ikenTeacher.model.TeacherFeedDetailModel).feeds ?: ArrayList()
            lifecycleScope.launch(Dispatchers.IO) { InsertSchoolFeedDataTask(this@FeedFragment, feeds, feedType).run() }
        } else {
            mBaseContext.hideLoading()
            if (result is Result.Error) mBaseContext.makeException(result.code, result.message, requireView())
        }
    }

    private fun setUpPostPanel(rootView: View) {
        mUserDataViewModel.getUser()
        // Runs on each user update and rebuilds the spinner from classesInfo, preselecting the
        // view model's class. If that class is absent, indexOfFirst gives -1, which is raised to
        // row 0.
        mUserDataViewModel.mUserData.observe(viewLifecycleOwner, { user ->
            if (user != null) {
                alClasses = Gson().fromJson(user.classesInfo, FeedClasseTypeToken().type)
                val spClass = rootView.findViewById<AppCompatSpinner>(R.id.spClass)
                spClass.adapter = ClassSpinnerAdapter(mBaseContext, alClasses)
                spClass.setSelection(alClasses.indexOfFirst { it.classId == mFeedViewModel.classId }.coerceAtLeast(0))
            }
        })
        imageAdapter = FeedMiniImageAdapter(mBaseContext)
        imageAdapter.onImageClick = { pick("image/*", REQUEST_IMAGE) }
        filesAdapter = PostFilesAdapter()
        // Removes by position and re-sends the whole list. For example, closing row 1 of three
        // PDFs turns rows 0 and 2 into the new rows 0 and 1.
        filesAdapter.onFileClose = { position ->
            alFiles.removeAt(position)
            filesAdapter.addData(alFiles)
        }
        rootView.findViewById<RecyclerView>(R.id.rvImages).apply {
            layoutManager = LinearLayoutManager(mBaseContext, RecyclerView.HORIZONTAL, false)
            adapter = imageAdapter
        }
        rootView.findViewById<RecyclerView>(R.id.rvFiles).apply {
            layoutManager = LinearLayoutManager(mBaseContext)
            adapter = filesAdapter
        }
        rootView.findViewById<AppCompatImageView>(R.id.ivAddImage).setOnClickListener { pick("image/*", REQUEST_IMAGE) }
        rootView.findViewById<AppCompatImageView>(R.id.ivAddVideo).setOnClickListener { pick("video/*", REQUEST_VIDEO) }
        rootView.findViewById<AppCompatImageView>(R.id.ivAddFile).setOnClickListener { pick("application/pdf", REQUEST_FILE) }
        rootView.findViewById<AppCompatImageView>(R.id.ivCloseVideo).setOnClickListener { clearPost() }
        rootView.findViewById<AppCompatButton>(R.id.btnPost).setOnClickListener {
            // The text post sends images first, then PDFs, in one list; a null image list counts
            // as empty.
            post(rootView.findViewById<AppCompatEditText>(R.id.edtText).text.toString(),
                (imageAdapter.getImages() ?: ArrayList()) + alFiles)
        }
        rootView.findViewById<AppCompatButton>(R.id.btnPostVideo).setOnClickListener {
            post(rootView.findViewById<AppCompatEditText>(R.id.edtTextVideo).text.toString(), listOf(videoFilePath))
        }
        // Storage read and write permissions are requested each time the panel is set up, and the
        // outcome goes to FeedPermissionListener.
        Dexter.withActivity(mBaseContext)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(FeedPermissionListener())
            .check()
    }

    private fun pick(type: String, requestCode: Int) {
        // Saves the current draft text before leaving for the picker. The request code tells
        // onActivityResult which kind of file came back.
        message = requireView().findViewById<AppCompatEditText>(R.id.edtText).text.toString()
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker, a result without a URI, or a URI that FileUtil cannot turn into a
        // path leaves the draft unchanged.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        val path = FileUtil.getInstance(mBaseContext).getPath(uri) ?: return
        // An added attachment marks the draft as unfinished and shows the back icon until the post
        // finishes or mSetBack turns false.
        mFeedViewModel.mSetBack.value = true
        mBaseContext.setBackIcon(true)
        when (requestCode) {
            REQUEST_IMAGE -> imageAdapter.addData(path)
            REQUEST_FILE -> {
                alFiles.add(path)
                filesAdapter.addData(alFiles)
            }
            REQUEST_VIDEO -> {
                progress = ProgressDialog(mBaseContext).apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    setCancelable(false)
                }
                // The compressed copy goes to the cache directory: picking /sdcard/clip.mp4
                // targets <cacheDir>/compressed_clip.mp4.
                val desPath = File(mBaseContext.cacheDir, "compressed_" + File(path).name).absolutePath
                // Compression runs asynchronously. VideoCompressionListener receives this fragment
                // and the destination path so it can act on the result.
                VideoCompressor.start(path, desPath, VideoCompressionListener(this, desPath))
            }
        }
    }

    private fun post(text: String, files: List<String>) {
        // Nothing is sent when the text is blank and no files are attached.
        if (text.isBlank() && files.isEmpty()) return
        // The selected spinner row indexes alClasses. If there is no such entry, for example
        // before classes load, the view model's classId is used instead.
        val classId = alClasses.getOrNull(requireView().findViewById<AppCompatSpinner>(R.id.spClass).selectedItemPosition)?.classId
            ?: mFeedViewModel.classId
        // Stored before the request so the text result observer can tell whether files must
        // follow; the request itself carries only the file count.
        pendingFiles = ArrayList(files)
        mFeedViewModel.addTextFeedData(classId, text, files.size)
        mBaseContext.showLoading()
    }

    private fun posted(text: String) {
        mBaseContext.hideLoading()
        // An empty server message shows no toast. Setting mSetBack false clears the panel through
        // its observer, and loadFeeds then fetches the new post.
        if (text.isNotEmpty()) mBaseContext.makeToast(text)
        mFeedViewModel.mSetBack.value = false
        mBaseContext.setBackIcon(false)
        loadFeeds()
    }

    private fun clearPost() {
        // Returns when the fragment has no view, since every step below touches views. Afterwards
        // the panel is back on the text layout with no attachments.
        val view = view ?: return
        view.findViewById<AppCompatEditText>(R.id.edtText).setText("")
        view.findViewById<AppCompatEditText>(R.id.edtTextVideo).setText("")
        imageAdapter.clear()
        alFiles.clear()
        filesAdapter.addData(alFiles)
        videoFilePath = ""
        message = null
        view.findViewById<ConstraintLayout>(R.id.layVideo).visibility = View.GONE
        view.findViewById<ConstraintLayout>(R.id.layText).visibility = View.VISIBLE
    }

    private fun openImages(list: List<FeedFilesItem>, position: Int) {
        // Image URLs and names are joined with ###, and a null URL becomes an empty entry so
        // positions stay aligned. Two files a.jpg and b.png give the names a.jpg###b.png.
        startActivity(Intent(mBaseContext, ImageViewActivity::class.java)
            .putExtra("Images", list.joinToString("###") { it.fileUrl ?: "" })
            .putExtra("resourceName", list.joinToString("###") { File(it.fileUrl ?: "").name })
            .putExtra("imagePosition", position)
            .putExtra("isDownload", true))
    }

    private fun download(item: FeedFilesItem) {
        // Skips files without a URL. The record's topicId is the file UUID, the key the download
        // map matches on, and its name drops the extension, falling back to "file".
        val url = item.fileUrl ?: return
        DownloadHelper.downloadFile(DownloadItem(parentId = mFeedViewModel.teacherId.toLong(),
            topicName = File(item.fileName ?: "file").nameWithoutExtension, topicId = item.fileUuid ?: "",
            type = item.fileType ?: "", url = url), mBaseContext)
        // Then logs the download; a feedId that is null or not a number is sent as 0.
        mFeedViewModel.sendFeedFileLog(item.feedId?.toIntOrNull() ?: 0, item.feedFileId, item.fileSize.toInt(),
            url, item.fileType ?: "")
    }

    private fun openOffline(item: FeedFilesItem) {
        // Files without a local copy are ignored. Otherwise the file is shared through the
        // FileProvider authority, with read permission granted to the viewing app.
        val file = File(item.internalPath ?: return)
        val uri = FileProvider.getUriForFile(mBaseContext, "com.selsatec.ikenTeacher.fileprovider", file)
        startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, DownloadHelper.getMimeType(file.absolutePath, mBaseContext))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    companion object {
        /**
         * Request codes that route picker results in onActivityResult.
         */
        private const val REQUEST_IMAGE = 3001
        private const val REQUEST_VIDEO = 3002
        private const val REQUEST_FILE = 3003
    }
}
