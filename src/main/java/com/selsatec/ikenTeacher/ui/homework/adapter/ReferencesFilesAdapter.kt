/*
 * Lists reference resources with saved-state marks, like the search list, but rows can also be
 * removed. When isSearch is false each row shows ivClose, which removes that row's item from the
 * held list. It then passes the remaining list to onRemoveClick and redraws. getData hands out the
 * same list object, so the caller and the adapter share one list.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extensions.getResourceImage
import com.selsatec.ikenTeacher.model.ReferenceResource
import kotlinx.android.synthetic.main.lay_references_list_file.view.*
import java.util.Hashtable

class ReferencesFilesAdapter(val context: Context, private val isSearch: Boolean = false) : RecyclerView.Adapter<ReferencesFilesHolder>() {
    private var alFileData: ArrayList<ReferenceResource> = ArrayList()
    private var htSaveData: Hashtable<String, ReferenceResource> = Hashtable()
    var onItemClick: ((data: ReferenceResource, selectedKey: String) -> Unit)? = null
    /**
     * Receives the adapter's own list after a removal, not a copy.
     */
    var onRemoveClick: ((data: ArrayList<ReferenceResource>) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferencesFilesHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.lay_references_list_file, parent, false)
        return ReferencesFilesHolder(view)
    }

    override fun getItemCount() = alFileData.size

    override fun onBindViewHolder(holder: ReferencesFilesHolder, position: Int) {
        val data = alFileData[position]
        // The close button shows only outside search mode, while the row itself is enabled only in
        // search mode.
        holder.itemView.ivClose.visibility = if (isSearch) View.GONE else View.VISIBLE
        holder.itemView.isEnabled = isSearch
        holder.itemView.panelClick.setOnClickListener {
            if (htSaveData.containsKey(data.uniqueKey)) {
                onItemClick?.invoke(data, data.uniqueKey)
            } else {
                onItemClick?.invoke(data, "")
            }
        }
        holder.itemView.doc_iv.setImageResource(getResourceImage(data.resourceType))
        holder.itemView.textViewDocName.text = data.resourceName
        holder.itemView.textViewSubjectName.text = data.subjectName
        // The chapter is prefixed so it reads after the subject, e.g. "Algebra" shows as "|
        // Algebra".
        holder.itemView.textViewChapterName.text = "| " + data.chapterName

        if (htSaveData.containsKey(data.uniqueKey)) {
            holder.itemView.ivCheck.setImageResource(R.drawable.ic_download_completed)
        } else {
            holder.itemView.ivCheck.setImageResource(0)
        }

        holder.itemView.ivClose.setOnClickListener {
            // On an empty list the remove is skipped, but the callback and redraw still run.
            if(alFileData.isNotEmpty()){
                // Removes the first element equal to the item captured at bind time.
                alFileData.remove(data)
            }
            onRemoveClick?.invoke(alFileData)
            notifyDataSetChanged()
        }
    }

    fun addData(alData: ArrayList<ReferenceResource>) {
        this.alFileData = alData
        notifyDataSetChanged()
    }

    fun clear() {
        alFileData.clear()
        notifyDataSetChanged()
    }
    /**
     * Returns the held list itself, so caller edits change the rows but need a notify to show.
     */
    fun getData(): ArrayList<ReferenceResource> {
        return alFileData
    }

    fun refreshData(searchData: Hashtable<String, ReferenceResource>) {
        this.htSaveData = searchData
        notifyDataSetChanged()
    }
}
