package jp.sysara.pandora.settings

import jp.sysara.pandora.jota.plus.R

@Suppress("DEPRECATION")
class SearchPreferenceFragment : BasePreferenceFragmentCompat() {


    @Suppress("UNUSED_PARAMETER")
    override fun h(rootKey: String?) {

        // This screen only loads pref_search.xml and attaches no handlers or summaries.
        f(R.xml.pref_search)
        setHasOptionsMenu(true)
    }
}
