/*
 * Backs the settings screens. Each instance wraps its screen's Context, which must be a
 * FragmentActivity because every dialog is built on activity. Preferences come from one lazily
 * created object. Each dialog hands its buttons to listener objects (MiscDialogClickListener with
 * a selector, ConfirmDialogClickListener, WrapWidthDialogListener) that receive this instance
 * back, so the work after a tap happens there. The file helpers copy picked documents into
 * app-private files before recording names in the preferences, and the licence checks only read
 * through static helpers in the companion.
 */
package app.backup

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import android.text.InputType
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.datastore.DispatchLambda
import app.filepicker.contract.AppChooserContractParams
import app.filepicker.contract.ContractParams
import app.license.LicenseChecker2
import app.remote.TrialBonusOne
import java.io.File
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.text.CoroutineUtils

/**
 * Settings helper of the settings screens: the default preferences, messages, dialogs, the
 * files the settings keep (font, wallpapers), and the state of the pro licence (read only;
 * the licence code writes it).
 */
class LicenseManager(val context: Context) {

    /**
     * Built on the first getPrefs call and reused after that; Kotlin's default lazy is
     * synchronized, so concurrent first calls still build it once. getPrefs casts the value, so
     * anything but SharedPreferences would throw there.
     */
    private val prefsLazy = lazy(DispatchLambda(this, 16))

    /** The settings screen this helper was made for. */
    val activity: FragmentActivity
        get() = context as FragmentActivity

    var tapCount = 0

    /** The default shared preferences. */
    fun getPrefs(): SharedPreferences = prefsLazy.value as SharedPreferences

    /**
     * A null text makes showToast take the resource branch, so resId must be a real string id.
     */
    fun showMessage(resId: Int, long: Boolean = false) {
        showToast(this, null, resId, long)
    }

    /**
     * The 0 resId is never read, because showToast uses the text whenever it isn't null.
     */
    fun showMessage(text: String) {
        showToast(this, text, 0, false)
    }

    fun isActivated(): Boolean = Companion.isActivated()

    fun isRewardActive(): Boolean = isRewardVideoActive()

    /** The keyboard promotion shows until the user hides it. */
    fun isAquaMozcPromoEnabled(): Boolean = !getPrefs().getBoolean("AQUAMOZC_PR_HIDE", false)

    /** Rebuilds the settings screen, so it shows the stored values again. */
    fun reload() {
        activity.recreate()
    }

    /** The agreement itself is the stored EULA_AGREED_COMM flag: nothing else to keep. */
    fun onEulaAgreed() {
    }

    /**
     * Shows the licence agreement. At start-up ([atStart]) an agreement already given goes
     * straight on, and declining closes the screen.
     */
    fun confirm(atStart: Boolean, callback: () -> Unit) {
        // Only at start-up does a stored agreement skip the dialog, and then the callback runs at
        // once on this thread; from the settings the dialog always shows.
        if (atStart && getPrefs().getBoolean("EULA_AGREED_COMM", false)) {
            callback()
            return
        }
        // At start-up the dialog can't be cancelled, so it ends only through a button; elsewhere
        // the null negative listener just dismisses it. The callback is handed only to the agree
        // listener.
        AlertDialog.Builder(activity)
            .setTitle(R.string.label_eula)
            .setMessage(R.string.text_eula)
            .setCancelable(!atStart)
            .setPositiveButton(R.string.label_agree, ConfirmDialogClickListener(this, callback, 0))
            .setNegativeButton(R.string.label_cancel, if (atStart) MiscDialogClickListener(this, 7) else null)
            .show()
    }

    /** Pro-key activation: asks the installed PRO-KEY app, or offers to get it. */
    fun refresh() {
        // The lookup is the install test: getApplicationInfo throws NameNotFoundException for an
        // unknown package, and that becomes false.
        val installed = try {
            context.packageManager.getApplicationInfo("jp.sysara.pandora.jota.plus.prokey", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (installed) {
            // This method does nothing with the check's outcome.
            LicenseChecker2.checkLicense(context)
        } else {
            AlertDialog.Builder(activity)
                .setTitle(R.string.label_purchase_pro)
                .setMessage(R.string.text_get_prokey)
                .setPositiveButton(R.string.label_ok, MiscDialogClickListener(this, 5))
                .setNegativeButton(R.string.label_cancel, null)
                .show()
        }
    }

    /** The keyboard app promotion: install it, or hide the promotion. */
    fun restore() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.title_aquamozc)
            .setMessage(R.string.text_aquamozc)
            .setPositiveButton(R.string.button_aquamozc_install, MiscDialogClickListener(this, 0))
            .setNeutralButton(R.string.label_dont_show_again, MiscDialogClickListener(this, 1))
            .setNegativeButton(R.string.label_cancel, null)
            .show()
    }

