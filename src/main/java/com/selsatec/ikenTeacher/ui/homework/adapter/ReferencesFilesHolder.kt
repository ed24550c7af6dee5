/*
 * Plain view holder whose row views are reached through itemView.
 */
package com.selsatec.ikenTeacher.ui.homework.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ReferencesFilesHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
