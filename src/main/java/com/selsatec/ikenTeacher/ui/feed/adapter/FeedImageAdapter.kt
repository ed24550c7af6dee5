/*
 * Shows feed images in a list, preferring a copy cached under the app's external Pictures
 * directory and named after the last segment of the URL. On bind, if that file is missing, the
 * image is loaded from fileUrl into the row. Once it is ready, a coroutine loads it again as a
 * bitmap and passes it to storeInternalImage together with the File built from the URL. If the
 * file exists, the local path is loaded instead and saved on the item as internalPath. Row taps
 * report the bound position through onImageClick, and addData replaces the whole list.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.extensions.storeInternalImage

import java.io.File

import kotlinx.android.synthetic.main.feeds_image_list.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedImageAdapter(val context: Context?) : RecyclerView.Adapter<FeedImageHolder>() {
    var onImageClick: ((position: Int) -> Unit)? = null
    private var alFileData: ArrayList<FeedFilesItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedImageHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.feeds_image_list,
                parent,
                false)
        return FeedImageHolder(itemView)
    }

    override fun getItemCount(): Int {
        return alFileData.size
    }

    override fun onBindViewHolder(holder: FeedImageHolder, position: Int) {
        val item = alFileData[position]
        context?.let {
            val file = File(item.fileUrl)
            val externalPath = it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // For example, a fileUrl ending in "/media/abc.jpg" gives the path "<Pictures
            // dir>/abc.jpg", so any two URLs with the same final name map to one cached file.
            val imagePath = "${externalPath?.absolutePath}/${file.name}"
            imagePath.let { path ->
                if (!File(path).exists()) {
                    Glide.with(it)
                        .asBitmap()
                        .load(item.fileUrl)
                        .addListener(object : RequestListener<Bitmap?> {
                            // Returning false leaves failure handling to Glide's normal path for
                            // the target.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Bitmap?>?,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Bitmap?,
                                model: Any?,
                                target: Target<Bitmap?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean,
                            ): Boolean {
                                // The nested submit().get() blocks until the bitmap arrives, so it
                                // runs inside the launched coroutine rather than in this callback.
                                resource?.let { _ ->
                                    GlobalScope.launch {
                                        it.storeInternalImage(
                                            Glide.with(it)
                                                .asBitmap()
                                                .load(item.fileUrl)
                                                .submit()
                                                .get(),
                                            file)
                                    }
                                }
                                // Returning false lets Glide still deliver the bitmap into
                                // ivSlider.
                                return false
                            }
                        })
                        .into(holder.itemView.ivSlider)
                } else {
                    // Stores the cached path on the shared item so later users of the item can
                    // open the local copy.
                    item.internalPath = path
                    Glide.with(it)
                        .load(path)
                        .into(holder.itemView.ivSlider)
                }
            } ?: kotlin.run {
                Glide.with(it)
                    .load(item.fileUrl)
                    .into(holder.itemView.ivSlider)
            }
        }
        // Reports the position captured at bind time, which stays as it was until the row is bound
        // again.
        holder.itemView.panelClick.setOnClickListener {
            onImageClick?.invoke(position)
        }
    }


    fun addData(alData: List<FeedFilesItem>) {
        // The cast requires the caller to pass an ArrayList instance, and the adapter keeps that
        // same list.
        this.alFileData = alData as ArrayList<FeedFilesItem>
        notifyDataSetChanged()
    }
}
