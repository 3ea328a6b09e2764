/*
 * Wraps a platform measurement manager and returns each measurement call as a ResultFuture. Every
 * method creates a new scope on the background dispatcher and starts the client call there with
 * CoroutineUtils.async. It then passes the pending result to MeasurementClient.toFuture, so the
 * caller gets a future at once. The client field is set once in the constructor and shared by all
 * calls.
 */
package app.measurement

import android.net.Uri
import android.view.InputEvent
import app.adservices.DeletionRequest
import app.adservices.PlatformMeasurementManager
import app.adservices.RegistrationRequest
import app.adservices.TriggerRequest
import app.client.MeasurementClient
import app.concurrent.ResultFuture
import app.coroutines.DispatcherProvider
import app.coroutines.ScopeFactory
import jp.sysara.pandora.text.CoroutineUtils

/**
 * Runs each measurement call in a coroutine on a background scope and returns it as a future.
 */
class MeasurementManagerImpl(
    mMeasurementManager: PlatformMeasurementManager
) : MeasurementManager() {
    /**
     * The platform manager is held through its MeasurementClient type, and all six methods below
     * call it.
     */
    val measurementManager: MeasurementClient = mMeasurementManager

    override fun getMeasurementStatus(): ResultFuture {
        return MeasurementClient.toFuture(CoroutineUtils.async(ScopeFactory.create(DispatcherProvider.background)) {
            measurementManager.getMeasurementApiStatus()
        })
    }

    override fun registerSource(
        attributionSource: Uri,
        inputEvent: InputEvent?
    ): ResultFuture {
        return MeasurementClient.toFuture(CoroutineUtils.async(ScopeFactory.create(DispatcherProvider.background)) {
            measurementManager.registerSource(attributionSource, inputEvent)
        })
    }

    override fun registerTrigger(trigger: Uri): ResultFuture {
        return MeasurementClient.toFuture(CoroutineUtils.async(ScopeFactory.create(DispatcherProvider.background)) {
            measurementManager.registerTrigger(trigger)
        })
    }

    /**
     * Unlike the three overrides, this method and the two web methods exist only on the
     * implementation. Callers need the MeasurementManagerImpl type that from returns to reach
     * them.
     */
    fun deleteRegistrations(deletionRequest: DeletionRequest): ResultFuture {
        return MeasurementClient.toFuture(CoroutineUtils.async(ScopeFactory.create(DispatcherProvider.background)) {
            measurementManager.deleteRegistrations(deletionRequest)
        })
    }

    fun registerWebSources(request: RegistrationRequest): ResultFuture {
        return MeasurementClient.toFuture(CoroutineUtils.async(ScopeFactory.create(DispatcherProvider.background)) {
            measurementManager.registerWebSource(request)
        })
    }

    fun registerWebTriggers(request: TriggerRequest): ResultFuture {
        return MeasurementClient.toFuture(CoroutineUtils.async(ScopeFactory.create(DispatcherProvider.background)) {
            measurementManager.registerWebTrigger(request)
        })
    }
}
