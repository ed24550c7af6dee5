/*
 * Lists files attached to a post, one row each with an icon, name and size. addData installs the
 * caller's list of file paths. Each bind reads the file for its name and length and picks a PDF
 * icon when DownloadHelper reports a MIME type containing "pdf", otherwise a microphone icon.
 * Close and row taps report the row position to onFileClose and onItemClick, leaving any removal
 * to the host.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extensions.getFileSize
import com.selsatec.ikenTeacher.extra.DownloadHelper
import java.io.File

class PostFilesAdapter : RecyclerView.Adapter<PostFeedFilesViewHolder>() {

    var onFileClose: ((Int) -> Unit)? = null
    var onItemClick: ((Int) -> Unit)? = null

    /**
     * File paths; after addData this is the caller's own list object.
     */
    private var alFileData = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostFeedFilesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.lay_files, parent, false
        )
        return PostFeedFilesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return alFileData.size
    }

    override fun onBindViewHolder(holder: PostFeedFilesViewHolder, position: Int) {
        val file = alFileData[position]
        // The match ignores case; any other type falls to the microphone icon.
        if (DownloadHelper.getMimeType(file, holder.itemView.context).contains("pdf", true)) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFiles)
                .setImageResource(R.drawable.ic_pdf)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivFiles)
                .setImageResource(R.drawable.ic_microphone)
        }
        val fileDetails = File(file)
        // File.length is read on each bind and gives 0 for a missing file.
        val size = fileDetails.length()
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvFilesName).text = fileDetails.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvFilesSize).text = getFileSize(size)
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivCloseFile).setOnClickListener {
            onFileClose?.invoke(position)
        }
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position)
        }
    }

    fun addData(alData: ArrayList<String>) {
        this.alFileData = alData
        notifyDataSetChanged()
    }

}
