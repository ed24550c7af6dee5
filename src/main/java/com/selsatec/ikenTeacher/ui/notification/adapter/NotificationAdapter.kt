/*
 * RecyclerView adapter that inflates lay_notification_item rows, with a nested holder that keeps
 * only the inflated view. getItemCount always reports ten rows, and binding sets nothing on them.
 */
package com.selsatec.ikenTeacher.ui.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R

class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    private val alData = ArrayList<String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        return NotificationHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_notification_item, parent, false))
    }

    override fun getItemCount(): Int {
        return 10
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {

    }

    class NotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
