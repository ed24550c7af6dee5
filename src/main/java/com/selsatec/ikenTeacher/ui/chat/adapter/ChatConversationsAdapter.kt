/*
 * Binds stored conversations into the contact row layout it shares with the request list and
 * reports taps to one listener set from outside. addData replaces the list whole, and each bind
 * fills a row from one ChildTeacherDataItem.
 */
package com.selsatec.ikenTeacher.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.ChildTeacherDataItem

/**
 * One row per stored conversation: the other side's name, the last message and the unread count.
 */
class ChatConversationsAdapter : RecyclerView.Adapter<ChatConversationsAdapter.ConversationHolder>() {
    /**
     * Holds the caller's list itself, not a copy. Later changes to that list show only after
     * another addData or notify call.
     */
    private var conversations: ArrayList<ChildTeacherDataItem> = ArrayList()
    private var onItemClick: ((position: Int, model: ChildTeacherDataItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationHolder =
        ConversationHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_chat_contact_item, parent, false))

    override fun getItemCount(): Int = conversations.size

    override fun onBindViewHolder(holder: ConversationHolder, position: Int) {
        val data = conversations[position]
        // The same layout serves chat requests, so the request buttons and the nested parents list
        // are hidden here.
        holder.itemView.findViewById<LinearLayout>(R.id.linearRequest).visibility = View.GONE
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewParents).visibility = View.GONE
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = data.user_name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvClass).text = data.last_message
        // The unread badge shows only for a count above 0: a count of 3 shows a badge reading 3,
        // while 0 hides the badge.
        holder.itemView.findViewById<RelativeLayout>(R.id.relativeTotalMessage).visibility =
            if (data.new_message_count > 0) View.VISIBLE else View.GONE
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTotalMessage).text = data.new_message_count.toString()
        // Avatars load through Glide with a circle crop.
        Glide.with(holder.itemView.context).load(data.avatar).apply(RequestOptions().circleCrop())
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivTopic))
        // Only the text area is clickable. The listener receives the position captured at bind
        // time along with the item.
        holder.itemView.findViewById<LinearLayout>(R.id.linearText).setOnClickListener {
            onItemClick?.invoke(position, data)
        }
    }

    fun addData(list: ArrayList<ChildTeacherDataItem>, className: String) {
        conversations = list
        // Every row is redrawn on each call.
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (position: Int, model: ChildTeacherDataItem) -> Unit) {
        onItemClick = listener
    }

    class ConversationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
