/*
 * Wraps DrawerLayout so that one listener, registered at construction, forwards drawer events to
 * two settable callbacks: an open/close handler and a slide-offset function. Each setter replaces
 * the earlier callback, and events that arrive while a callback is unset are dropped.
 */
package com.selsatec.ikenTeacher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The home screen's drawer: it reports opening, closing and the slide offset to the screen.
 */
class HPDrawerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DrawerLayout(context, attrs, defStyleAttr) {

    /**
     * Both methods have empty default bodies, so an implementer overrides only the events it cares
     * about.
     */
    interface MIDrawerEvents {
        fun onDrawerOpened(drawerView: View) {}
        fun onDrawerClosed(drawerView: View) {}
    }

    private var drawerEvents: MIDrawerEvents? = null
    private var onSlide: ((Float) -> Unit)? = null

    init {
        addDrawerListener(object : SimpleDrawerListener() {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // DrawerLayout reports slideOffset from 0 when closed to 1 when fully open.
                onSlide?.invoke(slideOffset)
            }

            override fun onDrawerOpened(drawerView: View) {
                drawerEvents?.onDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerEvents?.onDrawerClosed(drawerView)
            }
        })
    }

    fun setMIDrawerListener(listener: MIDrawerEvents) {
        drawerEvents = listener
    }

    fun setOnSlideListener(listener: (Float) -> Unit) {
        onSlide = listener
    }
}
