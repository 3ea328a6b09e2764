package license

import jp.sysara.pandora.jotaplus.installLocalFileService
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import app.editor.AdManager
import app.editor.DialogConfirmListener
import app.editor.EditorFragment
import app.editor.TextPositions
import app.license.LicenseChecker2
import java.io.File
import java.time.Duration
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.BlankActivity
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.jotaplus.RewardedVideoActivity
import jp.sysara.pandora.license.ProKeyLicenseService
import jp.sysara.pandora.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LicenseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current shared store; the !! fails the test at once if the
     * app has not set the store up.
     */
    private val store get() = JotaTextEditor.sPrefObufuscator!!
    private val prokey = "jp.sysara.pandora.jota.plus.prokey"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Commits after every write, so the next read, even of the raw preferences file, already sees
     * the value.
     */
    private fun set(key: String, value: Long) = store.run { putLong(key, value); commitEdits() }
    /**
     * Null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Null when the latest dialog is not an AlertDialog or has no message view.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun startMain(): Main {
        // Runs before the activity is built, so Main's setup already finds the local file service
        // installed.
        installLocalFileService()
        return Robolectric.buildActivity(Main::class.java).setup().get()
    }

    /**
     * Registers only a package with the key app's name, with no signature or component, and the
     * check then treats the key app as installed.
     */
    private fun installKeyApp() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = prokey
        applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = prokey }
    })

    @Test
    fun licenceStoreIsSetUpAtStart_checkErasesALicenceWithoutTheKeyApp_andTheKeyServiceRefuses() {
        // The store is obfuscated: neither the key "p" nor its value is kept in plain text.
        set("p", 1234567L)
        // trashrecord is the store's backing preferences file, and its raw map shows what is
        // actually kept.
        val raw = app.getSharedPreferences("trashrecord", Context.MODE_PRIVATE).all
        assertFalse(raw.containsKey("p"))
        assertFalse(raw.values.any { it == "1234567" })
        assertEquals(1234567L, store.getLong("p", Long.MAX_VALUE))

        // The check the app runs at start: no key app, so the stored licence is erased.
        set("c", 5L)
        LicenseChecker2.checkLicense(app)
        // Both keys read Long.MAX_VALUE although the default asked for is 0, so erasing writes
        // Long.MAX_VALUE instead of removing the keys.
        assertEquals(Long.MAX_VALUE, store.getLong("p", 0L))
        assertEquals(Long.MAX_VALUE, store.getLong("c", 0L))

        // With the key app installed, a confirmation younger than 3 hours is kept without asking.
        installKeyApp()
        val bind = Intent("jp.sysara.pandora.license.CheckLicense").setPackage(prokey)
        val keyService = Robolectric.buildService(ProKeyLicenseService::class.java).create().get()
        // Robolectric hands this binder to any bindService call with an equal intent, in place of
        // the key app's process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            ComponentName(prokey, "ProKeyLicenseService"), keyService.onBind(bind))
        // One hour back lies inside the three-hour window, so the check neither binds (no
        // connections are recorded) nor changes p.
        val hourAgo = System.currentTimeMillis() - 3_600_000L
        set("p", hourAgo)
        LicenseChecker2.checkLicense(app)
        idle()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        assertEquals(hourAgo, store.getLong("p", 0L))

        // Without a valid confirmation the key service is asked; its answer is unsigned, so the
        // receiver refuses it and stores nothing.
        set("p", Long.MAX_VALUE)
        LicenseChecker2.checkLicense(app)
        // idle lets the posted binding callbacks, the service's broadcast and its delivery to the
        // receiver run.
        idle()
        assertEquals(app.getString(R.string.toast_fail_prokey), toast())
        assertEquals(Long.MAX_VALUE, store.getLong("p", 0L))
        assertEquals(Long.MAX_VALUE, store.getLong("c", 0L))
        // The connection was released after the answer, and no restart of Main began because
        // nothing was accepted.
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun keyAnswerWhoseSignatureDoesNotVerifyIsRefused_andBlankActivityRestartsMain() {
        // The fields are split by |: 0 where the refusing key service sends 1, this process's
        // nonce and the key app's package, so the signature is what decides.
        val data = "0|${LicenseReceiver.nonce}|$prokey|||"
        // Any 256 bytes would do; these are simply 0 through 255, base64-encoded.
        val forged = Base64.encodeToString(ByteArray(256) { it.toByte() }, Base64.DEFAULT)
        app.sendBroadcast(Intent("jp.sysara.pandora.aa.a2").setPackage(app.packageName)
            .putExtra("inapp_signed_data", data).putExtra("inapp_signature", forged))
        idle()
        assertEquals(app.getString(R.string.toast_fail_prokey), toast())
        // With MAX_VALUE as the default, both absence and the erased mark pass, so the check is
        // that no licence time was written.
        assertEquals(Long.MAX_VALUE, store.getLong("p", Long.MAX_VALUE))
        assertEquals(Long.MAX_VALUE, store.getLong("c", Long.MAX_VALUE))
        assertNull(shadowOf(app).nextStartedActivity)

        // The restart a valid answer would start: Main in a fresh task.
        val blank = Robolectric.buildActivity(BlankActivity::class.java).setup().get()
        val restart = shadowOf(blank).nextStartedActivity
        assertEquals(Main::class.java.name, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops the old task, so Main does not come back above a stale
        // stack.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(blank.isFinishing)
    }

    @Test
    fun piracyProbeFindsNothing_andStartupNoticesShowPlayServicesAndDriveConnector() {
        // An entry under a gdrivev2: path makes Main show the drive connector closing notice.
        app.getSharedPreferences("history", 0).edit().putString("gdrivev2:/a.txt", "x").commit()
        val main = startMain()
        // 10.5 s of looper time covers the notice's delay, which must therefore be no longer than
        // that.
        idleFor(10_500)
        assertEquals(app.getString(R.string.message_drive_connector_closing), dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()
        // A further 10 s brings the clock to 20.5 s after the start, past the Play services
        // dialog's delay.
        idleFor(10_000)
        // Play services are not on this device: their error dialog shows 20 s after the start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNotEquals(app.getString(R.string.message_drive_connector_closing), dialogMessage())
        // The piracy probe (5 s after the start) found no piracy: no toast, the app runs on.
        assertNotEquals("Detected a piracy...", toast())
        assertFalse(main.isFinishing)

        // The campaign dialog's OK: remembered, and the PRO-KEY's store page opens.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // A plain dialog that is never shown is enough to feed the click.
        DialogConfirmListener(0, prefs, main).onClick(AlertDialog.Builder(main).create(), DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.getBoolean("CONFIRM_CAMPAIGN_201612", false))
        // The store page is opened through a market: URI with the key app's package as its id.
        assertEquals("market://details?id=$prokey", shadowOf(main).nextStartedActivity.dataString)

        // Started again a minute after the notice: within its three hours, the notice stays away.
        prefs.edit().putLong("GDRIVE_CLOSE_MESSAGE", System.currentTimeMillis() - 60_000L).commit()
        startMain()
        idleFor(10_500)
        assertNotEquals(app.getString(R.string.message_drive_connector_closing), dialogMessage())
    }

    @Test
    fun wallpaperFileBannerAndReviewPromptFollowTheLicenceState() {
        val png = File(app.filesDir, "wall.png")
        // A tiny real PNG, so a wallpaper bitmap can actually be decoded once the gate opens.
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_WALLPAPER_PORTRAIT", png.absolutePath).commit()
        TextPositions.dirty = true                         // the in-app review switch of the remote config
        // usetime is delayMs hours in milliseconds (for example, 2 gives 7,200,000), which puts
        // the review prompt's use threshold within reach.
        app.getSharedPreferences("review", 0).edit().putLong("usetime", TextPositions.delayMs * 3_600_000L).commit()
        val main = startMain()
        // notificationHelper is Main's EditorFragment, whose wallpaper and editor the test reads.
        val ef: EditorFragment = main.notificationHelper

        fun load(name: String) {
            // Cleared first, so a banner set up by this load can be told apart from an older one.
            AdManager.adView = null
            val text = File(app.filesDir, name).apply { writeText(name) }.absolutePath
            ef.openFile(-1, text, "")
            val end = System.currentTimeMillis() + 15000
            // Loading finishes off the main thread, so the loop keeps running the looper and
            // sleeping until the editor reports the new file name, and fails after 15 s.
            while (ef.editor.filename != text) { assertTrue(System.currentTimeMillis() < end); idle(); Thread.sleep(10) }
            // One more idle runs the work that the load posted after the name changed, such as the
            // banner and review steps.
            idle()
        }
        // The Play review library is asked for the flow; it logs the request (no Play Store here, so no sheet shows).
        fun reviewAsked() = ShadowLog.getLogsForTag("PlayCore").any { "requestInAppReview" in it.msg || "Play Store app" in it.msg }

        // Neither paid nor in a trial: no wallpaper from a file, a banner after each load, no review.
        assertNull(ef.wallpaperBitmap)
        load("a.txt")
        // The banner view hangs directly under adPlaceHolder.
        assertSame(main.findViewById<View>(R.id.adPlaceHolder), AdManager.adView!!.parent)
        // No consent is ever given, so the banner is not set up and shows nothing.
        assertEquals(View.GONE, main.findViewById<View>(R.id.banner_reward).visibility)
        assertFalse(reviewAsked())

        // A running trial: the wallpaper shows, no banner (the ads setting is off), the review is asked.
        set("r", System.currentTimeMillis() - 60_000L)
        // reloadSettings makes the fragment read the new licence state.
        ef.reloadSettings()
        assertNotNull(ef.wallpaperBitmap)
        load("b.txt")
        // Stays null because load cleared it and no banner was set up this time.
        assertNull(AdManager.adView)
        assertTrue(reviewAsked())

        // A trial older than 30 minutes closes the gates again; paying opens them.
        set("r", System.currentTimeMillis() - 31 * 60_000L)
        ef.reloadSettings()
        assertNull(ef.wallpaperBitmap)
        set("p", 1L)
        ef.reloadSettings()
        assertNotNull(ef.wallpaperBitmap)
    }

    @Test
    fun settingsAboutSummaryShowsOnlyARunningRewardTrialOrAnActivation() {
        fun aboutSummary(): String? {
            // A fresh SettingsActivity each time, so the summary reflects the store as it is now.
            val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
            idle()
            val holder = controller.get().supportFragmentManager.findFragmentById(R.id.preference_holder)
                as SettingsActivity.PreferenceHeaderFragmentCompatImpl
            val header = holder.childFragmentManager.fragments
                .filterIsInstance<SettingsActivity.PreferenceHeaderFragmentCompatImpl.PreferenceHeader>().first()
            // also tears the screen down only after the summary has been taken from the live
            // preference.
            return header.findPreference<Preference>("pref_about")!!.summary?.toString().also { controller.pause().stop().destroy() }
        }
        val reward = app.getString(R.string.summary_reward_video)
        val activated = app.getString(R.string.summary_activated)
        // With neither a trial nor a paid mark, the summary is something else, possibly null.
        assertFalse(aboutSummary() in listOf(reward, activated))
        set("r", System.currentTimeMillis() - 60_000L)
        assertEquals(reward, aboutSummary())
        set("r", System.currentTimeMillis() - 31 * 60_000L)
        // An expired trial falls back to the plain summary.
        assertFalse(aboutSummary() in listOf(reward, activated))
        set("p", 1L)
        assertEquals(activated, aboutSummary())
    }

    @Test
    fun rewardedVideoScreenClosesWithoutGrantingATrial() {
        val intent = Intent("jp.sysara.pandora.jotaplus.REWARDED_VIDEO")
        // The action must resolve to RewardedVideoActivity in the manifest, so anything that sends
        // it reaches this screen.
        assertEquals(RewardedVideoActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val screen = Robolectric.buildActivity(RewardedVideoActivity::class.java, intent).setup().get()
        // 1.5 s of looper time lets the screen's delayed close run.
        idleFor(1_500)
        assertTrue(screen.isFinishing)
        // r is never written (0 is the default) and reward_given stays false, so closing grants
        // nothing.
        assertEquals(0L, store.getLong("r", 0L))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("reward_given", false))
    }
}
