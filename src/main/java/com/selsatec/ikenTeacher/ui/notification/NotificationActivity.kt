/*
 * Shows the user's notifications in a vertical list. onCreate wires the back button and the status
 * bar, puts a NotificationHeaderAdapter on rvNotification, asks NotificationViewModel for data and
 * shows the loader. The observed mNotificationData result then hides the loader and either hands
 * the notifications to the adapter or reports the error against mainView.
 */
package com.selsatec.ikenTeacher.ui.notification

import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.selsatec.ikenParent.ui.notification.adapter.NotificationHeaderAdapter
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseActivity
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.model.NotificationListResponse
import com.selsatec.ikenTeacher.viewmodel.NotificationViewModel
import com.selsatec.ikenTeacher.widget.BaseRecyclerView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider

class NotificationActivity : BaseActivity(R.layout.activity_notification) {

    private lateinit var notificationViewModel: NotificationViewModel
    private lateinit var adNotificationHeader: NotificationHeaderAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pushScreenViewEvent("Notifications")
        setStatusColor(R.color.colorThemeWhite)
        setEmptyViewImageText(
            R.drawable.ic_empty_notification,
            getString(R.string.no_data_available)
        )
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }


        // ViewModelProvider scopes the view model to this activity, so it outlives configuration
        // changes.
        notificationViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        setLightStatusBar()
        adNotificationHeader = NotificationHeaderAdapter()
        findViewById<BaseRecyclerView>(R.id.rvNotification).layoutManager = LinearLayoutManager(this)
        findViewById<BaseRecyclerView>(R.id.rvNotification).adapter = adNotificationHeader
        notificationViewModel.getNotification()
        showLoading()
        // The request is started before observing. LiveData keeps its latest value and delivers it
        // when this observer becomes active, so an early result is not lost.
        notificationViewModel.mNotificationData.observe(this, object :
            Observer<Result<NotificationListResponse>> {
            override fun onChanged(data: Result<NotificationListResponse>) {
                // Hidden on every result, including variants the when ignores.
                hideLoading()
                // Only Success fills the list and Error reports its code and message. Any other
                // variant leaves the list unchanged.
                when (data) {
                    is Result.Success -> {
                        adNotificationHeader.addData(data.data.notifications)
                    }
                    is Result.Error -> makeException(
                        data.code,
                        data.message, findViewById<ConstraintLayout>(R.id.mainView)
                    )
                    else -> {}
                }
            }
        })
    }
}
