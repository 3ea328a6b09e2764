/*
 * Runs one of several editor-related actions, picked by the id given at construction, when
 * invoked. Some ids act on the owning EditorFragment and return Unit. Others build and return an
 * object around the fragment's activity or app context, or return the activity itself. Callers
 * must know which id they passed to interpret the result. Any id outside 0 to 11 falls to the last
 * branch and yields a ReviewPrompter.
 */
package app.editor

import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import app.backup.LicenseManager
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.EditText
import config.AppFlags

class EditorActionLambda(private val owner: EditorFragment, private val id: Int) : Function0<Any?> {
  override fun invoke(): Any? =
    when(id) {
      0 -> {
        if(AppFlags.focusWorkaround) {
          val mEditor = owner.editor
          mEditor.clearFocus()
        }
        Unit
      }
      1 -> {
        val a = owner.activity
        ClipboardHistory(a)
      }
      2 -> owner.activity
      3 -> {
        // Rebuilds the dynamic shortcut set from the recent files. When shortcuts are unsupported,
        // maxCount stays 0, so the loop never runs and the manager is never touched.
        val files = owner.recentFiles.getRecentFiles().requireNoNulls()
        val context = owner.activity
        var shortCutManager: ShortcutManager? = null
        val listShortcut = mutableListOf<ShortcutInfo>()
        var i=0

        var maxCount = 0
        if (AppFlags.supportsShortcuts) {
          shortCutManager = context.getSystemService(ShortcutManager::class.java)
          maxCount = shortCutManager!!.maxShortcutCountPerActivity
        }
        listShortcut.clear()
        var numberAdd = 0
        // numberAdd counts every file with a non-empty display name, even if building its shortcut
        // throws. With maxCount 4, the files "a", "", "b", "c", "d", "e" stop after "d".
        while (i < files.size && numberAdd < maxCount) {
          val file = files[i]
          val displayName = owner.fileUtil.getDisplayName(file)
          if (displayName.isNotEmpty()) {
            var data = file
            if (AppFlags.supportsShortcuts && listShortcut.size < maxCount) {
              val intent0 = Intent("jp.sysara.pandora.jota.OPEN").apply {
                if (data!!.startsWith("content:")) {
                  setDataAndType(Uri.parse(data), "text/plain")
                } else {
                  data = data!!.replace(":", "%3a")
                  setDataAndType(Uri.parse("jotafile://$data"), "text/plain")
                }
                setPackage(context!!.packageName)
              }
              try {
                val builder = ShortcutInfo.Builder(context, data!!)

                val shortcutInfo = builder
                  .setShortLabel(displayName!!)
                  .setLongLabel(displayName)
                  .setIcon(Icon.createWithResource(context, R.mipmap.icon_note))
                  .setIntent(intent0)
                  .build()

                listShortcut.add(shortcutInfo)
              } catch (e: Exception) {
              }
            }

            ++numberAdd
          }
          i++
        }
        if (AppFlags.supportsShortcuts) {
          // setDynamicShortcuts replaces the whole dynamic set, so shortcuts for files no longer
          // listed disappear.
          shortCutManager!!.setDynamicShortcuts(listShortcut)
        }
        Unit
      }
      4 -> {
        val a = owner.activity
        FileManager(a)
      }
      5 -> {
        val a = owner.activity
        EditText(a, null)
      }
      6 -> {
        owner.checkPermissions()
        Unit
      }
      7 -> {
        // Drop every stored entry whose key starts with "gdrivev2"
        val recentFiles = owner.recentFiles
        // Keys are collected before editing, then removed through a single editor. commit writes
        // synchronously, so the removal is stored before this returns.
        val keys = recentFiles.prefs.all.keys.filter { it.startsWith("gdrivev2") }
        val editor = recentFiles.prefs.edit()
        for (key in keys) {
          editor.remove(key)
        }
        editor.commit()
        Unit
      }
      8 -> {
        val a = owner.activity
        val clearFocus = owner.onDialogShown
        val requestFocus = owner.onHistoryChanged
        val createAppShortcut = owner.onSettingsChanged
        // The three owner callbacks are passed in order under these local names.
        RecentFiles(a, clearFocus, requestFocus, createAppShortcut)
      }
      9 -> {
        if (AppFlags.focusWorkaround) {
          owner.editor.requestFocus()
        }
        Unit
      }
      10 -> {
        val a = owner.activity
        // Starts the activity's launcher with the input it holds.
        a.launcher.launch(a.launchInput)
        Unit
      }
      11 -> {
        LicenseManager(owner.appContext)
      }
      else -> {
        ReviewPrompter(owner.activity)
      }
    }
}
