/*
 * Shows a chat conversation as a scrolling list, giving the user's own messages one row layout and
 * everyone else's another. getItemViewType maps is_mine true to 0 and false to 1.
 * onCreateViewHolder and onBindViewHolder both branch on that same code, so each holder cast
 * matches the layout it was inflated from. addData replaces the whole list and redraws every row.
 * Own messages also show one of two delivery icons.
 */
package com.selsatec.ikenTeacher.ui.chat.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.roomdatabase.childparentlist.MessagesDataItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChatAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced by reference in addData rather than copied, so the adapter reads the caller's list
     * directly.
     */
    var chatList: MutableList<MessagesDataItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 is what getItemViewType returns for the user's own messages.
        if (viewType == 0) {
            return MyMessageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.my_message_layout, parent, false)
            )
        } else {
            return OtherMessageViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.other_message_layout, parent, false)
            )
        }
    }


    override fun getItemViewType(position: Int): Int {
        return if (!chatList[position].is_mine)
            1
        else
            0
    }

    override fun getItemCount(): Int {

        return chatList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // created_at is stored in seconds
        val createdAt = chatList[position].created_at!!*1000L
        if (getItemViewType(position) == 0) {
            val myMsgViewHolder = holder as MyMessageViewHolder
            myMsgViewHolder.itemView.findViewById<TextView>(R.id.msgText).text =
                chatList[position].message
            myMsgViewHolder.itemView.findViewById<TextView>(R.id.msgTime).text =
                getDateTime(createdAt)
            // A message_id of -1 shows the notSend icon, and any other id shows sentOrNot. Both
            // visibilities are set in each branch because a recycled holder keeps the previous
            // row's icon state.
            if (chatList[position].message_id != -1L) {
                myMsgViewHolder.itemView.findViewById<AppCompatImageView>(R.id.sentOrNot).visibility = View.VISIBLE
                myMsgViewHolder.itemView.findViewById<AppCompatImageView>(R.id.notSend).visibility = View.GONE
            } else {
                myMsgViewHolder.itemView.findViewById<AppCompatImageView>(R.id.sentOrNot).visibility = View.GONE
                myMsgViewHolder.itemView.findViewById<AppCompatImageView>(R.id.notSend).visibility = View.VISIBLE
            }
        } else {
            val theirMsgViewHolder = holder as OtherMessageViewHolder
            theirMsgViewHolder.itemView.findViewById<TextView>(R.id.otherMsgText).text =
                chatList[position].message
            theirMsgViewHolder.itemView.findViewById<TextView>(R.id.otherMsgTime).text =
                getDateTime(createdAt)
        }

    }



    private fun getDateTime(timeMillis: Long): String {
        try {
            // This is a 12-hour pattern with an AM/PM marker, formatted in the device's default
            // time zone. After upper-casing, 14:05 reads "02:05 PM".
            @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("hh:mm a")
            val netDate = Date(timeMillis)
            return sdf.format(netDate).uppercase(Locale.getDefault())
        } catch (e: Exception) {
            return e.toString()
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, with no per-item diffing.
     */
    fun addData(liveDataList: MutableList<MessagesDataItem>) {
        chatList = liveDataList
        notifyDataSetChanged()
    }
}
