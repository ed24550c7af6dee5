/*
 * Binds a list of feed attachments to rows that show an icon, a name, a size and a download
 * indicator. The indicator comes from a table of download records keyed by file uuid. The owner
 * supplies the list and the table together through addData, which replaces both and redraws every
 * row. On each bind, the row's fileUuid is looked up in the table to choose one of three states:
 * downloaded, in progress, or not recorded. Taps go to onFileClick for files without a record and
 * to onOtherFileClick for files already downloaded.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadItem
import com.selsatec.ikenTeacher.extensions.getFileSize

import java.util.ArrayList
import java.util.Hashtable

import kotlinx.android.synthetic.main.feeds_others_videos_list.view.*

class FeedFilesAdapter(val context: Context?) : RecyclerView.Adapter<FeedFilesViewHolder>() {
    var onFileClick: ((FeedFilesItem) -> Unit)? = null
    var onOtherFileClick: ((FeedFilesItem) -> Unit)? = null
    private var alFileData: ArrayList<FeedFilesItem> = ArrayList()
    // A missing key means the file has no download record, so its row is shown as downloadable.
    private var htDownload: Hashtable<String, DownloadItem> = Hashtable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedFilesViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.feeds_others_videos_list,
                parent,
                false)
        return FeedFilesViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return alFileData.size
    }

    override fun onBindViewHolder(holder: FeedFilesViewHolder, position: Int) {
        val item = alFileData[position]
        // With a null context the icon load is skipped, and the row keeps whatever image it was
        // last given.
        context?.let {
            Glide.with(it)
                .load(item.fileIcon)
                .into(holder.itemView.doc_iv)
        }
        holder.itemView.textViewDocName.text = item.fileName
        holder.itemView.textViewDocSize.text = getFileSize(item.fileSize)
        // Clears any listener left on a recycled row, so the in-progress state below leaves the
        // panel without a click action.
        holder.itemView.panelClick.setOnClickListener(null)
        htDownload[item.fileUuid]?.let {
            if (it.isDownload) {
                holder.itemView.ivDownload.visibility = View.VISIBLE
                holder.itemView.pbDownload.visibility = View.INVISIBLE
                holder.itemView.ivDownload.setImageResource(R.drawable.ic_download_completed)
                // Records the offline location on the shared item, so the onOtherFileClick
                // receiver gets the local path.
                item.internalPath = it.offlinePath
                holder.itemView.ivDownload.isEnabled = false

                holder.itemView.panelClick.setOnClickListener {
                    onOtherFileClick?.invoke(item)
                }
            } else {
                // A record that is not yet complete shows the progress bar and hides and disables
                // the icon.
                holder.itemView.ivDownload.visibility = View.INVISIBLE
                holder.itemView.pbDownload.visibility = View.VISIBLE
                holder.itemView.ivDownload.setImageResource(R.drawable.ic_download)
                holder.itemView.ivDownload.isEnabled = false
            }
        } ?: kotlin.run {
            holder.itemView.ivDownload.visibility = View.VISIBLE
            holder.itemView.pbDownload.visibility = View.INVISIBLE
            holder.itemView.ivDownload.setImageResource(R.drawable.ic_download)
            holder.itemView.ivDownload.isEnabled = true

            holder.itemView.panelClick.setOnClickListener {
                onFileClick?.invoke(item)
            }
        }
        // Set in every state, but a disabled view does not fire clicks, so this only acts in the
        // no-record state.
        holder.itemView.ivDownload.setOnClickListener {
            onFileClick?.invoke(item)
        }
    }


    // Stores the given list and table themselves and rebinds all rows, so both must be passed in
    // together to stay in step.
    fun addData(alData: ArrayList<FeedFilesItem>, htDownload: Hashtable<String, DownloadItem>) {
        this.alFileData = alData
        this.htDownload = htDownload
        notifyDataSetChanged()
    }
}
