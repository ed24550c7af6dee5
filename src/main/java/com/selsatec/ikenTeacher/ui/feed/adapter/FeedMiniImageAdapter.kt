/*
 * Shows a strip of picked image paths or URLs followed by an add tile, which is stored in the list
 * as the "######" entry. addData appends an image and keeps the add tile last, and the close
 * button on any tile removes its entry and restores or drops the add tile. The add tile fires
 * onImageClick, an emptied strip fires onCloseClick, and getImages returns only the real images.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selsatec.ikenTeacher.R

class FeedMiniImageAdapter(val context: Context?) :
    RecyclerView.Adapter<FeedMiniImageHolder>() {


    /**
     * Invoked only from the add tile.
     */
    var onImageClick: (() -> Unit)? = null
    /**
     * Invoked when a close leaves the list empty.
     */
    var onCloseClick: (() -> Unit)? = null

    /**
     * Image entries in display order, with at most one "######" entry, kept last.
     */
    private var alFileData = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedMiniImageHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.feeds_mini_image_list, parent, false
        )
        return FeedMiniImageHolder(view)
    }

    override fun getItemCount(): Int {
        return alFileData.size
    }

    override fun onBindViewHolder(holder: FeedMiniImageHolder, position: Int) {
        val item = alFileData[position]
        // A real image shows with its close button and the add icon hidden; Glide is skipped when
        // context is null.
        if (!item.equals("######", ignoreCase = true)) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider).visibility =
                View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivAdd).visibility = View.GONE
            context?.let {
                Glide.with(it)
                    .load(item)
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider))
            }
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).visibility = View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider).visibility = View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivAdd).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider)
                .setImageResource(R.drawable.ic_add)
        }
        // Holders are recycled between image tiles and the add tile, so any earlier listener is
        // cleared first.
        holder.itemView.setOnClickListener(null)
        if (item.equals("######", ignoreCase = true)) {
            holder.itemView.setOnClickListener {
                onImageClick?.invoke()
            }
        }
        // Removes by value, so with duplicate paths the first match goes, not necessarily this
        // tile.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            if (alFileData.isNotEmpty())
                alFileData.remove(item)
            // Past 10 images the tile was dropped; as in addData, it returns once 10 or fewer are
            // left.
            if (alFileData.size < 11 && !alFileData.contains("######"))
                alFileData.add("######")
            // One entry left can only be the add tile, so the strip is emptied rather than showing
            // it alone.
            if (alFileData.size == 1) {
                alFileData.clear()
            }
            if (alFileData.isEmpty()) {
                onCloseClick?.invoke()
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Removing and re-adding the marker keeps it last: [a, ######] plus b gives [a, b, ######],
     * while adding an 11th image leaves the list at 11 images with no marker.
     */
    fun addData(alData: String) {
        this.alFileData.add(alData)
        if (alFileData.contains("######")) {
            alFileData.remove("######")
        }
        if (alFileData.isNotEmpty() && alFileData.size < 11) {
            alFileData.add("######")
        }
        notifyDataSetChanged()
    }

    /**
     * Filters by substring into a new list on each call.
     */
    fun getImages(): ArrayList<String>? {
        val filterList: ArrayList<String> = arrayListOf()
        for (i in alFileData) {
            if (!i.contains("######")) {
                filterList.add(i)
            }
        }
        return filterList
    }

    fun clear() {
        this.alFileData.clear()
        notifyDataSetChanged()
    }
}
