/*
 * Keeps an ordered list of image paths plus optional marker entries and binds each entry to either
 * a thumbnail tile or an add tile. Binding loads real entries with Glide and wires the marker tile
 * to onImageClick. Every close icon is wired to delete its own entry, and onCloseClick fires only
 * when that deletion empties the list. getImages hands back the real paths with the markers
 * filtered out.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selsatec.ikenTeacher.R

/**
 * Shows image attachments as thumbnails. An entry equal to "######" (ignoring case) is a marker
 * row drawn as the add tile, with no thumbnail and no close icon.
 */
class AddAttachmentImageAdapter(val context: Context?) :
    RecyclerView.Adapter<FeedMiniImageHolder>() {

    var onImageClick: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null
    
    private var alFileData: ArrayList<String> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedMiniImageHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.lay_attachment_image, parent, false)
        return FeedMiniImageHolder(v)
    }

    override fun getItemCount(): Int {
        return alFileData.size
    }

    override fun onBindViewHolder(holder: FeedMiniImageHolder, position: Int) {
        val item = alFileData[position]
        if (!item.equals("######", true)) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).visibility=View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider).visibility=View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivAdd).visibility=View.GONE
            
            // Loading is skipped when the adapter was built with a null context, so the tile gets
            // no thumbnail from this bind.
            context?.let { 
                Glide.with(it).load(item).into(holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider))
            }
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).visibility=View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider).visibility=View.GONE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivAdd).visibility=View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(R.id.ivSlider).setImageResource(R.drawable.ic_add)
        }

        // Clears any listener left over from a recycled holder, so only the marker tile reacts to
        // a tap.
        holder.itemView.setOnClickListener(null)
        if (item.equals("######", true)) {
            holder.itemView.setOnClickListener {
                onImageClick?.invoke()
            }
        }

        holder.itemView.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            if (alFileData.isNotEmpty())
                alFileData.remove(item)
            // With ["a.jpg", "######"], closing a.jpg leaves the marker, so the list is not empty
            // and onCloseClick does not fire.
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
        // mapNotNull serves only as a loop here; its result is discarded and the kept paths
        // collect in alImages, e.g. ["a.jpg", "######"] returns ["a.jpg"].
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
