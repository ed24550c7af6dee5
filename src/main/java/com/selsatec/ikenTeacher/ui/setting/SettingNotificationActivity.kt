package com.selsatec.ikenTeacher.ui.setting

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.extensions.setMainSnackView
import com.selsatec.ikenTeacher.model.NotificationStatusResponse
import com.selsatec.ikenTeacher.viewmodel.NotificationViewModel

class SettingNotificationActivity : BaseActivity(R.layout.activity_setting_notification) {


    lateinit var notificationViewModel: NotificationViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<AppCompatTextView>(R.id.tvTitleBack).text =
            getString(R.string.notification_settings)

        findViewById<Toolbar>(R.id.toolbarBack).setNavigationOnClickListener {
            // Toolbar back only starts the save; the screen closes when the save response arrives.
            saveSetting()
        }

        notificationViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)

        // Current state is fetched on each create; if it fails, the error is shown and the switches
        // keep their layout defaults, which leaving does not save.
        notificationViewModel.getNotificationStatus()
        showLoading()

        notificationViewModel.mNotificationStatusData.observe(this, Observer<Result<NotificationStatusResponse>> { response ->
            hideLoading()
            when (response) {
                is Result.Success -> {
                    findViewById<Switch>(R.id.promotional).isChecked =
                        response.data.promotionalNotifications

                    findViewById<Switch>(R.id.ikenNotification).isChecked =
                        response.data.ikenNotifications
                }
                is Result.Error -> {
                    makeException(response.code, response.message, findViewById<RelativeLayout>(R.id.mainView))
                }

                else -> {}
            }
        })

        // A saved setting closes the screen, so the switch updates below only touch a closing
        // screen; an error is shown and the screen stays open.
        notificationViewModel.mSetNotificationData.observe(this, Observer { response ->
            if (response !is Result.Error) finish()
            when (response) {
                is Result.Success -> {
                    findViewById<Switch>(R.id.promotional).isChecked =
                        response.data.promotionalNotifications

                    findViewById<Switch>(R.id.ikenNotification).isChecked =
                        response.data.ikenNotifications
                }
                is Result.Error -> {
                    makeException(response.code, response.message, findViewById<RelativeLayout>(R.id.mainView))
                }

                else -> {}
            }
        })

    }

    private fun saveSetting() {
        // Without the current state from the server, the switches hold only layout defaults.
        if (notificationViewModel.mNotificationStatusData.value !is Result.Success) {
            finish()
            return
        }
        val mIkenNotification = findViewById<Switch>(R.id.ikenNotification).isChecked
        val mPromotional = findViewById<Switch>(R.id.promotional).isChecked
        // Each switch goes to the saveSetting parameter of its own name; keep this pairing in step
        // with the fields the server reads.
        notificationViewModel.saveSetting(
            ikenNotification = mIkenNotification,
            promotional = mPromotional
            )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super runs first, so the activity is already finishing when the save request goes out.
        saveSetting()
    }


    override fun onResume() {
        super.onResume()
        setMainSnackView(findViewById<RelativeLayout>(R.id.mainView))
    }

}
