/*
 * Lists timetable entries as cards showing period, class name and subject, with the current class
 * on a white card and the rest on grey. addData swaps in a new list and redraws all rows.
 */
package com.selsatec.ikenTeacher.ui.attendance.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Schedule
import kotlinx.android.synthetic.main.time_table_list.view.*

class AttendanceTimeTableAdapter : RecyclerView.Adapter<AttendanceTimeTableAdapter.ChatChildHolder>() {

    // Assigning this directly does not notify the view; only addData calls notifyDataSetChanged.
    var mDataSchedule = arrayListOf<Schedule>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatChildHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.time_table_list, parent, false)
        return ChatChildHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataSchedule.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ChatChildHolder, position: Int) {
        val item = mDataSchedule[position]
        holder.itemView.textViewPeriods.text = item.period
        holder.itemView.tvClassName.text = item.className
        holder.itemView.tvSubjectName.text = item.subjectName
        // The colour is set in both cases, so a recycled card never keeps the previous row's
        // colour.
        holder.itemView.cdBg.setCardBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (item.isCurrentClass) R.color.white else R.color.greyBg
            )
        )
    }


    fun addData(alData: ArrayList<Schedule>) {
        // Keeps the caller's list instance rather than a copy, so later edits to it show only
        // after another notify.
        this.mDataSchedule = alData
        notifyDataSetChanged()
    }


    class ChatChildHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView)


}
