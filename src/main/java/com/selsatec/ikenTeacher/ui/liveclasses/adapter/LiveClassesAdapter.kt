/*
 * Renders LiveClasses entries as cards from lay_live_classes, each with a short subject label,
 * start time, name, description, duration and a join button. addData sets the list together with
 * the isHistory and isUpcoming flags, which apply to every row and decide how the button looks.
 * canStart enables the button, isUpcoming relabels it and isHistory hides it. Taps on the button
 * go to onLiveNowClick with the tapped view and the entry.
 */
package com.selsatec.ikenTeacher.ui.liveclasses.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.LiveClasses

class LiveClassesAdapter : RecyclerView.Adapter<LiveClassesAdapter.ChatChildHolder>() {
    var mLiveData = ArrayList<LiveClasses>()
    var isHistory: Boolean=false
    var isUpcoming: Boolean=false
    var onLiveNowClick: ( (view: View, item: LiveClasses) -> Unit )? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatChildHolder {
        return ChatChildHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lay_live_classes, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mLiveData.size
    }

    override fun onBindViewHolder(holder: ChatChildHolder, position: Int) {
        val item = mLiveData[position]

        // The subject label keeps at most the first three characters, so "Physics" shows as "Phy"
        // while "Art" stays whole.
        if(item.subjectName!!.length > 3) {
            holder.itemView.findViewById<TextView>(R.id.textViewSub).text =
                item.subjectName!!.substring(0,3)
        } else{
            holder.itemView.findViewById<TextView>(R.id.textViewSub).text =
                item.subjectName
        }
        holder.itemView.findViewById<TextView>(R.id.textViewStartAt).text =
            item.startsAt
        holder.itemView.findViewById<TextView>(R.id.textViewSubjectName).text =
            item.name
        holder.itemView.findViewById<TextView>(R.id.textViewDescription).text =
            item.description
        holder.itemView.findViewById<TextView>(R.id.textViewTime).
            text = "${item.duration} Min"
        // Both branches set the enabled state, text and background, so a recycled card never keeps
        // the look of the entry bound to it before.
        if (item.canStart!!) {
            holder.itemView.findViewById<Button>(R.id.joinNow).isEnabled         = true
            holder.itemView.findViewById<Button>(R.id.joinNow).text =
                holder.itemView.context.getString(R.string.start_now)
            holder.itemView.findViewById<Button>(R.id.joinNow).setBackgroundResource(R.drawable.password_btn_bg)
        } else {
            holder.itemView.findViewById<Button>(R.id.joinNow).isEnabled         = false
            holder.itemView.findViewById<Button>(R.id.joinNow).text =
                holder.itemView.context.getString(R.string.expired)
            holder.itemView.findViewById<Button>(R.id.joinNow).setBackgroundResource(R.drawable.password_btn_bg_disable)
        }

        // Applied after the canStart branch, this replaces only the label; the enabled state and
        // background still follow canStart.
        if(isUpcoming){
            holder.itemView.findViewById<Button>(R.id.joinNow).text =
                holder.itemView.context.getString(R.string.start)
        }

        holder.itemView.findViewById<Button>(R.id.joinNow).setOnClickListener {
            onLiveNowClick?.invoke(it, item)
        }

        // Visibility is set in both cases, so a recycled card does not keep the previous row's
        // visibility.
        if(isHistory){
            holder.itemView.findViewById<Button>(R.id.joinNow).visibility = View.GONE
        }else{
            holder.itemView.findViewById<Button>(R.id.joinNow).visibility = View.VISIBLE
        }

    }

    class ChatChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun addData(alData: ArrayList<LiveClasses>, isHistory: Boolean = false, isUpcoming: Boolean = false) {
        mLiveData = alData
        this.isHistory = isHistory
        this.isUpcoming = isUpcoming
        notifyDataSetChanged()

    }
}
