/*
 * Lists homework files as rows showing name, size and a type icon, and reports a tap on a row
 * through onItemClick with that File. The caller supplies the whole list through addData or the
 * public fileList, and each change redraws every row. When the adapter is constructed with
 * isComment set, both text views switch to a font loaded from the app's assets.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extensions.getFileSize
import com.selsatec.ikenTeacher.model.File

class FileHomeworkAdapter(private val isComment: Boolean = false) :
    RecyclerView.Adapter<FileHomeworkAdapter.FileHolder>() {

    var onCommentClick: (() -> Unit)? = null
    var onItemClick: ((File) -> Unit)? = null

    var fileList: ArrayList<File> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_work_file_list, parent, false)
        return FileHolder(v)
    }

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val item = fileList[position]

        holder.itemView.findViewById<TextView>(R.id.textViewDocName).text=item.fileName
        holder.itemView.findViewById<TextView>(R.id.textViewDocSize).text=getFileSize(item.fileSize.toLong())

        // Only the exact string "image" gets the interactive icon; any other type, including the
        // same word in a different case, gets the PDF icon.
        if (item.fileType == "image")
            holder.itemView.findViewById<AppCompatImageView>(R.id.doc_iv)
                .setImageResource(R.drawable.ic_interactive)
        else
            holder.itemView.findViewById<AppCompatImageView>(R.id.doc_iv).setImageResource(R.drawable.ic_pdf)

        // Both action icons are hidden on every bind, so recycled rows never show them.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivDownload).visibility = View.GONE
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivComment).visibility = View.GONE

        if (isComment) {
            // A new Typeface is created from the asset on each bind of each row.
            holder.itemView.findViewById<TextView>(R.id.textViewDocName).typeface =
                Typeface.createFromAsset(holder.itemView.context.assets,"fonts/Plantagenet Cherokee Regular.ttf")
            holder.itemView.findViewById<TextView>(R.id.textViewDocSize).typeface =
                Typeface.createFromAsset(holder.itemView.context.assets,"fonts/Plantagenet Cherokee Regular.ttf")
        }
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivComment).setOnClickListener {
            onCommentClick?.invoke()
        }

        holder.itemView.findViewById<RelativeLayout>(R.id.panelClick).setOnClickListener{
            onItemClick?.invoke(item)
        }

    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    fun addData(arFileList: ArrayList<File>) {
        // Stores the caller's list itself rather than a copy, so later changes the caller makes to
        // it appear after the next notify.
        fileList = arFileList
        notifyDataSetChanged()
    }

    class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