    /** Shows the change log; [force] shows it even after "don't show again". */
    fun setEnabled(force: Boolean) {
        // Only the stored value -1 suppresses the log; the default 0 and any other value show it.
        if (!force && getPrefs().getInt("NeedChangeLog", 0) == -1) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.label_changelog)
            .setMessage(R.string.text_changelog)
            .setPositiveButton(R.string.label_ok, null)
            .setNeutralButton(R.string.label_dont_show_again, MiscDialogClickListener(this, 4))
            .show()
    }

    /**
     * Direct intent: an empty [value] clears it; otherwise the user picks the app that
     * handles the action [value], and [IntentResultHandler] stores it.
     */
    fun selectDirectIntent(
        key: String,
        intentKey: String,
        value: String,
        launcher: ActivityResultLauncher<ContractParams>,
        callback: AppNameSelectLambda
    ): Boolean {
        // Clearing writes both keys in one edit. apply() updates the in-memory preferences at once
        // and writes the file later, so the callback already sees the cleared values.
        if (value.isEmpty()) {
            getPrefs().edit().putString(key, value).putString(intentKey, "").apply()
            callback("")
            return true
        }
        // Intent(value) uses value as the action. The result reaches IntentResultHandler cast to
        // Intent?, and this method returns before it arrives.
        CoroutineUtils.launchForResult(
            launcher,
            AppChooserContractParams(Intent(value)),
            { IntentResultHandler(this, key, value, intentKey, callback)(it as Intent?) }
        )
        // the value is stored once an app is picked
        return false
    }

    /** Asks for a width in characters of a unit character, e.g. 80 times "m". */
    fun showWidthDialog(charKey: String, widthKey: String, titleRes: Int, commentRes: Int, minValue: Int) {
        val prefs = getPrefs()
        val comment = TextView(context).apply { setText(commentRes) }
        val widthField = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // An unset width shows minValue; the number input class without the signed flag offers
            // no minus sign.
            setText(prefs.getInt(widthKey, minValue).toString())
        }
        val charField = EditText(context).apply {
            setText(prefs.getString(charKey, "m"))
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(comment)
            addView(widthField)
            addView(charField)
        }
        // The fields are read only when OK is tapped, by WrapWidthDialogListener, which also gets
        // minValue and both keys; cancel writes nothing.
        AlertDialog.Builder(activity)
            .setTitle(titleRes)
            .setView(layout)
            .setPositiveButton(
                R.string.label_ok,
                WrapWidthDialogListener(this, widthField, minValue, widthKey, charField, charKey)
            )
            .setNegativeButton(R.string.label_cancel, null)
            .show()
    }

    /** Display name of a picked document, or null. */
    private fun displayName(uri: Uri): String? = try {
        // The projection asks for one column, so index 0 is DISPLAY_NAME. use closes the cursor. A
        // null cursor, an empty one or any thrown exception all give null.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }

    /** Copies the document [uri] to the private file [name]; true when it was copied. */
    fun copyUriToFile(name: String, uri: Uri?): Boolean {
        if (uri == null) return false
        return try {
            // MODE_PRIVATE replaces any file of that name; a null input stream skips the block and
            // gives false without creating the file.
            context.contentResolver.openInputStream(uri)?.use { input ->
                context.openFileOutput(name, Context.MODE_PRIVATE).use { input.copyTo(it) }
                true
            } ?: false
        } catch (e: Exception) {
            // Every failure deletes the file of that name, whether or not this call had started
            // writing it.
            context.deleteFile(name)
            false
        }
    }

    /** Copies a picked image to the private file [name]; returns its display name. */
    fun saveImage(name: String, uri: Uri?): String? {
        if (uri == null || !copyUriToFile(name, uri)) return null
        // The name falls back to the URI's last path segment; when that is null too, the result is
        // null although the file was copied.
        return displayName(uri) ?: uri.lastPathSegment
    }

    /**
     * Keeps the image at [path] as the wallpaper file [targetName], scaled down so its longer
     * side fits the screen. False when it can't be read or written.
     */
    fun verifyImage(path: String, targetName: String): Boolean {
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        return try {
            val metrics = context.resources.displayMetrics
            val limit = maxOf(metrics.widthPixels, metrics.heightPixels).coerceAtLeast(1)
            val longer = maxOf(bitmap.width, bitmap.height)
            // Example: a 4000×3000 image on a 1080×2400 screen has limit 2400 and longer 4000, so
            // it becomes 4000·2400/4000 = 2400 by 3000·2400/4000 = 1800. Multiplying before
            // dividing keeps the integer result exact. An image within the limit is written
            // unscaled.
            val scaled = if (longer > limit) {
                Bitmap.createScaledBitmap(bitmap, bitmap.width * limit / longer, bitmap.height * limit / longer, true)
            } else {
                bitmap
            }
            // The result of compress is what this method returns; PNG is lossless, so the quality
            // 100 does not change the output.
            context.openFileOutput(targetName, Context.MODE_PRIVATE).use {
                scaled.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        } catch (e: Exception) {
            // Exceptions from scaling or writing give false; a decode failure has already returned
            // false above.
            false
        }
    }

    /** Sets one of the bundled wallpapers for both orientations. */
    fun setWallpaper(wallpaper: Wallpaper) {
        // Both orientations get the same value and name; the _NAME keys are what
        // getWallpaperSummary shows.
        val value = "res:" + wallpaper.drawableName
        getPrefs().edit()
            .putString("KEY_WALLPAPER_PORTRAIT", value)
            .putString("KEY_WALLPAPER_LANDSCAPE", value)
            .putString("KEY_WALLPAPER_PORTRAIT_NAME", wallpaper.name)
            .putString("KEY_WALLPAPER_LANDSCAPE_NAME", wallpaper.name)
            .apply()
    }

    /** What the wallpaper entry shows: the image's name, or "none". */
    fun getWallpaperSummary(landscape: Boolean): String {
        val prefs = getPrefs()
        val key = if (landscape) "KEY_WALLPAPER_LANDSCAPE" else "KEY_WALLPAPER_PORTRAIT"
        if (prefs.getString(key, "").isNullOrEmpty()) {
            return context.getString(R.string.label_no_wallpaper)
        }
        // key + "_NAME" gives the keys setWallpaper writes, e.g. KEY_WALLPAPER_LANDSCAPE_NAME; a
        // missing name shows as an empty summary.
        return prefs.getString(key + "_NAME", null) ?: ""
    }

    /**
     * Takes a picked font file as the editor font ("external_font"); returns its name, or
     * null when it isn't a font.
     */
    fun loadFont(uri: Uri): String? {
        // The file goes to temp_font first, so external_font changes only after the candidate
        // loads as a Typeface.
        if (!copyUriToFile("temp_font", uri)) return null
        val temp = File(context.filesDir, "temp_font")
        val valid = try {
            // A throw counts as not a font, as does a null result.
            Typeface.createFromFile(temp) != null
        } catch (e: Exception) {
            false
        }
        // A rejected font or a failed rename deletes temp_font and leaves the FONT preference
        // unchanged.
        if (!valid || !temp.renameTo(File(context.filesDir, "external_font"))) {
            temp.delete()
            return null
        }
        val name = displayName(uri) ?: uri.lastPathSegment ?: ""
        getPrefs().edit().putString("FONT", "external_font").putString("EXTERNAL_FONTNAME", name).apply()
        return name
    }

    /**
     * shortcutKeys relies on KEYCODE_A to KEYCODE_Z being consecutive. KEYCODE_C is two past
     * KEYCODE_A, so its label is 'A' + 2, "Ctrl+C". defaultShortcuts covers ten of the 26 letters.
     * Both licence tests short-circuit on a null static field, returning false without calling
     * TrialBonusOne.
     */
    companion object {
        /** Ctrl+letter shortcuts: key code, and the label the shortcut screen shows. */
        val shortcutKeys: List<Pair<Int, String>> =
            (KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z).map { it to "Ctrl+" + ('A' + (it - KeyEvent.KEYCODE_A)) }

        /** Functions (SettingsTitleResolver ids) of the keys nobody has assigned yet. */
        val defaultShortcuts: Map<Int, String> = mapOf(
            KeyEvent.KEYCODE_A to "SELECT_ALL:",
            KeyEvent.KEYCODE_Z to "UNDO:",
            KeyEvent.KEYCODE_Y to "REDO:",
            KeyEvent.KEYCODE_C to "COPY:",
            KeyEvent.KEYCODE_X to "CUT:",
            KeyEvent.KEYCODE_V to "PASTE:",
            KeyEvent.KEYCODE_S to "SAVE:",
            KeyEvent.KEYCODE_F to "SEARCH:",
            KeyEvent.KEYCODE_O to "OPEN:",
            KeyEvent.KEYCODE_N to "NEWFILE:",
        )

        /** Pro is on once a licence time is stored under "p" (TrialBonusOne's purchase test). */
        fun isActivated(): Boolean = JotaTextEditor.sPrefObufuscator != null &&
            TrialBonusOne.addPremiumBonus(JotaTextEditor.sContext, 0L) == 1L

        /** The rewarded trial runs: less than 30 minutes since the time under "r" (TrialBonusOne's trial test). */
        fun isRewardVideoActive(): Boolean = JotaTextEditor.sPrefObufuscator != null &&
            TrialBonusOne.addTrialBonus(JotaTextEditor.sContext, 0L) == 1L

        fun showToast(owner: LicenseManager, text: String?, resId: Int, long: Boolean) {
            // A non-null text always wins, and resId is used only when text is null.
            val duration = if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            if (text != null) {
                Toast.makeText(owner.context, text, duration).show()
            } else {
                Toast.makeText(owner.context, resId, duration).show()
            }
        }
    }
}
