/*
 * Lists Resource items as rows from lay_school_resource_item, each showing the resource name and
 * an icon chosen by getResourceImage from the resource's url. Data arrives through addData, which
 * swaps the list and redraws every row; a tap on a row's panelClick area hands that resource to
 * onDownloadClick if it is set.
 */
package com.selsatec.ikenTeacher.ui.learn.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.extensions.getResourceImage
import com.selsatec.ikenTeacher.model.Resource

class LearnResourcesAdapter : RecyclerView.Adapter<LearnResourcesAdapter.MViewHolder>() {
    private var alData = ArrayList<Resource>()
    var onDownloadClick: ((item: Resource) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        return MViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lay_school_resource_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return alData.size
    }

    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        val item = alData[position]

        holder.itemView.findViewById<AppCompatTextView>(R.id.tvTopic).text =
            item.resourceName
        // getResourceImage turns the url into a resource id for setImageResource, so the icon
        // follows the url rather than any stored image.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivTopic).setImageResource(
            getResourceImage(item.url, holder.itemView.context)
        )
        // Only the panelClick view, not the whole row, takes the tap.
        holder.itemView.findViewById<ConstraintLayout>(R.id.panelClick)
            .setOnClickListener {
                onDownloadClick?.invoke(item)
            }
    }

    fun addData(resources: ArrayList<Resource>) {
        alData = resources

        notifyDataSetChanged()
    }

    class MViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
