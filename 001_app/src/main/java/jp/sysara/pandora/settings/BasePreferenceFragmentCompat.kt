/*
 * Gives every settings fragment here the same list setup: the superclass's RecyclerView with a
 * vertical divider added between rows. The override is final, so subclasses cannot replace it or
 * drop the divider.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration

@Suppress("DEPRECATION")
abstract class BasePreferenceFragmentCompat : PreferenceFragmentCompat() {
    final override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The list built by the superclass is reused; it only gets a vertical divider before
        // being returned.
        val res = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // With VERTICAL orientation, the divider lines are drawn between rows stacked top to
        // bottom.
        res.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        return res
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
