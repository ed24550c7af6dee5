/*
 * Bare row holder for the grouped list, so the adapter looks up each row's views on every bind.
 */
package com.selsatec.ikenParent.ui.notification.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class NotificationHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
