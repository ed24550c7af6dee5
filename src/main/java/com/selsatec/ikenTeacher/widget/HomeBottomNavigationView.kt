package com.selsatec.ikenTeacher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.selsatec.ikenTeacher.R

/**
 * The home screen's bottom bar: the bottom navigation (nav_view) with the add-homework button.
 */
class HomeBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setOnFabClick(listener: () -> Unit) {
        findViewById<View>(R.id.fabHome).setOnClickListener { listener() }
    }
}
