package app.tabs

import com.google.android.material.tabs.TabLayout

/** The tab to show again after another tab was removed (TabRemovalTask). */
typealias TabResource = TabLayout.Tab

fun TabLayout.Tab.release() = select()
