package com.selsatec.ikenTeacher.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.extensions.setOnSnackBarCallback
import com.selsatec.ikenTeacher.extra.NotificationUtil
import com.selsatec.ikenTeacher.model.Classe
import com.selsatec.ikenTeacher.model.Zoom
import com.selsatec.ikenTeacher.service.SyncService
import com.selsatec.ikenTeacher.ui.homework.AddHomeWorkActivity
import com.selsatec.ikenTeacher.ui.liveclasses.LiveClassesActivity
import com.selsatec.ikenTeacher.ui.login.SplashActivity
import com.selsatec.ikenTeacher.ui.notification.NotificationActivity
import com.selsatec.ikenTeacher.ui.profile.ProfileActivity
import com.selsatec.ikenTeacher.ui.setting.SettingActivity
import com.selsatec.ikenTeacher.viewmodel.ChatViewModel
import com.selsatec.ikenTeacher.viewmodel.FeedViewModel
import com.selsatec.ikenTeacher.viewmodel.RefreshViewModel
import com.selsatec.ikenTeacher.viewmodel.UserDataViewModel
import com.selsatec.ikenTeacher.widget.HPDrawerView
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.nav_header_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKInitParams
import us.zoom.sdk.ZoomSDKInitializeListener

class HomeActivity :
        BaseActivity(R.layout.activity_home) {

    private lateinit var mFeedViewModel: FeedViewModel
    internal var mPassword: Boolean = false
    private lateinit var mUserDataViewModel: UserDataViewModel
    private lateinit var mChatViewModel: ChatViewModel
    private var selectedId = R.id.action_home
    internal var mLastLoginTime = ""
    private var bottomDot: AppCompatImageView? = null
    lateinit var actionView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUserDataViewModel = ViewModelProvider(this).get(UserDataViewModel::class.java)
        mRefreshViewModel = ViewModelProvider(this).get(RefreshViewModel::class.java)
        mChatViewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        mFeedViewModel = ViewModelProvider(this).get(FeedViewModel::class.java)
        initializeSdk()

        // A transparent scrim and zero elevation mean the content is not dimmed or shadowed while
        // the drawer slides.
        drawerLayout.setScrimColor(ContextCompat.getColor(this, android.R.color.transparent))
        drawerLayout.setDrawerElevation(0F)

        loadUser()

        mUserDataViewModel.mUserData.observe(this, Observer {
            if (it != null) {
                if (mainHeaderLayout != null) {
                    mainHeaderLayout?.setOnClickListener {
                        startActivityForResult(Intent(applicationContext, ProfileActivity::class.java)
                                .putExtra("lastLogin", mLastLoginTime)
                                .putExtra("password", mPassword), REQUEST_PROFILE)
                    }

                    tvUserName?.text = it.first_name + " " + it.last_name
                    tvMobileNumber?.text = "+91 " + it.mobile_no
                    ivProfile?.let { view ->
                        Glide.with(this)
                                .load(it.avatar)
                                .apply(RequestOptions().centerCrop())
                                .apply(RequestOptions().circleCrop())
                                .into(view)
                    }

                    mLastLoginTime = it.last_login_at
                    mPassword = it.password
                    // An anonymous TypeToken subclass keeps the generic element type Classe, so
                    // Gson builds Classe objects rather than maps.
                    val type = object : TypeToken<ArrayList<Classe>>() {
                    }.type
                    alClasses = Gson().fromJson(it.classesInfo, type)
                    var isClassFound = false

                    (alClasses).forEach { classe ->
                        if (mUserDataViewModel.classId == 0) {
                            if (classe.isClassTeacherOf) {
                                isClassFound = true

                                mClassName = classe.className
                                tvClassName?.text = mClassName
                                mUserDataViewModel.classId = classe.classId
                                mUserDataViewModel.cmsClassId = classe.cmsClassId

                                mRefreshViewModel.mRefresh.value = true
                            }
                        } else {
                            if (classe.classId == mUserDataViewModel.classId) {
                                isClassFound = true

                                mClassName = classe.className
                                tvClassName?.text = mClassName
                                mUserDataViewModel.classId = classe.classId
                                mUserDataViewModel.cmsClassId = classe.cmsClassId

                                mRefreshViewModel.mRefresh.value = true
                            }
                        }
                    }

                    // mClassName lives in the companion object, so it can still hold a name from
                    // an earlier instance. When no class matched, the fallback below picks the
                    // first one; with no classes at all the class card stays disabled.
                    if (mClassName.isNotEmpty() || !isClassFound) {

                        // Fallback: if the stored classId is not in the new list, the first class
                        // in the list becomes selected.
                        if (!isClassFound && alClasses.isNotEmpty()) {
                            mClassName = alClasses[0].className
                            tvClassName?.text = mClassName
                            mUserDataViewModel.classId = alClasses[0].classId
                            mUserDataViewModel.cmsClassId = alClasses[0].cmsClassId

                            mRefreshViewModel.mRefresh.value = true
                        }
                        cdClass?.isEnabled = alClasses.isNotEmpty()
                        ivArrowClass?.visibility =View.VISIBLE
                        pbClass?.visibility = View.GONE

                        tvClassName?.text = mClassName
                        pbMain?.visibility = View.GONE
                    } else {
                        loadUser()
                    }

                    // This is the last resort when no class was picked above. classId 0 means
                    // "none selected", so the first class is used.
                    if (alClasses.isNotEmpty() && mUserDataViewModel.classId == 0) {
                        mUserDataViewModel.classId = alClasses[0].classId
                        mUserDataViewModel.cmsClassId = alClasses[0].cmsClassId
                    }
                } else {
                    loadUser()
                }
            } else {
                loadUser()
            }
        })
        // classId is the source of truth. Every refresh looks up the class name again from
        // alClasses, and nothing changes if the list is empty or no id matches.
        mRefreshViewModel.mRefresh.observe(this, Observer {
            if (it && alClasses.isNotEmpty()) {
                alClasses.forEach { classe ->
                    if (classe.classId == mUserDataViewModel.classId) {
                        mClassName = classe.className
                        tvClassName.text = mClassName
                    }
                }
            }
        })

        val params = cd.layoutParams as DrawerLayout.LayoutParams
        setOnSnackBarCallback { isSnackBar: Boolean ->
            if (isSnackBar) {
                // The 22 dp bottom margin lifts the content card while a snackbar is shown.
                params.setMargins(0, 0, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, resources.displayMetrics).roundToInt())
            } else {
                params.setMargins(0, 0, 0, 0)
            }
            cd.layoutParams = params
        }

        drawerLayout.setMIDrawerListener(object : HPDrawerView.MIDrawerEvents {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                ivDrawer.setImageResource(R.drawable.ic_drawer)
                setBackIcon(isBack)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (ivDrawer.visibility != View.VISIBLE) {
                    ivDrawer.visibility = View.VISIBLE
                }
                if (ivBack.visibility != View.GONE) {
                    ivBack.visibility = View.GONE
                }
                ivDrawer.setImageResource(R.drawable.ic_close_drawer)
            }
        })

        drawerLayout.setOnSlideListener {
            // The corner radius grows with the slide offset. Offset 0.5 gives 17 dp and a fully
            // open drawer gives 34 dp.
            cd.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34f * it, resources.displayMetrics)
            // Offsets from 0.49 to 0.5, and exactly 0 or 1, match neither branch, so the icon and
            // alpha keep their last values. The open and closed callbacks set the final icon.
            if (it > 0.5 && it < 1.0) {
                ivDrawer.alpha = it
                ivDrawer.setImageResource(R.drawable.ic_close_drawer)
            } else if (it > 0 && it < 0.49) {
                ivDrawer.alpha = 1 - it
                ivDrawer.setImageResource(R.drawable.ic_drawer)
                setBackIcon(isBack)
            }
        }

        val menuView = homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view).getChildAt(0) as BottomNavigationMenuView

        // attachToRoot is false, so the dot layout is not added twice. It is attached to the item
        // view explicitly below.
        val bottomDots = LayoutInflater.from(this).inflate(R.layout.chat_menu_dot_bottom, menuView, false)

        // Unread-chat badge on the fourth bottom navigation item
        val itemView: BottomNavigationItemView = menuView.getChildAt(3) as BottomNavigationItemView

        bottomDot = bottomDots.findViewById(R.id.imageChatDot)

        itemView.addView(bottomDots)
        // The ViewModel survives configuration changes, so classId can already be set here. A
        // refresh restores the class name without waiting for the user data.
        if (mUserDataViewModel.classId != 0) {
            mRefreshViewModel.mRefresh.value = true
        }

        cdClass.setOnClickListener {
            val listItems = ArrayList<String>()

            var mPosition = 0
            for (i in alClasses.indices) {
                listItems.add(alClasses[i].className)
                if (alClasses[i].classId == mUserDataViewModel.classId) {
                    mPosition = i
                }
            }

            val builder: AlertDialog.Builder = AlertDialog.Builder(this@HomeActivity, R.style.CustomDialogStyle)
            builder.setSingleChoiceItems(listItems.toTypedArray(), mPosition,
                    null)
                    .setTitle("Select Classes")
                    .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
                        mUserDataViewModel.classId = alClasses[selectedPosition].classId
                        mUserDataViewModel.cmsClassId = alClasses[selectedPosition].cmsClassId
                        mClassName = alClasses[selectedPosition].className
                        tvClassName.text = mClassName

                        mRefreshViewModel.mRefresh.value = true

                    })
                    .show()
        }

        ivDrawer?.setOnClickListener {
            drawerLayout.openDrawer(GravityCompat.START)
        }
        ivBack.isEnabled = false
        ivBack.setOnClickListener {
            mFeedViewModel.mSetBack.value = false
            setBackIcon(false)
        }

        homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view).itemIconTintList = null
        homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.action_home).isChecked = true
        // Reselecting Home opens the drawer, and reselecting homework opens the add screen again.
        // For other items, only selectedId is tracked.
        homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemReselectedListener {
            if (it.itemId == R.id.action_home_work) {
                startActivityForResult(Intent(this, AddHomeWorkActivity::class.java), REQUEST_HOMEWORK)
            } else if (it.itemId == R.id.action_home) {
                drawerLayout.openDrawer(GravityCompat.START)
            } else if (it.itemId != selectedId) {
                selectedId = it.itemId
            } else {
                return@setOnNavigationItemReselectedListener
            }
        }

        homeBottomNavigationView.setOnFabClick {
            pushEvent("bottom-navigation-add-homework")
            startActivityForResult(Intent(this, AddHomeWorkActivity::class.java), REQUEST_HOMEWORK)
        }

        val navHost = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        NavigationUI.setupWithNavController(homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view), navHost.navController)
        // Returning true marks the item as handled. isCheckable is cleared so drawer items never
        // stay highlighted.
        navView.setNavigationItemSelectedListener {
            it.isCheckable = false
            if (it.itemId != R.id.nav_logout && it.itemId != R.id.nav_share) {
                drawerLayout.closeDrawer(GravityCompat.START)
            }
            // The 200 ms delay lets the drawer start closing before the new screen or dialog
            // appears. Logout and share keep the drawer open because they show a dialog or chooser
            // on top.
            Handler(Looper.getMainLooper()).postDelayed({
                when (it.itemId) {
                    R.id.nav_chat -> {
                        pushEvent("side-navigation-chat")
                        homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.action_chat).isChecked = true
                        // Popping up to the same destination inclusively replaces it instead of
                        // stacking a second copy on the back stack.
                        val navOptions = NavOptions.Builder().setPopUpTo(R.id.action_chat, true).build()
                        navHost.navController.navigate(R.id.action_chat, null, navOptions)
                    }
                    R.id.nav_edit_Profile -> {
                        pushEvent("side-navigation-profile")
                        startActivityForResult(Intent(applicationContext, ProfileActivity::class.java)
                                .putExtra("lastLogin", mLastLoginTime)
                                .putExtra("password", mPassword), REQUEST_PROFILE)
                    }
                    R.id.nav_home -> {
                        pushEvent("side-navigation-home")
                        homeBottomNavigationView.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.action_home).isChecked = true
                        val navOptions = NavOptions.Builder().setPopUpTo(R.id.action_home, true).build()
                        navHost.navController.navigate(R.id.action_home, null, navOptions)
                    }
                    R.id.nav_live_classes -> {
                        pushEvent("side-navigation-live-classes")
                        startActivity(Intent(applicationContext, LiveClassesActivity::class.java))
                    }
                    R.id.nav_logout -> {
                        pushEvent("side-navigation-logout")
                        logoutDialog()
                    }
                    R.id.nav_notification ->{
                        pushEvent("side-navigation-notification")
                        startActivity(Intent(applicationContext, NotificationActivity::class.java))
                    }
                    R.id.nav_settings -> {
                        pushEvent("side-navigation-setting")
                        startActivity(Intent(applicationContext, SettingActivity::class.java))
                    }
                    R.id.nav_share -> {
                        pushEvent("side-navigation-share")
                        shareApp()
                    }
                }
            }, 200)
            true
        }
        navHost.navController.addOnDestinationChangedListener { _: NavController, destination: NavDestination, _: Bundle? ->
            tvTitleHome.text = when (destination.id) {
                R.id.action_home -> {
                    pushEvent("bottom-navigation-feed")
                    getString(R.string.feed)
                }
                R.id.action_chat -> {
                    pushEvent("bottom-navigation-chat")
                    getString(R.string.chat)
                }
                R.id.action_learn -> {
                    pushEvent("bottom-navigation-learn")
                    getString(R.string.learn)
                }
                R.id.action_student -> {
                    pushEvent("bottom-navigation-attendance")
                    getString(R.string.students)
                }
                else -> ""
            }
        }
        mUserDataViewModel.mLogoutData.observe(this, Observer {
            hideLoading()
            when (it) {
                is Result.Success -> {
                    // Room does not allow clearAllTables on the main thread, so it runs in a
                    // background coroutine. The session is cleared and the Splash screen started
                    // without waiting for it to finish.
                    GlobalScope.launch { mUserDataViewModel.database.clearAllTables() }
                    mUserDataViewModel.clearSession()
                    startActivity(Intent(applicationContext, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                is Result.Error -> {
                    // An error keeps the user logged in. Only the loading indicator is hidden and
                    // the error is shown on mainView.
                    this@HomeActivity.makeException(it.code, it.message, mainView)
                }
                is Result.SuccessWithMessage -> {
                    GlobalScope.launch { mUserDataViewModel.database.clearAllTables() }
                    mUserDataViewModel.clearSession()
                    startActivity(Intent(applicationContext, SplashActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
            }
        })

        // countAtSeen reads actionView in onResume, which always runs after onCreate has set it.
        actionView = navView.menu.findItem(R.id.nav_chat).actionView
    }


    override fun onResume() {
        super.onResume()
        setMainSnackView(mainView)
        countAtSeen()
        NotificationUtil.startService(this, Intent(this, SyncService::class.java))
    }

    /**
     * Both badges are hidden first and shown again only if a message exists that is not the user's
     * own and has no seen_at. The loop stops at the first such message.
     */
    private fun countAtSeen() {
        actionView.findViewById<AppCompatImageView>(R.id.imageChat).visibility = View.GONE
        bottomDot?.visibility = View.GONE
        GlobalScope.launch {
            val messages: List<MessagesDataItem>? = mChatViewModel.getSeenAtCount()
            // View visibility must be changed on the main thread, so the result is handed back to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                if (!messages.isNullOrEmpty()) {
                    for (message in messages) {
                        if (!message.is_mine && message.seen_at == null) {
                            actionView.findViewById<AppCompatImageView>(R.id.imageChat).visibility = View.VISIBLE
                            bottomDot?.visibility = View.VISIBLE
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * This disables the class card and shows the progress views until the user-data observer
     * re-enables them once a class name is known.
     */
    internal fun loadUser() {
        Log.e("User", "User")
        mUserDataViewModel.getUser()
        ivArrowClass?.visibility = View.GONE
        pbClass?.visibility = View.VISIBLE
        pbMain?.visibility = View.VISIBLE
        cdClass?.isEnabled = false
    }

    internal fun logoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.logout_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                    mUserDataViewModel.accountLogout()
                    showLoading()
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                    dialog.cancel()
                }
        val alert = builder.create()

        alert.setTitle(getString(R.string.logout))
        alert.show()
        // getButton returns the buttons only after show() has created the dialog, so the colors
        // are set after showing it.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
    }

    internal fun shareApp() {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Got this interesting App for learning. iKen brings to you the interesting way of studying." + "Download App " + "http://share.example/app")
            startActivity(Intent.createChooser(sendIntent, "choose one"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A profile change reloads the user, which re-runs the class selection in the observer. A
     * saved homework only triggers a refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PROFILE && resultCode == Activity.RESULT_OK) {
            mUserDataViewModel.getUser()
        } else if (requestCode == REQUEST_HOMEWORK && resultCode == Activity.RESULT_OK) {
            mRefreshViewModel.mRefresh.value = true
        }
    }

    /**
     * When mSetBack is true, the first Back press clears that state instead of leaving. If it is
     * false or has never been set, the normal back behavior runs.
     */
    override fun onBackPressed() {
        mFeedViewModel.mSetBack.value?.let {
            if (it) {
                setBackIcon(false)
                mFeedViewModel.mSetBack.value  = false
            } else {
                super.onBackPressed()
            }
        }?:kotlin.run {
            super.onBackPressed()
        }
    }

    /**
     * The SDK is initialized only if zoomInfo parses to a Zoom object and both sdkKey and
     * sdkSecret are non-null. Gson returns null for a null or empty string. Initialization results
     * are ignored by the listener.
     */
    private fun initializeSdk() {
        val gson = Gson()
        val zoom = gson.fromJson(mFeedViewModel.zoomInfo, Zoom::class.java)

        zoom?.let {
            val sdk = ZoomSDK.getInstance()
            val params = ZoomSDKInitParams()
            it.sdkKey?.let { key -> params.appKey = key }
            it.sdkSecret?.let { secret -> params.appSecret = secret }
            params.domain = "zoom.us"
            params.enableLog = true


            val listener: ZoomSDKInitializeListener = object : ZoomSDKInitializeListener {
                override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {}
                override fun onZoomAuthIdentityExpired() {}
            }

            zoom.sdkKey?.let {
                zoom.sdkSecret?.let {
                    sdk.initialize(this, listener, params)
                }
            }
        }
    }

    /**
     * These companion fields are static. They are shared by every HomeActivity instance and
     * survive after one is destroyed. mRefreshViewModel is assigned in onCreate, and reading it
     * before then throws.
     */
    companion object {
        var alClasses = arrayListOf<Classe>()
        private const val REQUEST_PROFILE = 5005
        private const val REQUEST_HOMEWORK = 6006
        var mClassName = ""

        lateinit var mRefreshViewModel: RefreshViewModel
    }
}
