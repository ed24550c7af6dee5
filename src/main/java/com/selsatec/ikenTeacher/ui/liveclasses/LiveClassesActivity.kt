/*
 * Lists live classes in three tabs (today, upcoming, history), lets the user pick a class and
 * schedule a new live class, and starts a chosen class as a Zoom meeting. onCreate asks the view
 * models for user data and live classes, and the observers store the three lists and fill the
 * adapter for the current tab. A "live now" click starts the class on the server, checks camera
 * and microphone permissions, logs in to Zoom with the credentials in zoomInfo and then starts the
 * meeting. A meeting status listener ends the class using the stored liveClassID.
 */
package com.selsatec.ikenTeacher.ui.liveclasses

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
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
import com.selsatec.ikenTeacher.model.LiveClasses
import com.selsatec.ikenTeacher.model.Zoom
import com.selsatec.ikenTeacher.ui.home.HomeActivity
import com.selsatec.ikenTeacher.ui.liveclasses.adapter.LiveClassesAdapter
import com.selsatec.ikenTeacher.viewmodel.LiveClassesViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel

import kotlinx.android.synthetic.main.activity_live_classes.*

import us.zoom.sdk.MeetingServiceListener
import us.zoom.sdk.MeetingStatus
import us.zoom.sdk.StartMeetingOptions
import us.zoom.sdk.StartMeetingParams
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKAuthenticationListener

class LiveClassesActivity : BaseActivity(R.layout.activity_live_classes) {

