/*
 * Shows notification titles and messages in a RecyclerView. addData installs the list and triggers
 * a full rebind, getItemCount follows its size, and onBindViewHolder copies each NotificationX's
 * title and message into the row.
 */
package com.selsatec.ikenTeacher.ui.notification.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.NotificationX

class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    private var alData = ArrayList<NotificationX>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        return NotificationHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.lay_notification_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        // position is always below alData.size because getItemCount reports that size.
        val item = alData[position]
        holder.itemView.findViewById<TextView>(R.id.textViewSubTitle).text = item.title
        holder.itemView.findViewById<TextView>(R.id.textViewDescription).text = item.message
    }

    override fun getItemCount(): Int {
        return alData.size
    }

    fun addData(notifications: ArrayList<NotificationX>) {
        // The caller's list becomes the backing list itself, so later changes to it show up only
        // on the next notify.
        alData = notifications
        notifyDataSetChanged()
    }

    class NotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
