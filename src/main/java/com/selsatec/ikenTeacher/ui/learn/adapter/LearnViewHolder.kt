/*
 * Bare RecyclerView holder for LearnAdapter rows; it keeps no view references.
 */
package com.selsatec.ikenTeacher.ui.learn.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LearnViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
