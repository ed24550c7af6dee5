/*
 * Shows notifications grouped under headings: each row shows a group's title and holds its own
 * nested list, filled with that group's notifications by a new NotificationAdapter. The caller
 * passes the whole grouped list to addData, which replaces the backing list and redraws every row.
 * The row count always follows the current list's size.
 */
package com.selsatec.ikenParent.ui.notification.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Notification
import com.selsatec.ikenTeacher.ui.notification.notification.adapter.NotificationAdapter

class NotificationHeaderAdapter() :
    RecyclerView.Adapter<NotificationHeaderViewHolder>() {

    private var alData : ArrayList<Notification> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHeaderViewHolder =
        NotificationHeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.lay_notification_header,
                parent, false
            )
        )

    override fun getItemCount(): Int = alData.size

    override fun onBindViewHolder(holder: NotificationHeaderViewHolder, position: Int) {

        val data = alData[position]

        holder.itemView.findViewById<TextView>(R.id.textViewTitle).text = data.group

        // A new inner adapter and layout manager are made on every bind, so a recycled row never
        // keeps the previous group's items.
        val adapter =
            NotificationAdapter()
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerviewSublist).layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerviewSublist).adapter = adapter
        adapter.addData(data.notifications)

    }

    fun addData(notifications: ArrayList<Notification>) {
        // The caller's list is kept by reference. Later changes to it reach the screen only after
        // another notify call.
        alData = notifications
        notifyDataSetChanged()
    }

}
