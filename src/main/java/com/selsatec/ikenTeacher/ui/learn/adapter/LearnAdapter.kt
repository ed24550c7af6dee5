/*
 * Shows a list of Module items as rows from learn_list, each with a Glide-loaded thumbnail and the
 * module name. The caller supplies the list through addData and may set onItemClick to receive the
 * row position and module when a row is tapped.
 */
package com.selsatec.ikenTeacher.ui.learn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Module

class LearnAdapter(val context: Context?) : RecyclerView.Adapter<LearnViewHolder>() {
    private var alData = ArrayList<Module>()
    /**
     * Optional tap callback; when it is null, taps on rows do nothing.
     */
    var onItemClick: ( (pos: Int, item: Module) -> Unit )? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LearnViewHolder {
        return LearnViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.learn_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return alData.size
    }

    override fun onBindViewHolder(holder: LearnViewHolder, position: Int) {
        val item = alData[position]

        Glide
            .with(holder.itemView.context)
            .load(item.thumbnail)
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivImage))

        holder.itemView.findViewById<TextView>(R.id.textViewName).text =
            item.moduleName

        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position, item)

        }

    }

    fun addData(modules: ArrayList<Module>) {
        // Keeps the caller's list object itself, so any later change the caller makes to that list
        // shows through here.
        alData = modules

        notifyDataSetChanged()
    }

}
