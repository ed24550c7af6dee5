/*
 * Shows a read-only list of homework references in a RecyclerView, one row per item, with an icon
 * chosen from its resource type and its name, subject and chapter. Rows change only through
 * addData, which swaps in a new list and redraws every row.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extensions.getResourceImage
import com.selsatec.ikenTeacher.model.References
import kotlinx.android.synthetic.main.lay_references_list_homwork.view.*

class ReferencesFileHomeworkAdapter : RecyclerView.Adapter<ReferencesFilesHomeworkHolder>() {
    private var alFileData: ArrayList<References> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferencesFilesHomeworkHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.lay_references_list_homwork, parent, false)
        return ReferencesFilesHomeworkHolder(view)
    }

    override fun getItemCount() = alFileData.size

    override fun onBindViewHolder(holder: ReferencesFilesHomeworkHolder, position: Int) {
        val data = alFileData[position]
        holder.itemView.doc_iv.setImageResource(getResourceImage(data.resourceType))
        holder.itemView.textViewDocName.text = data.resourceName
        holder.itemView.textViewSubjectName.text = data.subjectName
        holder.itemView.textViewChapterName.text = data.chapterName
        // Clears the check icon on every bind, so a recycled row never keeps an image from an
        // earlier item.
        holder.itemView.ivCheck.setImageResource(0)
    }

    // Keeps the caller's list object itself, so later edits to it appear only after another
    // notify.
    fun addData(alData: ArrayList<References>) {
        this.alFileData = alData
        notifyDataSetChanged()
    }
}
