/*
 * Runs the app once for a person to look at, and holds shared helpers that other Robolectric tests
 * call: installing the local file and WebDAV services, clearing static state left by an earlier
 * test, and finding and tapping side-menu rows. show() installs both services before building
 * Main, because Main may bind them during setup. It then drives the main looper and draws the
 * result. The side-menu helpers lay the list out themselves before searching it, because a
 * RecyclerView has no child rows until it is laid out.
 */
package jp.sysara.pandora.jotaplus

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric for a person: the Application from the manifest, then Main
 * (with ACTION_VIEW on the file given as -Dopen.file=PATH), renders the screen to a PNG and
 * prints the visible view tree. Not a test (surefire's default includes don't match the name):
 *   mvn -q test-compile exec:exec@run-app [-Dopen.file=/path/to/file.txt]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShowApp {
    /**
     * The output folder comes from -Dscreens.dir (default target/screens) and is created whenever
     * the class is instantiated.
     */
    private val out = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }

    /**
     * Advances the main looper's clock by [ms] and runs every task that falls due within that
     * time.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun snap(activity: Activity, name: String) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so the window must already be laid out;
        // createBitmap rejects a zero width or height.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File(out, "$name.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name: ${file.absolutePath} (${bmp.width}x${bmp.height})")
        dump(root, "  ")
    }

    private fun dump(v: View, indent: String) {
        // A view that isn't VISIBLE is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Only positive ids are looked up; an id with no resource entry throws, and runCatching
        // turns that into no name.
        val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        println("$indent${v.javaClass.simpleName}$id$text [${v.width}x${v.height}]")
        // Each level of children is indented two more spaces than its parent.
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    @Test
    fun show() {
        val path = System.getProperty("open.file", "")
        // An empty open.file gives a plain launch; otherwise the intent is ACTION_VIEW on the
        // file's absolute file: URI.
        val intent = if (path.isEmpty()) Intent(Intent.ACTION_MAIN)
            else Intent(Intent.ACTION_VIEW, Uri.fromFile(File(path).absoluteFile))
        installLocalFileService()
        // The WebDAV connector's stand-in, serving the folder given as -Dwebdav.root (logged out without one)
        installWebDavConnector(System.getProperty("webdav.root", "").ifEmpty { null })
        val main = Robolectric.buildActivity(Main::class.java, intent).setup().get()
        // Twenty rounds of 500 ms looper time plus 200 ms of real sleep: 10 s of simulated time,
        // with about 4 s of wall time for background threads to finish.
        repeat(20) { idle(); Thread.sleep(200) }
        snap(main, "main")
    }
}

/**
 * Robolectric binds no service by itself: hands FileManager the app's own local file service. Also empties
 * FileProvider's static map of roots, which would keep an earlier test's folders (one process runs several tests).
 */
fun installLocalFileService() {
    // Reads FileProvider's private static sCache by reflection and clears it.
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // Creates the service, takes its binder from onBind and registers it for that component, so a
    // later bindService to it is answered with this binder.
    shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, jp.sysara.pandora.file.JotaDirectoryAdapterService::class.java),
        Robolectric.buildService(jp.sysara.pandora.file.JotaDirectoryAdapterService::class.java).create().get().onBind(null))
}

/** Drops Material's SnackbarManager (one snackbar at a time, app-wide), which would keep an earlier test's snackbar as the current one. */
fun forgetSnackbars() =
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)

/**
 * The file selector's side menu row that shows [text], or null while it shows none. Only shown text counts: a
 * recycled row keeps the hidden text of the row it showed before.
 */
fun sideMenuRow(fs: FileSelectorActivity, text: String): androidx.recyclerview.widget.RecyclerView.ViewHolder? {
    // Takes the side menu's first child as the RecyclerView; the cast fails if it is anything
    // else.
    val list = fs.binding.sideMenu.getChildAt(0) as androidx.recyclerview.widget.RecyclerView
    // Lays the list out at 800×8000 px, exactly, so that it creates and binds views for its rows
    // before they are searched.
    list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 800, 8000)
    // A view matches when it is visible and is a TextView with exactly [text], or is a visible
    // group with such a view somewhere below it; an invisible parent hides its matching children.
    fun has(v: View): Boolean = v.visibility == View.VISIBLE &&
        (v is TextView && v.text.toString() == text || v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
    // Returns the holder of the first row in layout order that matches.
    return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { has(it) }?.let { list.getChildViewHolder(it) }
}

/** Taps a side menu row where a person would: the view that takes its clicks. */
fun tapSideMenu(fs: FileSelectorActivity, text: String) {
    // Takes the view itself if it has a click listener, else the first such view in a depth-first
    // search of its children.
    fun clickable(v: View): View? = if (v.hasOnClickListeners()) v else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { clickable(v.getChildAt(it)) } else null
    // Both !! throw when the row isn't shown or nothing in it takes clicks.
    clickable(sideMenuRow(fs, text)!!.itemView)!!.performClick()
}

/**
 * Installs the WebDAV connector's stand-in (stubs/jp/gr/aqua/jota/plus/webdav) into the Robolectric host the way
 * FileManager finds a connector: its package (with [signature], or unsigned like the host's own) and its directory
 * service, bound to serve [root].
 */
fun installWebDavConnector(root: String?, signature: android.content.pm.Signature? = null) {
    // Installs a package and a bound service that together look like the connector.
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val pkg = "jp.gr.aqua.jota.plus.webdav"
    val service = android.content.ComponentName(pkg, jp.gr.aqua.jota.plus.webdav.DirectoryService::class.java.name)
    // A null [signature] leaves signatures null, so the package is unsigned.
    shadowOf(app.packageManager).apply {
        installPackage(android.content.pm.PackageInfo().also {
            it.packageName = pkg
            it.applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = pkg }
            @Suppress("DEPRECATION")
            it.signatures = signature?.let { s -> arrayOf(s) }
        })
    }
    // FileManager binds by action and package
    val bind = Intent("jp.sysara.pandora.jota.file.directory").setPackage(pkg).putExtra("root", root)
    // The binder answers any bind whose intent matches this action, package and extra. The same
    // intent reaches the created service, so its "root" extra (null when none was given) chooses
    // the folder it serves.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
        Robolectric.buildService(jp.gr.aqua.jota.plus.webdav.DirectoryService::class.java, bind).create().get().onBind(bind))
}

/**
 * Runs ShowApp through JUnit outside Maven's test phase, prints each failure's stack trace and
 * exits with 0 only when every test passed.
 */
fun main() {
    val result = JUnitCore.runClasses(ShowApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
