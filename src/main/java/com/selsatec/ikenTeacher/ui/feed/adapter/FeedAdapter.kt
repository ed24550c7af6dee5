/*
 * Binds feed posts, each paired with its files, into RecyclerView rows. On each bind it splits a
 * post's files by fileType. Images go to a horizontal carousel that snaps page by page and shows a
 * dots indicator when there is more than one image. Other and Video files go to a vertical list,
 * which also receives the shared download table. Clicks from these nested adapters are forwarded
 * to the owner's callback properties. addData replaces the post list, refreshData swaps the
 * download table, and clear empties the list; each then redraws every row.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedFilesItem
import com.selsatec.ikenTeacher.data.roomdatabase.feed.FeedsFilesRelation
import com.selsatec.ikenTeacher.data.roomdatabase.learn.DownloadItem
import com.selsatec.ikenTeacher.extra.TimeAgo
import com.selsatec.ikenTeacher.widget.DotsIndicatorDecoration

import java.util.Hashtable

class FeedAdapter(val context: Context?, private val fromTeacher : Boolean = false) : RecyclerView.Adapter<TcFeedViewHolder>() {

    var onFileClick : ((item : FeedFilesItem)->Unit)? = null
    var onOtherFileClick : ((item : FeedFilesItem)->Unit)? = null
    /**
     * Receives the whole image list of the tapped post together with the index of the tapped
     * image.
     */
    var onImageClick : ((list : List<FeedFilesItem> , pos:Int)-> Unit)? = null

    private var alTeacherFeeds: ArrayList<FeedsFilesRelation> = ArrayList()
    /**
     * The same table goes to every row's files adapter and is replaced as a whole by refreshData.
     */
    private var htDownload : Hashtable<String, DownloadItem> = Hashtable()
    /**
     * This is set only when the context is non-null, yet every row with a file list reads it.
     */
    private lateinit var decoration : DotsIndicatorDecoration

    init{
        if(context!=null) {
            val radius = context.resources.getDimensionPixelSize(R.dimen.dimen_dot_radius)
            val dotHeight = context.resources.getDimensionPixelSize(R.dimen.dot_height)
            val color = ContextCompat.getColor(context, R.color.colorPrimary)
            decoration = DotsIndicatorDecoration(radius, radius * 4, dotHeight, color, color)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TcFeedViewHolder {
        return TcFeedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.teacher_feed_list, parent, false))
    }

    override fun getItemCount(): Int {
        return alTeacherFeeds.size
    }

    override fun onBindViewHolder(holder: TcFeedViewHolder, position: Int) {
        val item = alTeacherFeeds[position].feedItem

        // The teacherName field, which shows the post title, is hidden when the adapter is built
        // with fromTeacher.
        holder.itemView.findViewById<TextView>(R.id.teacherName).visibility = if(fromTeacher) View.GONE else View.VISIBLE

        holder.itemView.findViewById<TextView>(R.id.teacherName).text = item.title

        holder.itemView.findViewById<TextView>(R.id.textViewSubTitle).text = item.subTitle
        holder.itemView.findViewById<TextView>(R.id.textViewDescription).text = item.description
        // Scales by 1000 before TimeAgo; for example, 1500000000 becomes 1500000000000.
        val timeStamp = item.timeStamp*1000
        holder.itemView.findViewById<TextView>(R.id.textViewTimeAgo).text = ""+ TimeAgo.getTimeAgo(timeStamp)

        // Fresh nested adapters are built on every bind, so a recycled row never keeps files from
        // the post it showed before.
        val layoutManager = LinearLayoutManager(context)
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewFiles).layoutManager = layoutManager
        val feedFilesAdapter = FeedFilesAdapter(context)
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewFiles).adapter = feedFilesAdapter

        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewImage).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val snapHelper: SnapHelper = PagerSnapHelper()
        // attachToRecyclerView throws IllegalStateException if an OnFlingListener is already set.
        // A recycled row already has one from its earlier bind, so it is cleared first.
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewImage).onFlingListener = null
        snapHelper.attachToRecyclerView(holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewImage))

        val imageAdapter = FeedImageAdapter(context)
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewImage).adapter = imageAdapter
        alTeacherFeeds[position].fileList?.let {
            val alFiles = arrayListOf<FeedFilesItem>()
            // Matching is exact and case-sensitive, so a file of any other type lands in neither
            // list.
            val alImages = it.filter { it.fileType == "Image" }
            val alVideos = it.filter { it.fileType == "Video" }
            val alOthers = it.filter { it.fileType == "Other" }
            // Removing the decoration first keeps recycled rows from stacking it. Three images get
            // dots, while one image gets none.
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewImage).removeItemDecoration(decoration)
            if(alImages.size>1){
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewImage).addItemDecoration(decoration)
            }
            imageAdapter.addData(alImages)
            imageAdapter.onImageClick = { pos ->
                onImageClick?.invoke(alImages, pos)
            }

            // In the files list, Other files come before Video files.
            alFiles.addAll(alOthers)
            alFiles.addAll(alVideos)
            feedFilesAdapter.addData(alFiles, htDownload)
            feedFilesAdapter.onFileClick = { fileItem ->
                onFileClick?.invoke(fileItem)
            }
            feedFilesAdapter.onOtherFileClick = { fileItem ->
                onOtherFileClick?.invoke(fileItem)
            }
        }
    }

    fun addData(alData: ArrayList<FeedsFilesRelation>) {
        // This keeps the caller's list itself, not a copy, so clear() also empties the caller's
        // list.
        alTeacherFeeds = alData
        notifyDataSetChanged()
    }

    fun refreshData(htDownload : Hashtable<String, DownloadItem>) {
        this.htDownload = htDownload
        notifyDataSetChanged()
    }

    fun clear() {
        alTeacherFeeds.clear()
        notifyDataSetChanged()
    }
}
