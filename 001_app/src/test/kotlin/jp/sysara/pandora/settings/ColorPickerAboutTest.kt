/*
 * Drives ColorPickerActivity and AboutActivity under Robolectric and checks what each one returns
 * or starts. The picker is built from an intent that carries three starting colours and a theme.
 * The helpers either tap a list row through the adapter's own row view, or open the last row's hex
 * dialog, type into its EditText and press OK. The main looper is idled after every tap, so posted
 * work and dialogs have settled before the next assertion. The About test reads the URL the
 * WebView loaded and asks its WebViewClient which URLs it takes over.
 */
package jp.sysara.pandora.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.editor.ColorName
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.AboutActivity
import jp.sysara.pandora.jotaplus.ColorPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ColorPickerAboutTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper, so work posted by a click has happened before the
     * next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The colours travel as ARGB ints: a literal such as 0xFF000000 is a Long in Kotlin and needs
     * toInt(), while 0x6633B5E5 already fits in an Int.
     */
    private fun picker() = Robolectric.buildActivity(ColorPickerActivity::class.java,
        Intent(app, ColorPickerActivity::class.java).putExtra("EXTRA_CHARACTER", 0xFF000000.toInt())
            .putExtra("EXTRA_SELECTION", 0x6633B5E5).putExtra("EXTRA_UNDERLINE", 0xFF808080.toInt())
            .putExtra("EXTRA_THEME", R.drawable.background_light)).setup().get()

    /** Taps the list row at [index] (the adapter's own row view and listener). */
    private fun ColorPickerActivity.pick(index: Int): ColorName {
        val list = findViewById<ListView>(R.id.color_list)
        // getView builds a fresh row for the position, and performClick runs whatever listener the
        // adapter attached to it, so no scrolling or layout pass is needed.
        list.adapter.getView(index, null, list).performClick()
        idle()
        // The row's item is returned so the caller can compare the colour it carries with what the
        // picker hands back.
        return list.adapter.getItem(index) as ColorName
    }

    private fun typeHex(picker: ColorPickerActivity, text: String) {
        // The hex entry is the list's last row; tapping it opens an AlertDialog, which
        // ShadowDialog then reports as the latest dialog.
        picker.pick(picker.findViewById<ListView>(R.id.color_list).adapter.count - 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        findEdit(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Searches depth-first and returns the first EditText in child order, or null when the tree
     * holds none, so the dialog's field is found without knowing its id.
     */
    private fun findEdit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }

    @Test
    fun colourPicker_listPickAndHexEntrySetTheChosenColour_okReturnsThem_cancelReturnsNone() {
        val picker = picker()
        // With the underline target selected, the row picked next sets only the underline colour,
        // which the OK result confirms later.
        picker.findViewById<RadioButton>(R.id.color_target_underline).performClick()
        val blue = picker.pick(8)
        picker.findViewById<RadioButton>(R.id.color_target_text).performClick()
        // The six hex digits come back with full alpha added: "12AB34" becomes 0xFF12AB34 on the
        // preview.
        typeHex(picker, "12AB34")
        assertEquals(0xFF12AB34.toInt(), picker.findViewById<TextView>(R.id.color_preview).currentTextColor)
        // Nothing typed: the hint, and the colour stays.
        typeHex(picker, "")
        // Only the toast is checked here; the OK result below still carries 0xFF12AB34, so the
        // empty entry changed nothing.
        assertEquals(app.getString(R.string.color_picker_hint), ShadowToast.getTextOfLatestToast())
        picker.findViewById<Button>(R.id.color_ok).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(0xFF12AB34.toInt(), result.getIntExtra("EXTRA_CHARACTER", 0))
        // The selection colour was never touched, so it is returned exactly as it was passed in.
        assertEquals(0x6633B5E5, result.getIntExtra("EXTRA_SELECTION", 0))
        assertEquals(blue.color, result.getIntExtra("EXTRA_UNDERLINE", 0))

        // A second, fresh picker: a pick followed by Cancel finishes the activity with
        // RESULT_CANCELED.
        val cancelled = picker()
        cancelled.pick(3)
        cancelled.findViewById<Button>(R.id.color_cancel).performClick()
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
    }

    @Test
    fun aboutScreenShowsItsPage_webLinksOpenInTheBrowser() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val web = shadowOf(about.webView)
        assertEquals("file:///android_asset/about.html", web.lastLoadedUrl)
        // The bundled page must hold at least one https link, or the override checks below would
        // test links that the page doesn't have.
        assertTrue(app.assets.open("about.html").bufferedReader().readText().contains("href=\"https://"))
        val client = web.webViewClient
        // True means the client handled the URL itself, by starting an ACTION_VIEW intent for it
        // instead of loading it in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(about.webView, "https://www.publisher.example/privacy/"))
        val browser = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://www.publisher.example/privacy/"), browser.data)
        // The asset page itself stays in the WebView: the client returns false and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(about.webView, "file:///android_asset/about.html"))
        assertNull(shadowOf(about).nextStartedActivity)
    }
}
