/*
 * Each tab selection is handed to FeedTabSelectedRunnable 300 ms later on the main thread, which
 * moves the fragment's adapter; unselect and reselect are ignored.
 */
package com.selsatec.ikenTeacher.ui.feed

import android.os.Handler
import android.os.Looper
import com.google.android.material.tabs.TabLayout

internal class FeedTabSelectedListener(private val fragment: FeedFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        Handler(Looper.getMainLooper())
            .postDelayed(FeedTabSelectedRunnable(fragment, tab), 300)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
