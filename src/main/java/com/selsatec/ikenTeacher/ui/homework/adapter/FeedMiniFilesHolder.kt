/*
 * Plain view holder for the file attachment rows; it adds no state.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FeedMiniFilesHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
