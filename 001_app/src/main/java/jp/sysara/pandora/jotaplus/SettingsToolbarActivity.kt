package jp.sysara.pandora.jotaplus

import android.content.SharedPreferences
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.SettingsTitleResolver
import app.storage.StorageManager2

/**
 * The toolbar-buttons settings screen: the functions on the editor toolbar, in order, kept under
 * TOOLBAR_000.. in the default preferences. For now a plain list with the members its listeners
 * use; adding, moving and labelling buttons come with its own issue.
 */
class SettingsToolbarActivity : JotaActivity() {
    val mSp: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    /** The toolbar's function ids, in order. */
    val mItems = ArrayList<String>()
    /** Every function id a button can have. */
    val mFunctions: List<String> by lazy { SettingsTitleResolver.listFunctionNames() }
    lateinit var mAdapter: RecyclerView.Adapter<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mItems.addAll(StorageManager2.getToolbarItems(this))
        mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = StorageManager2.getToolbarLabel(this@SettingsToolbarActivity, mItems[position])
            }
            override fun getItemCount() = mItems.size
        }
        setContentView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        })
    }

    /** Shows the current buttons again. */
    fun refreshButtons() {
        mAdapter.notifyDataSetChanged()
    }

    /** Reads the buttons from the preferences again. */
    fun refresh() {
        mItems.clear()
        mItems.addAll(StorageManager2.getToolbarItems(this))
        refreshButtons()
    }

    /** Stores the buttons in order; "NONE:" ends the list. */
    fun savePreferences() {
        val editor = mSp.edit()
        for (i in 0..49) {
            editor.putString(String.format("TOOLBAR_%03d", i), if (i < mItems.size) mItems[i] else "NONE:")
        }
        editor.apply()
    }
}
