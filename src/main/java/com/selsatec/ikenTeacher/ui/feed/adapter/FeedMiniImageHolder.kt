/*
 * Bare holder for FeedMiniImageAdapter tiles; views are looked up per bind.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FeedMiniImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
