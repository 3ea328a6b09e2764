package app.measurement

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.InputEvent
import app.adservices.PlatformMeasurementManager
import app.concurrent.ResultFuture
import app.sdk.AdServicesInfo

/**
 * Measurement calls that return their results as futures. An instance is obtained through [from].
 */
abstract class MeasurementManager {
    abstract fun getMeasurementStatus(): ResultFuture

    abstract fun registerSource(
        attribSrcUri: Uri,
        inputEvent: InputEvent?
    ): ResultFuture

    abstract fun registerTrigger(trigUri: Uri): ResultFuture

    companion object {
        /**
         * Obtain an instance of [MeasurementManager].
         *
         * Per the SDK level, it returns the instance of [MeasurementManagerImpl].
         *
         * @param context The context.
         * @return The [MeasurementManager] implementation, or null when it is not available.
         */
        @JvmStatic
        fun from(context: Context): MeasurementManagerImpl? {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= 30) {
                AdServicesInfo.getAdServicesVersion()
            }
            var manager: PlatformMeasurementManager? = null
            // This returns null below SDK 30 or when the AdServices version is under 5, so callers
            // must handle a missing manager.
            if (sdkInt >= 30
                && AdServicesInfo.getAdServicesVersion() >= 5
            ) {
                manager = PlatformMeasurementManager(context)
            }
            return if (manager != null) {
                MeasurementManagerImpl(manager)
            } else {
                null
            }
        }
    }
}
