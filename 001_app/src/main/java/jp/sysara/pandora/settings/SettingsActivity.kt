/*
 * Builds the settings screen: the activity applies its theme and, on first creation only, installs
 * a header/detail fragment whose root is a SlidingPaneLayout. That fragment keeps the activity
 * title matching what is visible. It titles a detail opened on a single-pane layout, saves the
 * title across recreation and restores it once layout settles, while PanelSlideListenerImpl resets
 * it on close. Its nested header list inflates pref_headers and shows or hides licensing entries
 * from the shared isLargeScreen flag and LicenseManager state.
 */
package jp.sysara.pandora.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.view.ViewCompat
import androidx.fragment.app.commit
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceHeaderFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jota.plus.databinding.SettingsActivityBinding
import jp.sysara.pandora.jotaplus.JotaActivity
import layoutlistener.TitleLayoutChangeListener
import app.backup.HeaderPreferenceClickListener
import app.backup.LicenseManager

/**
 * Settings screen that hosts the preference headers and their detail panes.
 */
class SettingsActivity : JotaActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so views inflated afterwards pick up its
        // style.
        setTheme(themeManager().getThemeStyle())
        super.onCreate(savedInstanceState)
        val binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setLogo(R.drawable.ic_baseline_arrow_back_24)
        setTitle(R.string.menu_preferences)

        // On recreation the FragmentManager restores the header fragment itself; replacing it
        // again would discard its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.preference_holder, PreferenceHeaderFragmentCompatImpl())
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's home/up button acts exactly like back and consumes the event.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }



    /**
     * Two-pane header/detail layout; keeps the activity title in sync with the shown pane.
     */
    class PreferenceHeaderFragmentCompatImpl : PreferenceHeaderFragmentCompat() {

        override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
            // isSlideable is true when only one pane fits, so the detail will cover the headers;
            // only then does the title follow the tapped header, falling back to the generic title
            // when the header has none.
            if ((requireView() as SlidingPaneLayout).isSlideable
            ) {
                requireActivity().title = pref.title ?: getString(R.string.menu_preferences)
            }
            return super.onPreferenceStartFragment(caller, pref)
        }

        override fun onCreatePreferenceHeader(): PreferenceHeader {
            return PreferenceHeader()
        }

        override fun onSaveInstanceState(outState: Bundle) {
            // Saved under the same key that onViewStateRestored reads, so the two strings must
            // match.
            outState.putCharSequence("settingsActivityTitle", requireActivity().title)
        }

        /**
         * Both listeners are attached to the root view, which the casts require to be a
         * SlidingPaneLayout.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Kept in the companion object, so every PreferenceHeader reads the value stored by
            // the most recently created view.
            isLargeScreen = requireContext().resources.getBoolean(R.bool.largeScreen)

            (requireView() as SlidingPaneLayout).viewTreeObserver.addOnGlobalLayoutListener(
                FragmentLayoutListener(this)
            )
            (requireView() as SlidingPaneLayout).addPanelSlideListener(
                PanelSlideListenerImpl(this)
            )
        }

        override fun onViewStateRestored(savedInstanceState: Bundle?) {
            super.onViewStateRestored(savedInstanceState)
            if (savedInstanceState != null) {
                val title = savedInstanceState.getCharSequence("settingsActivityTitle") ?: ""
                val slidingPaneLayout = requireView() as SlidingPaneLayout

                // isSlideable is only meaningful after a layout pass, so it is read here only when
                // the pane is already laid out with nothing pending.
                if (!ViewCompat.isLaidOut(slidingPaneLayout) || slidingPaneLayout.isLayoutRequested) {
                    // Layout pass is pending; add a listener to defer title update until after its completion.
                    slidingPaneLayout.addOnLayoutChangeListener(
                        TitleLayoutChangeListener(
                            this,
                            title
                        )
                    )
                } else if ((requireView() as SlidingPaneLayout).isSlideable) {
                    requireActivity().title = title
                } else {
                    // Both panes sit side by side, so the generic title replaces the saved one.
                    requireActivity().setTitle(R.string.menu_preferences)
                }
            }
        }

        class PreferenceHeader : PreferenceFragmentCompat() {

            /**
             * Created on first use, since requireContext() only works once the fragment is
             * attached.
             */
            private val licenseManagerLazy = lazy {
                LicenseManager(requireContext())
            }

            fun getLicenseManager(): LicenseManager {
                return licenseManagerLazy.value
            }

            val licenseManager: LicenseManager
                /**
                 * The property's JVM getter would also be named getLicenseManager and clash with
                 * the function above, so it is renamed; both return the same lazy instance.
                 */
                @JvmName("licenseManagerOf") get() = licenseManagerLazy.value

            override fun onCreatePreferences(savedInstanceState: Bundle?, s: String?) {
                val screen = preferenceManager ?: throw RuntimeException("This should be called after super.onCreate.")
                val xmlRoot: PreferenceScreen = screen.inflateFromResource(requireContext(), R.xml.pref_headers, null)
                var root: Preference? = xmlRoot
                if (s != null) {
                    // With a root key only that nested screen is shown; a missing key gives null,
                    // which also fails the require check.
                    root = xmlRoot.findPreference<Preference>(s)
                    require(root is PreferenceScreen) { "Preference object with key $s is not a PreferenceScreen" }
                }
                setPreferenceScreen(root as PreferenceScreen)
                // Runs after the screen is set, because updateSummaries looks preferences up by
                // key in it.
                updateSummaries()
            }

            fun updateSummaries() {
                findPreference<Preference>("pref_about")?.let { about ->
                    about.title = (
                        getLicenseManager().context.getString(R.string.label_version_info, "2024.03"))
                    // On small screens the summary shows reward-video text when that is active,
                    // else activated text when activated, else stays unchanged; large screens
                    // clear it.
                    if (!isLargeScreen) {
                        if (!LicenseManager.isRewardVideoActive()) {
                            if (LicenseManager.isActivated()) {
                                about.setSummary(R.string.summary_activated)
                            }
                        } else {
                            about.setSummary(R.string.summary_reward_video)
                        }
                    } else {
                        about.summary = ""
                    }
                }

                // For example, a large screen hides purchase, activate and trial even when not
                // activated.
                val enableActivation = !isLargeScreen && !LicenseManager.isActivated()

                findPreference<Preference>("pref_phone_purchase")?.let {
                    it.isVisible = enableActivation
                }
                findPreference<Preference>("pref_phone_activate")?.let {
                    it.isVisible = enableActivation
                    it.onPreferenceClickListener = HeaderPreferenceClickListener(this,0)
                }
                findPreference<Preference>("pref_phone_trial")?.let {
                    it.isVisible = enableActivation
                    it.onPreferenceClickListener = HeaderPreferenceClickListener(this,1)
                }
                findPreference<Preference>("pref_phone_aquamozc")?.let {
                    it.isVisible = getLicenseManager().isAquaMozcPromoEnabled()
                    it.onPreferenceClickListener = HeaderPreferenceClickListener(this,2)
                }
                findPreference<Preference>("pref_vext")?.let {
                    // Visibility comes from a boolean resource, so it can differ per resource
                    // configuration.
                    it.isVisible = getLicenseManager().context.resources.getBoolean(R.bool.vtext_enabled)
                }

            }

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)
                // A global layout listener fires on every layout pass of the view tree until it is
                // removed.
                view.viewTreeObserver.addOnGlobalLayoutListener(
                    HeaderLayoutListener(this, view)
                )
            }

            companion object {
                const  val defaultCode = 0
            }

        }

        companion object {
            var isLargeScreen = false
        }
    }


}
