/*
 * Binds student submissions to RecyclerView rows, each showing the student's name, how long ago
 * they submitted, a round avatar, a file count, a written marker and a status icon. The owner
 * replaces the whole list through addData, which redraws every row, and receives row taps through
 * onItemClick.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extra.TimeAgo
import com.selsatec.ikenTeacher.model.Submission
import kotlinx.android.synthetic.main.lay_student_homework_item.view.*

class StudentHomeworkAdapter : RecyclerView.Adapter<StudentHomeworkAdapter.StudentHolder>() {
    class StudentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Left null until the owner assigns it, and until then a tap on a row does nothing because of
    // the safe call below.
    var onItemClick: ((data: Submission) -> Unit)? = null
    var submissionList = ArrayList<Submission>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lay_student_homework_item, parent, false)
        return StudentHolder(view)
    }

    override fun onBindViewHolder(holder: StudentHolder, position: Int) {
        val item = submissionList[position]

        holder.itemView.tvStudentName.text = item.studentName

        holder.itemView.panelClick.setOnClickListener {
            onItemClick?.invoke(item)
        }

        // The timestamp is scaled by 1000 before TimeAgo sees it, so it is treated as seconds:
        // 1,600,000,000 becomes 1,600,000,000,000 milliseconds.
        val timeAgoInMillis = item.timestamp * 1000

        holder.itemView.textViewTimeAgo.text = TimeAgo.getTimeAgo(timeAgoInMillis)
        Glide.with(holder.itemView.context)
            .load(item.avatar)
            .apply(RequestOptions().centerCrop()).apply(RequestOptions().circleCrop())
            .into(holder.itemView.ivStudent)

        // The label is filled even when files is zero, and the visibility check below hides it in
        // that case.
        holder.itemView.tvFileCount.text = holder.itemView.context.getString(R.string.file) + " " + item.files
        holder.itemView.tvSubject.isVisible = item.written
        holder.itemView.tvFileCount.isVisible = item.files > 0
        // Cleared first, so a recycled row keeps no icon from an earlier submission.
        holder.itemView.ivIcon.setImageDrawable(null)
        // When both accepted and redo are true, the redo icon is shown because it is set last.
        if (item.accepted) {
            holder.itemView.ivIcon.setImageResource(
                R.drawable.ic_done_homework
            )
        }
        if (item.redo) {
            holder.itemView.ivIcon.setImageResource(
                R.drawable.ic_redo
            )
        }
    }

    override fun getItemCount(): Int {
        return submissionList.size
    }

    fun addData(arSubmissionList: ArrayList<Submission>) {
        // The caller's list is kept as it is, not copied, so later edits to it show only after
        // another notify call.
        submissionList = arSubmissionList
        notifyDataSetChanged()
    }
}
