package com.selsatec.ikenTeacher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R

/**
 * The RecyclerView the list screens declare in their layouts. It shows the screen's empty-state
 * view (lay_empty, beside it in the layout) only while its adapter has no items.
 */
class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = showEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = showEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = showEmptyView()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        showEmptyView()
    }

    private fun showEmptyView() {
        (parent as? View)?.findViewById<View>(R.id.layEmpty)?.visibility =
            if ((adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
    }
}