    private lateinit var adLiveClassesAdapter: LiveClassesAdapter
    /**
     * Set from the clicked item before the start request is sent, and read later by the Zoom
     * status listener; a second click overwrites it, so the end call uses the latest clicked
     * class.
     */
    private var liveClassID = 0
    private lateinit var liveClassesViewModel: LiveClassesViewModel
    private lateinit var mUserDataViewModel: UserDataViewModel
    /**
     * Assigned only when non-null user data arrives, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var name: String
    private var avatar: String = ""

    internal var mClassName: String = ""

    /**
     * Each successful fetch replaces all three lists as a whole; setPositionAdapter hands one of
     * them to the adapter, depending on the tab.
     */
    var todayArrayList: ArrayList<LiveClasses> = ArrayList()
    var upcomingArrayList: ArrayList<LiveClasses> = ArrayList()
    var historyArrayList: ArrayList<LiveClasses> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tabLayoutLiveClass.addTab(tabLayoutLiveClass.newTab().setText(getString(R.string.today)))
        tabLayoutLiveClass.addTab(tabLayoutLiveClass.newTab().setText(getString(R.string.upcoming)))
        tabLayoutLiveClass.addTab(tabLayoutLiveClass.newTab().setText(getString(R.string.history)))
        // Copied once at creation; after that it changes only through the class picker below.
        mClassName = HomeActivity.mClassName
        val message = getString(R.string.no_data_available)
        setEmptyViewImageText(R.drawable.ic_empty_live_classes, message)
        pushScreenViewEvent("Live Class")
        tvTitleBack.text = getString(R.string.live_classes)
        toolbarBack.setNavigationOnClickListener {
            onBackPressed()
        }
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)
        liveClassesViewModel = ViewModelProvider(this).get(LiveClassesViewModel::class.java)
        // Both fetches start before their observers are attached; LiveData delivers the latest
        // value once the observer becomes active, so an early result is not lost.
        mUserDataViewModel.getUser()
        liveClassesViewModel.getLiveClasses()
        showLoading()
        mUserDataViewModel.mUserData.observe(this, { userData ->
            if (userData != null) {
                name = userData.first_name + " " + userData.last_name
                avatar = userData.avatar
            }
        })
        recyclerLiveClasses.layoutManager = LinearLayoutManager(applicationContext)
        adLiveClassesAdapter = LiveClassesAdapter()
        recyclerLiveClasses.adapter = adLiveClassesAdapter
        schedule.setOnClickListener {
            startActivityForResult(
                Intent(applicationContext, ScheduleClassesActivity::class.java),
                REQUEST_LIVE
            )
        }
        // The id is stored before the request so that the meeting-end callback can refer to the
        // same class.
        adLiveClassesAdapter.onLiveNowClick = { _, item ->
            liveClassID = item.liveClassId
            liveClassesViewModel.startLiveClasses(item.liveClassId)
            showLoading()
        }
        // On success, the meeting code and password from the response go into the Zoom flow; on
        // error, the response's code and message are shown against mainView.
        liveClassesViewModel.mLiveClassStartData.observe(this, { data ->
            hideLoading()
            when (data) {
                is Result.Success -> {
                    setUpZoom(data.data.liveClass.code, data.data.liveClass.password)
                }
                is Result.Error -> {
                    makeException(
                        data.code, data.message, mainView
                    )
                }
                else -> {}
            }
        })
        liveClassesViewModel.mLiveClassData.observe(this, { data ->
            hideLoading()
            when (data) {
                is Result.Success -> {
                    todayArrayList = data.data.todays
                    upcomingArrayList = data.data.scheduled
                    historyArrayList = data.data.history
                    // Uses the tab that is already selected, so a refresh (after a class switch or
                    // a new schedule) keeps the user on the same tab.
                    setPositionAdapter(tabLayoutLiveClass.selectedTabPosition)
                }
                is Result.Error -> {
                    makeException(
                        data.code, data.message, this.mainView
                    )
                }
                else -> {}
            }
        })

        tvClassName.text = mClassName
        // Builds the picker from HomeActivity.alClasses and preselects the entry whose classId
        // matches the view model; if none matches, selectedClass stays 0 and the first class is
        // checked.
        cdClass.setOnClickListener {
            val classNames: ArrayList<String> = ArrayList()
            var selectedClass = 0
            for (i in 0 until HomeActivity.alClasses.size) {
                classNames.add(HomeActivity.alClasses[i].className)
                if (HomeActivity.alClasses[i].classId == mUserDataViewModel.classId) {
                    selectedClass = i
                }
            }
            AlertDialog.Builder(this, R.style.CustomDialogStyle)
                .setSingleChoiceItems(
                    classNames.toTypedArray(),
                    selectedClass,
                    null
                )
                .setTitle("Select Classes")
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    // Reads the checked row from the dialog's own list; the dialog always opens
                    // with one row checked, so this is a valid index into alClasses.
                    val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
                    mUserDataViewModel.classId = HomeActivity.alClasses[selectedPosition].classId
                    mUserDataViewModel.cmsClassId =
                        HomeActivity.alClasses[selectedPosition].cmsClassId
                    mClassName = HomeActivity.alClasses[selectedPosition].className
                    tvClassName.text = mClassName
                    // Setting the shared refresh flag fires the observer below, which reloads the
                    // live classes for the newly chosen class.
                    HomeActivity.mRefreshViewModel.mRefresh.value = true
                }
                .show()
        }
        // Only a true value triggers a reload; false is ignored.
        HomeActivity.mRefreshViewModel.mRefresh.observe(this, { value ->
            if (value) {
                liveClassesViewModel.getLiveClasses()
                showLoading()
            }
        })
        tabLayoutLiveClass.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tabSelect: TabLayout.Tab?) {
                // The tab is captured when it is selected and applied 300 ms later; with several
                // fast switches, each delayed call runs in order, so the last tab selected wins.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if (tabSelect != null) {
                            setPositionAdapter(tabSelect.position)
                        }
                    }, 300
                )
            }
        })
    }

    /**
     * Positions 0, 1 and 2 map to today, upcoming and history. Upcoming passes true as the third
     * argument and history passes true as the second. Any other position leaves the adapter data
     * unchanged but still notifies it.
     */
    internal fun setPositionAdapter(position: Int) {
        when (position) {
            0 -> {
                adLiveClassesAdapter.addData(todayArrayList)
            }
            1 -> {
                adLiveClassesAdapter.addData(upcomingArrayList, false, true)
            }
            2 -> {
                adLiveClassesAdapter.addData(historyArrayList, true)
            }
        }
        // The whole list is redrawn, because addData replaces the entire data set.
        recyclerLiveClasses.adapter?.notifyDataSetChanged()
    }

    private fun setUpZoom(code: String, password: String) {
        permission(code, password)
    }

    /**
     * The meeting starts only when both CAMERA and RECORD_AUDIO are granted. If either is denied,
     * nothing further happens, and loading was already hidden by the observer.
     */
    private fun permission(code: String, password: String) {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        startMeeting(code)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?, token: PermissionToken
                ) {
                    // Continuing the request shows the system prompt again instead of a custom
                    // rationale.
                    token.continuePermissionRequest()
                }
            }).onSameThread()
            .check()
    }

    private fun startMeeting(code: String) {
        val gson = Gson()
        // zoomInfo is a JSON string held by the view model; if Gson returns null, no listeners are
        // added and no login happens.
        val zoom = gson.fromJson(liveClassesViewModel.zoomInfo, Zoom::class.java)
        if (zoom != null) {
            // The status listener is added before login, so it is already in place when the
            // meeting that this start opens changes state.
            val meetingService = ZoomSDK.getInstance().meetingService
            meetingService.addListener(object : MeetingServiceListener {

                override fun onMeetingStatusChanged(
                    status: MeetingStatus?,
                    errorCode: Int,
                    internalErrorCode: Int
                ) {
                    // Both idle and disconnecting end the class with the stored liveClassID, so
                    // the end call can run more than once for one meeting. Idle closes the
                    // meeting, so this start's listener goes with it.
                    when (status) {
                        MeetingStatus.MEETING_STATUS_IDLE,
                        MeetingStatus.MEETING_STATUS_DISCONNECTING -> {
                            liveClassesViewModel.endLiveClasses(liveClassID)
                            if (status == MeetingStatus.MEETING_STATUS_IDLE) meetingService.removeListener(this)
                        }
                    }
                }
            })
            // Registered before loginWithZoom is called, so the login result cannot arrive before
            // a listener exists.
            ZoomSDK.getInstance().addAuthenticationListener(object : ZoomSDKAuthenticationListener {
                override fun onZoomSDKLoginResult(result: Long) {
                    // Each start logs in once; a later login belongs to a later start.
                    ZoomSDK.getInstance().removeAuthenticationListener(this)
                    // The code treats 0 as a successful login, and it also checks isLoggedIn
                    // before starting the meeting with the class code.
                    if (result == 0L) {
                        val zoomSdk = ZoomSDK.getInstance()
                        if (zoomSdk.isLoggedIn) {
                            val params = StartMeetingParams()
                            params.meetingNo = code

                            // no_invite is true and invite_options is 0, so the meeting opens with
                            // these invite settings for the host.
                            val options = StartMeetingOptions()
                            options.invite_options = 0
                            options.no_invite = true
                            options.meeting_views_options = 32

                            meetingService.startMeetingWithParams(
                                this@LiveClassesActivity,
                                params,
                                options
                            )

                        }
                    }
                }

                override fun onZoomSDKLogoutResult(logoutResult: Long) {

                }

                override fun onZoomAuthIdentityExpired() {

                }

                override fun onZoomIdentityExpired() {

                }
            })
            // Login is attempted only when both the user name and the password parsed from
            // zoomInfo are non-null.
            val username = zoom.userName
            if (username != null) {
                val password = zoom.password
                if (password != null) {
                    ZoomSDK.getInstance().loginWithZoom(username, password)
                }
            }
        }
    }

    /**
     * Reloads only when the schedule screen returns RESULT_OK for REQUEST_LIVE; a cancelled or
     * other result keeps the current lists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LIVE) {
                liveClassesViewModel.getLiveClasses()
                showLoading()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so mainView is set again as the snackbar host each time this
        // screen comes back to the front.
        setMainSnackView(mainView)
    }

    companion object {
        /**
         * Request code for the schedule screen, matched in onActivityResult.
         */
        const val REQUEST_LIVE = 6004
    }
}
