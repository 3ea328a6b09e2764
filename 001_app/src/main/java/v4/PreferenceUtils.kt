package v4

/** The settings summary helper under the name the settings screens import. */
typealias PreferenceUtils = util.PreferenceUtils
