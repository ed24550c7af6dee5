/*
 * Lists the students of one class as chat contacts. Each row holds a nested horizontal list of
 * that student's parents. A tap on a student's text area goes to onItemClick. A tap on a parent
 * goes through the inner ChatContactsParentAdapter's callback and is forwarded to
 * onParentItemClick. addData supplies both the students and the class label that every row shows.
 */
package com.selsatec.ikenTeacher.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Parents
import com.selsatec.ikenTeacher.model.Student

class ChatContactsAdapter : RecyclerView.Adapter<ChatContactsAdapter.ChatChildHolder>() {
    private var childList: ArrayList<Student> = ArrayList()
    var onItemClick: ((position: Int, studentData: Student) -> Unit)? = null
    var onParentItemClick: ((position: Int, parentData: Parents) -> Unit)? = null
    /**
     * The same label appears on every row; addData sets it.
     */
    var className = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatChildHolder  =
        ChatChildHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_chat_contact_item, parent, false))

    override fun getItemCount(): Int = childList.size

    override fun onBindViewHolder(holder: ChatChildHolder, position: Int) {
        var data = childList[position]
        // Hidden on every bind, together with relativeTotalMessage below, so no row ever shows
        // these areas.
        holder.itemView.findViewById<LinearLayout>(R.id.linearRequest).visibility = View.GONE

        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = data.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvClass).text = className
        // The listener captures the position at bind time and passes it along with the Student.
        holder.itemView.findViewById<LinearLayout>(R.id.linearText).setOnClickListener {
            onItemClick?.invoke(position, data)
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.relativeTotalMessage).visibility = View.GONE
        Glide.with(holder.itemView.context).load(data.avatar).apply(RequestOptions().centerCrop())
            .apply(RequestOptions().circleCrop()).into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivTopic))

        // A fresh ChatContactsParentAdapter is built on each bind, so a recycled row never keeps
        // another student's parents. reverseLayout is true, so the first parent is placed at the
        // end side of the row.
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewParents).let {
            it.setHasFixedSize(true)
            it.layoutManager =
                LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, true)

            val adapterParent = ChatContactsParentAdapter()
            adapterParent.addData(data.parents as ArrayList<Parents>)
            it.adapter = adapterParent

            // This position is the parent's index within this student's list, not the student's
            // row position.
            adapterParent.onItemClick = { position, parentData ->
                onParentItemClick?.invoke(position, parentData)
            }
        }
    }

    /**
     * Sets the students and the class label together, then redraws all rows.
     */
    fun addData(alData: ArrayList<Student>, classN: String) {
        childList = alData
        className = classN
        notifyDataSetChanged()
    }

    class ChatChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
