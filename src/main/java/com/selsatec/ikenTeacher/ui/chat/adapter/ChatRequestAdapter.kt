/*
 * Binds chat requests into the same contact row layout the conversation list uses. Pending
 * requests show the class name; other requests show their status. Accept and reject taps go to one
 * listener, with a flag telling which was pressed.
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
import com.selsatec.ikenTeacher.model.ChatRequest

/**
 * One row per chat request, with accept and reject buttons while the request is pending.
 */
class ChatRequestAdapter : RecyclerView.Adapter<ChatRequestAdapter.RequestHolder>() {
    private var requests: ArrayList<ChatRequest> = ArrayList()
    /**
     * Class name shown under each pending request; set together with the list in addData.
     */
    private var className = ""
    private var onRequestClick: ((position: Int, model: ChatRequest, isAccept: Boolean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestHolder =
        RequestHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_chat_contact_item, parent, false))

    override fun getItemCount(): Int = requests.size

    override fun onBindViewHolder(holder: RequestHolder, position: Int) {
        val data = requests[position]
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewParents).visibility = View.GONE
        // The unread badge and nested parents list belong to other uses of this layout, so they
        // stay hidden.
        holder.itemView.findViewById<RelativeLayout>(R.id.relativeTotalMessage).visibility = View.GONE
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTitle).text = data.name
        // The status is compared exactly with "pending". A pending request shows the class name
        // and the buttons, while a status such as accepted shows that word and hides the buttons.
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvClass).text =
            if (data.requestStatus == "pending") className else data.requestStatus
        holder.itemView.findViewById<LinearLayout>(R.id.linearRequest).visibility =
            if (data.requestStatus == "pending") View.VISIBLE else View.GONE
        Glide.with(holder.itemView.context).load(data.avatar).apply(RequestOptions().circleCrop())
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivTopic))
        // Both buttons call the same listener, true for accept and false for reject, with the
        // position captured at bind time.
        holder.itemView.findViewById<View>(R.id.btnAccept).setOnClickListener {
            onRequestClick?.invoke(position, data, true)
        }
        holder.itemView.findViewById<View>(R.id.btnReject).setOnClickListener {
            onRequestClick?.invoke(position, data, false)
        }
    }

    fun addData(list: ArrayList<ChatRequest>, className: String) {
        // Keeps the caller's list and redraws every row.
        requests = list
        this.className = className
        notifyDataSetChanged()
    }

    fun setOnRequestClick(listener: (position: Int, model: ChatRequest, isAccept: Boolean) -> Unit) {
        onRequestClick = listener
    }

    class RequestHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
