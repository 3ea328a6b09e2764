/*
 * Lists the activities that can handle a given intent and returns the chosen one. onCreate queries
 * the package manager once and fills apps and items in the same order, so a row's position indexes
 * both lists. onItemClick turns that position into an explicit intent and finishes.
 */
package jp.sysara.pandora.jotaplus

import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import app.editor.ItemInfo
import app.editor.PickAdapter

/**
 * The screen that picks an app to handle the intent in EXTRA_INTENT (PickerContract mode 1): one
 * PickAdapter row per app that takes it (its icon fitted by DrawableFitter, its name). The tapped app
 * comes back as RESULT_OK with the intent aimed at it and its name in extra
 * jota_text_editor_extra_appname.
 */
class ActivityPicker : JotaActivity(), AdapterView.OnItemClickListener {
    /**
     * Stays an empty intent when the caller passes no EXTRA_INTENT.
     */
    private var target = Intent()
    /**
     * apps and items are parallel lists: entry i of one describes entry i of the other.
     */
    private val apps = ArrayList<ResolveInfo>()
    private val items = ArrayList<ItemInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        target = intent.getParcelableExtra(Intent.EXTRA_INTENT) ?: target
        apps.addAll(packageManager.queryIntentActivities(target, 0))
        for (app in apps) {
            val item = ItemInfo()
            item.title = app.loadLabel(packageManager)
            item.icon = item.getResizer(this).fitDrawable(app.loadIcon(packageManager))
            items.add(item)
        }
        val list = ListView(this)
        list.adapter = PickAdapter(this, items)
        list.onItemClickListener = this
        setContentView(list)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val info = apps[position].activityInfo
        // Copies target and aims it at the tapped activity; for the third row that is the package
        // and class of apps[2]. The row's label goes along as a plain string.
        val result = Intent(target).setClassName(info.packageName, info.name)
            .putExtra("jota_text_editor_extra_appname", items[position].title.toString())
        setResult(RESULT_OK, result)
        finish()
    }
}
