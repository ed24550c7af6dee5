/*
 * Binds Homework items to feed cards showing title, description, subject, file count, submission
 * progress, due date and how long ago each was posted. addData swaps in a whole new list and
 * redraws everything. Taps on the card panel and on the info icon pass the bound Homework to
 * onItemClick and onInfoClick, which the host sets.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extra.TimeAgo
import com.selsatec.ikenTeacher.model.Homework

class HomeWorkAdapter(val context: Context) :
    RecyclerView.Adapter<HomeWorkAdapter.FeedViewHolder>() {


    var onItemClick: ((Homework) -> Unit)? = null
    var onInfoClick: ((Homework) -> Unit)? = null


    /**
     * Replaced wholesale by addData, which keeps the caller's list object itself rather than a
     * copy.
     */
    private var alHomeworkFeeds = ArrayList<Homework>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.homework_feed_list, parent, false
        )
        return FeedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return alHomeworkFeeds.size
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val item = alHomeworkFeeds[position]
        holder.itemView.findViewById<TextView>(R.id.teacherName).text = item.title
        holder.itemView.findViewById<TextView>(R.id.textViewDescription).text = item.description
        holder.itemView.findViewById<TextView>(R.id.tvSubject).text = item.subjectName
        // Hidden when there are no files; the singular label is used only for exactly one, so 3
        // files shows the R.string.files label followed by " 3".
        if (item.filesCount != 0) {
            val str =
                (if (item.filesCount != 0 && item.filesCount != 1) context.getString(R.string.files) else context.getString(
                    R.string.file
                ))
            val text = "$str ${item.filesCount}"
            holder.itemView.findViewById<TextView>(R.id.tvFileCount).text = text
            holder.itemView.findViewById<TextView>(R.id.tvFileCount).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvFileCount).visibility = View.GONE
        }


        // Hidden at zero submissions; 4 submissions from 25 students shows the submission label, "
        // 4", then "/25".
        if (item.submissions != 0) {
            val text = context.getString(R.string.submission) + " ${item.submissions}"
            holder.itemView.findViewById<TextView>(R.id.tvSubmission).text =
                "$text/${item.students}"
            holder.itemView.findViewById<TextView>(R.id.tvSubmission).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvSubmission).visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(R.id.textViewDueDate).text = item.dueOn
        // timestamp is taken as seconds and scaled to milliseconds for TimeAgo, e.g. 1,500,000,000
        // becomes 1,500,000,000,000; converting first keeps the multiply in Long.
        val timeStampMillis = (item.timestamp.toLong() * 1000)
        holder.itemView.findViewById<TextView>(R.id.textViewTimeAgo).text =
            TimeAgo.getTimeAgo(timeStampMillis)

        // Listeners are set again on every bind, so a recycled card reports the item it currently
        // shows.
        holder.itemView.findViewById<LinearLayout>(R.id.panelClick).setOnClickListener {
            onItemClick?.invoke(item)
        }
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivInfo).setOnClickListener {
            onInfoClick?.invoke(item)
        }
    }


    fun addData(alData: ArrayList<Homework>) {
        this.alHomeworkFeeds = alData
        notifyDataSetChanged()
    }


    class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
