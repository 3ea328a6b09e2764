/*
 * Routes drawer and side-menu actions of a FileSelectorActivity by action code. param carries an
 * index or sub-choice, and extra carries a toggle value. Codes 2 to 4 open, add and remove
 * bookmarks, and each bookmark change is saved and the drawer list rebuilt. Code 5 switches to a
 * connector's root or starts its login, and code 6 opens the connector dialog or another side-menu
 * item. Code 7 applies a listing filter and stores it in the activity's preferences. Unknown codes
 * and indexes at or past the end of a list do nothing.
 */
package app.editor

import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.jotaplus.JotaTextEditor

class FileSelectorActions(val targetActivity: FileSelectorActivity):ActionCallback{
    override fun handleAction(
        action: Int,
        param: Int,
        extra: Any?
    ) {

        when (action) {
            2-> {
                if(param<targetActivity.bookmarks.size) {
                    val s = targetActivity.bookmarks[param]
                    // Entries are cast to String, so the bookmark list must hold only paths.
                    targetActivity.changeDirectory(s as String)
                    targetActivity.refreshList()
                    targetActivity.closeDrawer()
                }
            }
            3-> {
                // The current path is added only when it is not already present, so this route
                // never creates duplicate bookmarks.
                if(!targetActivity.bookmarks.contains(targetActivity.currentPath)) {
                    targetActivity.bookmarks.add(targetActivity.currentPath)
                    FileSelectorActivity.saveBookmarks(targetActivity)
                    targetActivity.updateBookmarks()
                }
            }
            4-> {
                if(param<targetActivity.bookmarks.size) {
                    // The list is changed first, then saved, then the view is rebuilt from it, so
                    // the drawer shows what was stored.
                    targetActivity.bookmarks.removeAt(param)
                    FileSelectorActivity.saveBookmarks(targetActivity)
                    targetActivity.updateBookmarks()
                }
            }
            5-> {
                if(param<targetActivity.connectors.size) {
                    // A logged-in connector switches the listing to the root path for its prefix.
                    // Otherwise the login activity is started for that prefix and the current
                    // listing is left as it is.
                    if (targetActivity.connectors[param].loggedIn) {
                        val btnConnectors = targetActivity.storageNameView
                        btnConnectors?.text = targetActivity.connectors[param].displayName
                        val fileManager = targetActivity.fileManager
                        val proto = targetActivity.connectors[param].prefix
                        val rootpath = fileManager.getRootPath(proto)
                        targetActivity.changeDirectory(rootpath)
                        targetActivity.refreshList()
                    } else {
                        val fileManager = targetActivity.fileManager
                        val cs = targetActivity.connectors[param].prefix
                        fileManager.startLoginActivity(targetActivity, cs, true)
                    }
                    // The drawer closes in both branches.
                    targetActivity.closeDrawer()
                }
            }
            6-> {
                when(param){
                    0 -> {
                        targetActivity.closeDrawer()
                        // outf is true only when key "p" is absent or holds Long.MAX_VALUE, which
                        // is also its default.
                        val outf = java.lang.Long.MAX_VALUE == JotaTextEditor.sPrefObufuscator!!.getLong("p", java.lang.Long.MAX_VALUE)
                        val logtime = JotaTextEditor.sPrefObufuscator!!.getLong("r",0)
                        val time = System.currentTimeMillis()
                        var nopurchase = false
                        if(outf){
                            // When outf is set, nopurchase becomes true if the stored time "r" is
                            // not in the past or is at least 30 minutes (1,800,000 ms) old. For
                            // example, r = 0 gives nopurchase.
                            if(time <= logtime || logtime+30*60*1000 <= time){
                                nopurchase = true
                            }
                        }
                        // c starts at connectorCount and gains one unless nopurchase is set. The
                        // flag passed to AdapterDialogListener therefore equals !nopurchase.
                        val count = FileSelectorActivity.connectorCount
                        var c = count
                        if(!nopurchase) {
                            c++
                        }
                        val arraylist = targetActivity.connectors
                        val adapter = FileEnumerateAdapter(
                            targetActivity,
                            R.layout.adapter_list_row,
                            R.id.txtMain,
                            arraylist
                        )
                        val dialog = AlertDialog.Builder(
                            targetActivity
                        )
                        dialog.setTitle(R.string.label_sidemenu_connectors)
                        dialog.setAdapter(adapter, AdapterDialogListener(targetActivity, c == count + 1))
                        dialog.show()
                    }
                    1 -> {
                        // Sub-choices 1 to 3 map to side-menu items 0 to 2.
                        FileSelectorActivity.openSideMenuItem(targetActivity, 0)
                    }
                    2 -> {
                        FileSelectorActivity.openSideMenuItem(targetActivity, 1)
                    }
                    3 -> {
                        FileSelectorActivity.openSideMenuItem(targetActivity, 2)
                    }
                }
            }
            7-> {
                // extra must be a Boolean here, or the cast throws.
                val value = extra as Boolean
                when(param){
                    0 -> {
                        targetActivity.showBackup = value
                        // Each toggle sets the field, reapplies the adapter's filter, then stores
                        // the same value under its own key through apply(), which writes
                        // asynchronously.
                        targetActivity.recyclerAdapter.applyFilter()
                        targetActivity.preferences.edit().putBoolean("backup",
                            targetActivity.showBackup).apply()
                    }
                    1 -> {
                        targetActivity.showHidden = value
                        targetActivity.recyclerAdapter.applyFilter()
                        targetActivity.preferences.edit().putBoolean("hidden",
                            targetActivity.showHidden).apply()
                    }
                    2 -> {
                        targetActivity.textOnly = value
                        targetActivity.recyclerAdapter.applyFilter()
                        targetActivity.preferences.edit().putBoolean("onlytext",
                            targetActivity.textOnly).apply()
                    }
                }
            }
        }
    }

}
