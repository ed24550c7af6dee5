/*
 * Holds a list of file paths for a homework attachment list and shows each one as a row with its
 * file name and a close icon. Paths come in one at a time through addData. Tapping a row's close
 * icon drops that path, and when the list ends up empty the onCloseClick callback fires. Each
 * change redraws the whole list.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.selsatec.ikenTeacher.R

import java.io.File

class AddAttachmentFilesAdapter(val context: Context?) :
    RecyclerView.Adapter<FeedMiniFilesHolder>() {

    var onImageClick: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null

    private var alFileData: ArrayList<String> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedMiniFilesHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.lay_attachament_files, parent, false)
        return FeedMiniFilesHolder(v)
    }

    override fun getItemCount(): Int {
        return alFileData.size
    }

    override fun onBindViewHolder(holder: FeedMiniFilesHolder, position: Int) {
        val item = alFileData[position]
        // Only the last path segment is shown, e.g. "/sdcard/docs/plan.pdf" shows "plan.pdf".
        val file = File(item)

        holder.itemView.findViewById<TextView>(R.id.textViewDocName).text=file.name
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).visibility=View.VISIBLE

        holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener{
            if (alFileData.isNotEmpty())
                // Removes the first entry equal to this path, so with two identical paths the
                // earlier one goes.
                alFileData.remove(item)
            if (alFileData.isEmpty()) {
                onCloseClick?.invoke()
            }
            notifyDataSetChanged()
        }

    }

    fun addData(path: String) {
        alFileData.add(path)
        notifyDataSetChanged()
    }

    fun getImages(): ArrayList<String> {
        val alImages: ArrayList<String> = arrayListOf()
        // Keeps the paths that do not contain the "######" marker; the mapNotNull result itself is
        // discarded.
        alFileData.mapNotNull { path ->
            if (!path.contains("######")) alImages.add(path)
            else null
        }
        return alImages
    }


    fun clear() {
        alFileData.clear()
        notifyDataSetChanged()
    }

}
