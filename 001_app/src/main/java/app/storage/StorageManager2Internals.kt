// Kept out of the build: library internals merged into StorageManager2 (the Crashlytics /
// datatransport provider roles and settings parser), nothing in the app calls them. Verbatim
// first-commit lines, including the obfuscated calls the app version replaced.
package app.storage

import androidx.core.view.u_2
import app.component.DefaultComponent
import app.editor.SettingsTitleResolver
import app.factory.DefaultFactory
import app.inject.Loader
import app.provider.SettingsSource
import app.settings.AppSettings
import app.settings.FeatureFlags
import app.settings.SettingsParser
import com.google.android.play.core.assetpacks.o1_2
import com.google.android.play.core.assetpacks.v0_2
import com.google.android.play.core.assetpacks.y_2
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * One object plays three roles, chosen by kind. As a Loader, create builds a y_2 for kind 3, a
 * single-thread executor registered with ThreadPolicy for kind 4, and a DefaultFactory otherwise.
 * As a SettingsSource, get returns an event-name string for kind 0, StoreConfig.DEFAULT for kind 1
 * (throwing if it is null), and a DefaultComponent otherwise. As a SettingsParser, parseSettings
 * reads a settings JSON object into AppSettings. kind is a mutable field, so the same object can
 * change role between calls.
 */
private class StorageManager2Internals(@JvmField var kind: Int) : Loader, SettingsSource, SettingsParser {
    override fun create(): Any = when (kind) {
        3 -> y_2()
        4 -> Executors.newSingleThreadExecutor(o1_2.a).also { ThreadPolicy.register(it) }
        else -> DefaultFactory()
    }

    override fun get(): Any = when (kind) {
        0 -> "com.google.android.datatransport.events"
        1 -> StoreConfig.DEFAULT
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        else -> DefaultComponent(0)
    }

override fun parseSettings(manager: StorageManager2Internals, json: JSONObject): AppSettings {
    // The version is read and discarded, so it has no effect on the result.
    json.optInt("settings_version", 0)
    
    // In seconds; it is used only when the JSON has no expires_at.
    val cacheDuration = json.optInt("cache_duration", 3600)
    
    // Core limits
    val onDemandUploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
    // Defaults: base 1.2 and a step of 60 seconds when the keys are absent.
    val onDemandBackoffBase = json.optDouble("on_demand_backoff_base", 1.2)
    val onDemandBackoffStepDurationSeconds = json.optInt("on_demand_backoff_step_duration_seconds", 60)

    // Session Limits
    val sessionLimits = if (json.has("session")) {
        val sObj = json.getJSONObject("session").optInt("max_custom_exception_events", 8)
        u_2(sObj)
    } else {
        // An empty object always yields the default, so a missing "session" gives u_2(8).
        u_2(JSONObject().optInt("max_custom_exception_events", 8))
    }

    // Features
    val featuresObj = json.getJSONObject("features")    
    // "features" must be present, because getJSONObject throws otherwise. Missing flags default to
    // collecting reports but not ANRs or build ids.
    val enabledFeatures = FeatureFlags(
        featuresObj.optBoolean("collect_reports", true),
        featuresObj.optBoolean("collect_anrs", false),
        featuresObj.optBoolean("collect_build_ids", false)
    )

    // Cache
    
    val expiresAtTimestamp = if (json.has("expires_at")) {
        // An explicit expires_at is taken as is, without adding the cache duration.
        json.optLong("expires_at")
    } else {
        // Expiry: current time plus cache duration
        (System.currentTimeMillis() + (cacheDuration * 1000L))
    }

    // Example: with no expires_at and the default cache duration, the expiry is now + 3600 × 1000
    // = 3,600,000 ms.
    return AppSettings(
        expiresAtTimestamp,
        sessionLimits,
        enabledFeatures,
        onDemandUploadRate,
        onDemandBackoffBase,
        onDemandBackoffStepDurationSeconds
    )
}
}
