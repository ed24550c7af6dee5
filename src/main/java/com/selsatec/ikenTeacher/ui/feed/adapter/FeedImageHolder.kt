/*
 * RecyclerView holder wrapping one inflated image row view.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FeedImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
