/*
 * Renders the parents of one student as tappable items, each showing a name and a relation in
 * parentheses. ChatContactsAdapter creates one instance per student row and forwards its
 * onItemClick.
 */
package com.selsatec.ikenTeacher.ui.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Parents

class ChatContactsParentAdapter : RecyclerView.Adapter<ChatContactsParentAdapter.ChatChildHolder>() {
    private var parentList: ArrayList<Parents> = ArrayList()
    var onItemClick: ((position: Int, parentData: Parents) -> Unit)? = null
    var className = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatChildHolder =
        ChatChildHolder(LayoutInflater.from(parent.context).inflate(R.layout.lay_chat_parent_list, parent, false))

    override fun getItemCount(): Int = parentList.size

    override fun onBindViewHolder(holder: ChatChildHolder, position: Int) {
        var data = parentList[position]
        holder.itemView.findViewById<TextView>(R.id.parentName).text = data.parentOneName
        // A null or empty relation shows "(other)", while "Mother" would show "(Mother)".
        if (data.parentOneRelation == null || data.parentOneRelation!!.isEmpty()){
            holder.itemView.findViewById<TextView>(R.id.textViewRelation).text = "(other" + ")"
        }else{
            holder.itemView.findViewById<TextView>(R.id.textViewRelation).text = "(" + data.parentOneRelation + ")"
        }
        // The listener is reset on every bind and reports the bound index and Parents object.
        holder.itemView.findViewById<RelativeLayout>(R.id.mainView).setOnClickListener {
            onItemClick?.invoke(position, data)
        }

    }

    /**
     * Keeps the passed list by reference and rebinds all items.
     */
    fun addData(alData: ArrayList<Parents>) {
        parentList = alData
        notifyDataSetChanged()
    }

    class ChatChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
