/*
 * Deferred task that passes the selected tab's position to the fragment's setPositionAdapter,
 * skipping a null tab.
 */
package com.selsatec.ikenTeacher.ui.feed

import com.google.android.material.tabs.TabLayout

internal class FeedTabSelectedRunnable(
    private val fragment: FeedFragment,
    private val tab: TabLayout.Tab?
) : Runnable {

    override fun run() {
        tab?.let { fragment.setPositionAdapter(it.position) }
    }
}
