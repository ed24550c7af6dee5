/*
 * Draws a row of page dots centred in a strip at the bottom of a RecyclerView, after the items so
 * the dots sit on top. getItemOffsets reserves that strip under each item, and onDrawOver uses the
 * same indicatorHeight to place the dots halfway down it.
 */
package com.selsatec.ikenTeacher.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one dot per item below a horizontal list, the dot of the first visible item in the
 * active colour.
 */
class DotsIndicatorDecoration(
    private val radius: Int,
    private val padding: Int,
    private val indicatorHeight: Int,
    @ColorInt private val colorInactive: Int,
    @ColorInt private val colorActive: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: return
        // Whole row width: with radius 4, padding 8 and 3 items, 4*2*3 + 8*2 = 40 pixels, which is
        // then centred by halving the spare width.
        val width = radius * 2 * count + padding * (count - 1)
        var x = (parent.width - width) / 2f + radius
        val y = parent.height - indicatorHeight / 2f
        // Without a LinearLayoutManager the first dot is the active one; when no item is visible
        // the call gives -1 and no dot is highlighted.
        val active = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        for (i in 0 until count) {
            paint.color = if (i == active) colorActive else colorInactive
            paint.alpha = if (i == active) 255 else 100
            c.drawCircle(x, y, radius.toFloat(), paint)
            x += radius * 2 + padding
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = indicatorHeight
    }
}
