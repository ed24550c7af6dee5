/*
 * Bare RecyclerView holder around a single item view.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TcFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
