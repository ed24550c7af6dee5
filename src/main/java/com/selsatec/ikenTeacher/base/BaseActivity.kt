/*
 * Gives activities shared analytics events, status-bar styling, toasts, loading and empty-state
 * panels, and a connectivity listener. onCreate must run first, as @CallSuper requires. It fetches
 * the CleverTap instance, colors the status bar and creates the connectivity receiver with this
 * activity as its listener. onStart and onStop then register and unregister that receiver, whose
 * callbacks arrive in onNetworkConnectionChanged. The view helpers look up fixed ids with
 * null-safe calls, so a layout without a given view is simply left unchanged.
 */
package com.selsatec.ikenTeacher.base

import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.clevertap.android.sdk.CleverTapAPI
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extensions.dismissSnackBar
import com.selsatec.ikenTeacher.extra.CheckConnectivity

/**
 * contentLayoutId is handed to AppCompatActivity, which inflates it as the content view during
 * super.onCreate.
 */
abstract class BaseActivity(@LayoutRes val contentLayoutId: Int) :
    AppCompatActivity(contentLayoutId), CheckConnectivity.ConnectivityReceiverListener {

    /**
     * Holds the last value given to setBackIcon, so subclasses can tell which header icon is
     * active.
     */
    var isBack = false
    private var mToast: Toast? = null
    /**
     * Set only in onCreate. Calling makeToast before that throws, because the lateinit field is
     * still unset.
     */
    private lateinit var mBaseContext: AppCompatActivity
    /**
     * The push methods use null-safe calls, so they do nothing while this is null.
     */
    private var mCleverTap: CleverTapAPI? = null
    private lateinit var checkConnectivity : CheckConnectivity

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCleverTap = CleverTapAPI.getDefaultInstance(applicationContext)
        setStatusColor(R.color.colorPrimaryDark)
        mBaseContext = this
        checkConnectivity = CheckConnectivity()
        checkConnectivity.setConnectivityReceiverListener(this)
    }

    /**
     * Sends an event named "Screenview" whose single property has the same name. For example,
     * pushScreenViewEvent("Home") pushes {"Screenview": "Home"}.
     */
    fun pushScreenViewEvent(event : String) {
        val profileUpdate = HashMap<String, Any>()
        profileUpdate["Screenview"] = event
        mCleverTap?.pushEvent("Screenview", profileUpdate)
    }

    fun pushEvent(event : String) {
        mCleverTap?.pushEvent(event)
    }

    /**
     * The map goes to onUserLogin, so CleverTap treats it as the login profile, not as a plain
     * event.
     */
    fun pushProfile(profileUpdate: Map<String, Any?>) {
        mCleverTap?.onUserLogin(profileUpdate)
    }

    fun setLightStatusBar(color :Int = R.color.colorThemeWhite) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning systemUiVisibility replaces every flag, so this also clears the
            // layout-fullscreen flag that setFullScreenActivity sets.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val window = window

        // clear FLAG_TRANSLUCENT_STATUS flag:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(
                applicationContext,
                color
            )
        }
    }

    /**
     * Exactly one of the drawer and back icons is visible and enabled. The hidden one is
     * INVISIBLE, not GONE, so it keeps its space in the header.
     */
    fun setBackIcon(isBack: Boolean) {
        this.isBack = isBack
        findViewById<AppCompatImageView>(R.id.ivDrawer)?.isEnabled = !isBack
        findViewById<AppCompatImageView>(R.id.ivBack)?.isEnabled = isBack

        if (isBack) {
            findViewById<AppCompatImageView>(R.id.ivDrawer)?.visibility =
                View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivDrawer)?.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivBack)?.visibility =
                View.INVISIBLE
        }
    }

    /**
     * Lets the content draw under a transparent status bar. A later setLightStatusBar call
     * overwrites the fullscreen flag.
     */
    fun setFullScreenActivity() {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * A null message is ignored. Any earlier toast is cancelled first, so quick calls replace each
     * other instead of queueing.
     */
    fun makeToast(message: String?) {
        if (message != null) {
            if (mToast != null) {
                mToast?.cancel()
            }

            mToast = Toast.makeText(mBaseContext, message, Toast.LENGTH_SHORT)
            mToast?.show()
        }
    }

    /**
     * Shows the panelProgress overlay and keeps pbMain hidden.
     */
    fun showLoading() {
        findViewById<ProgressBar>(R.id.pbMain)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.panelProgress)?.visibility = View.VISIBLE
    }

    fun showLoadingFeed(message: String) {
        findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
        findViewById<ConstraintLayout>(R.id.panelProgressFeed)?.visibility = View.VISIBLE
    }

    /**
     * Hides all three loading views, whichever of showLoading or showLoadingFeed was used.
     */
    fun hideLoading() {
        findViewById<ConstraintLayout>(R.id.panelProgressFeed)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.panelProgress)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.pbMain)?.visibility = View.GONE
    }

    /**
     * color is a color resource id, resolved through ContextCompat. Below LOLLIPOP the color is
     * left unchanged.
     */
    fun setStatusColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(
                this,
                color
            )
        }
    }

    /**
     * Passes the new connection state on to the dismissSnackBar extension.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        dismissSnackBar(isConnected);
    }

    /**
     * Registering here and unregistering in onStop keeps the two calls paired. Unregistering a
     * receiver that was never registered would throw.
     */
    override fun onStart() {
        super.onStart()
        registerReceiver(
            checkConnectivity,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(checkConnectivity)
    }

    /**
     * Fills the shared empty-state image and text, if the layout has them.
     */
    fun setEmptyViewImageText(imageId : Int , text : String) {
        findViewById<AppCompatImageView>(R.id.ivEmpty)?.setImageResource(imageId)
        findViewById<AppCompatTextView>(R.id.tvEmpty)?.text = text
    }
}
