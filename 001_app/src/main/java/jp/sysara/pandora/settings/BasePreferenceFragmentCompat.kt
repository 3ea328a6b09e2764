package jp.sysara.pandora.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.preference.u_2
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.t_2

@Suppress("DEPRECATION")
abstract class BasePreferenceFragmentCompat : u_2() {
    final override fun i(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The list built by the superclass is reused; it only gets one extra t_2 object, built
        // with the value 1, before being returned.
        val res = super.i(inflater, parent, savedInstanceState)
        res.i(
            t_2(context, 1)
        )
        return res
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

}
