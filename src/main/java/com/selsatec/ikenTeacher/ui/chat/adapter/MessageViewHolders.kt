package com.selsatec.ikenTeacher.ui.chat.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the user's own message (my_message_layout). */
class MyMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** A row of the other side's message (other_message_layout). */
class OtherMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
