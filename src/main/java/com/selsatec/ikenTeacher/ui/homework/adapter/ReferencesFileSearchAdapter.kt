/*
 * Lists searched reference resources and marks the ones already saved. Rows come from alFileData,
 * set by addData and emptied by clear. Saved entries come from htSaveData, keyed by uniqueKey and
 * set by refreshData. Each bind looks up the row's key in that table to pick the check icon and
 * the key sent through onItemClick. Every setter calls notifyDataSetChanged, so all rows are
 * rebound.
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
import kotlinx.android.synthetic.main.lay_references_list_search.view.*
import java.util.Hashtable

class ReferencesFileSearchAdapter(val context: Context, private val isSearch: Boolean = false) : RecyclerView.Adapter<ReferencesFilesSearchHolder>() {
    private var alFileData: ArrayList<ReferenceResource> = ArrayList()
    /**
     * Entries are matched by containsKey against each row's uniqueKey.
     */
    private var htSaveData: Hashtable<String, ReferenceResource> = Hashtable()
    /**
     * Receives the row's data and its uniqueKey when that key is in htSaveData, otherwise an empty
     * string.
     */
    var onItemClick: ((data: ReferenceResource, selectedKey: String) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferencesFilesSearchHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.lay_references_list_search, parent, false)
        return ReferencesFilesSearchHolder(view)
    }

    override fun getItemCount() = alFileData.size

    override fun onBindViewHolder(holder: ReferencesFilesSearchHolder, position: Int) {
        val data = alFileData[position]
        // A row is enabled only when the adapter was built with isSearch true, but the panelClick
        // listener is attached either way.
        holder.itemView.isEnabled = isSearch
        // The lookup runs at click time, so a refreshData after binding still decides which key is
        // passed.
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
        holder.itemView.textViewChapterName.text = data.chapterName

        // A saved row shows the completed icon, and any other row has its image cleared so
        // recycled rows stay correct.
        if (htSaveData.containsKey(data.uniqueKey)) {
            holder.itemView.ivCheck.setImageResource(R.drawable.ic_download_completed)
        } else {
            holder.itemView.ivCheck.setImageResource(0)
        }
    }

    fun addData(alData: ArrayList<ReferenceResource>) {
        this.alFileData = alData
        notifyDataSetChanged()
    }

    /**
     * Empties the held list, which is the same object last given to addData, so the caller's list
     * is emptied as well.
     */
    fun clear() {
        alFileData.clear()
        notifyDataSetChanged()
    }

    fun refreshData(searchData: Hashtable<String, ReferenceResource>) {
        this.htSaveData = searchData
        notifyDataSetChanged()
    }
}
