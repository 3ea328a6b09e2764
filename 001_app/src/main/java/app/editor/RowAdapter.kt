/*
 * Feeds a RecyclerView from the list kept by DataSetAdapter, in one of three fixed modes chosen by
 * the constructor: file selector rows (RowItem), phrase list rows (PhraseItem) or settings toolbar
 * rows (String keys). onCreateViewHolder builds a SettingsRowBinding by hand for the settings mode
 * and a PhraseRowBinding otherwise, each wrapped in a DraggableViewHolder. onBindViewHolder passes
 * every row to bindRowItem, which casts the element for the mode and sets text, icons, visibility,
 * view ids and listeners from the item's type code. Because holders are recycled, most type
 * branches rewrite the visibility, ids and listeners that another type may have changed.
 */
package app.editor

import android.os.Build
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.contract.DataSetAdapter
import app.filepicker.contract.DraggableViewHolder
import app.storage.StorageManager2
import app.ui.listeners.ChipCheckedListener
import app.databinding.PhraseRowBinding
import app.databinding.SettingsRowBinding
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorMenuView
import jp.sysara.pandora.jotaplus.PhraseListView
import jp.sysara.pandora.jotaplus.SettingsToolbarActivity

class RowAdapter : DataSetAdapter {

    /**
     * Mode codes stored in the viewType property; they are not the per-position view types that
     * RecyclerView passes to onCreateViewHolder.
     */
    companion object {
        const val VIEWTYPE_FILESELECTOR = 0
        const val VIEWTYPE_TOOLBAR = 1
        const val VIEWTYPE_SETTINGS_TOOLBAR = 2
    }

    /**
     * Holds whatever object the constructor received; within this class only the settings-toolbar
     * branch casts it back, to SettingsToolbarActivity, to read labels and strings.
     */
    val host: KeyEvent.Callback
    /**
     * Set once per instance by the constructor to 0, 1 or 2, so every row of one adapter uses the
     * same layout, binding and item class.
     */
    val viewType: Int

    /**
     * File-selector mode: dataSet elements must be RowItem.
     */
    constructor(
            filePickerView: FileSelectorMenuView,
            dataSet: ArrayList<*>
    ) : super(dataSet) {
        this.host = filePickerView
        this.viewType = VIEWTYPE_FILESELECTOR
    }

    /**
     * Phrase-list mode: dataSet elements must be PhraseItem.
     */
    constructor(
            activity: PhraseListView,
            dataSet: ArrayList<*>
    ) : super(dataSet) {
        this.host = activity
        this.viewType = VIEWTYPE_TOOLBAR
    }
    /**
     * Settings-toolbar mode: dataSet elements must be String keys.
     */
    constructor(
        activity: SettingsToolbarActivity,
        dataSet: ArrayList<*>
    ) : super(dataSet) {
        this.host = activity
        this.viewType = VIEWTYPE_SETTINGS_TOOLBAR
    }



    /**
     * The viewType argument is ignored; the adapter's own mode picks the layout, so every holder
     * one adapter creates is of the same kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            VIEWTYPE_SETTINGS_TOOLBAR -> {
                // Inflated without attaching, since RecyclerView adds item views itself; parent
                // only supplies the layout parameters.
                val rowView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.settings_toolbar_row, parent, false)
                // Each child view is looked up in turn; the first missing one is reported by its id.
                var missingId = R.id.drag_handle
                val dragHandle = rowView.findViewById<View>(R.id.drag_handle)
                if (dragHandle != null) {
                    missingId = R.id.edit_button
                    val editButton = rowView.findViewById<View>(
                        R.id.edit_button) as ImageView?
                    if (editButton != null) {
                        missingId = R.id.summary
                        val summary = rowView.findViewById<View>(
                            R.id.summary) as AppCompatTextView?
                        if (summary != null) {
                            missingId = R.id.tooltitle
                            val toolTitle = rowView.findViewById<View>(
                                R.id.tooltitle) as AppCompatTextView?
                            if (toolTitle != null) {
                                // The layout root must be a RelativeLayout, otherwise this cast
                                // throws ClassCastException.
                                val binding = SettingsRowBinding(
                                    rowView as RelativeLayout, dragHandle, editButton, summary, toolTitle
                                )
                                // Settings rows pass true for both holder flags; rows from
                                // createRowHolder pass false for both.
                                return DraggableViewHolder(binding, true, true)
                            }
                        }
                    }
                }
                // Reached only when one lookup returned null; getResourceName turns missingId into
                // its resource name for the message.
                throw NullPointerException(
                    "Missing required view with ID: " + rowView.resources.getResourceName(missingId)
                )
            }
            else -> createRowHolder(parent)
        }
    }
    /**
     * Every mode goes through bindRowItem, which switches on viewType again; the cast holds
     * because both creation paths return a DraggableViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            VIEWTYPE_FILESELECTOR -> bindRowItem(holder as DraggableViewHolder, position)
            VIEWTYPE_TOOLBAR -> bindRowItem(holder as DraggableViewHolder, position)
            VIEWTYPE_SETTINGS_TOOLBAR -> bindRowItem(holder as DraggableViewHolder, position)
        }
    }

    /**
     * Every mode counts the whole dataSet; the else branch is never reached because viewType is
     * only ever 0, 1 or 2.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            VIEWTYPE_FILESELECTOR -> dataSet.count()
            VIEWTYPE_TOOLBAR -> dataSet.count()
            VIEWTYPE_SETTINGS_TOOLBAR -> dataSet.count()
            else -> 0
        }
    }

    /**
     * Modes 0 and 1 share the phrase row layout; any other mode leaves binding null and binding!!
     * throws, which onCreateViewHolder avoids by handling mode 2 itself.
     */
    private fun createRowHolder(parent: ViewGroup): DraggableViewHolder {

        val binding = when (viewType) {
            VIEWTYPE_FILESELECTOR ->
                PhraseRowBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                )
            VIEWTYPE_TOOLBAR ->
                PhraseRowBinding.inflate(
                        LayoutInflater.from(parent.context), parent
                )

            else -> null
        }
        return DraggableViewHolder(binding!!, false, false)
    }

    /**
     * Casts the element at position to the mode's item class and fills the holder; an element of
     * the wrong class throws ClassCastException.
     */
    private fun bindRowItem(viewHolder: DraggableViewHolder, position: Int) {
        when (viewType) {
            VIEWTYPE_SETTINGS_TOOLBAR -> {
                val itemKey = dataSet[position] as String
                val binding = viewHolder.binding as SettingsRowBinding
                val context = host as SettingsToolbarActivity
                // The visible title comes from StorageManager2 by key, not from the resource
                // string.
                val label = StorageManager2.getToolbarLabel(context, itemKey)
                binding.tooltitle.text = label
                val resId = SettingsTitleResolver.getStringResId(itemKey)
                // When getStringResId gives -1, summary and the edit button's listener are left
                // untouched.
                if (resId != -1) {
                    val title = context.getString(resId)
                    // Summary is blanked when the title already contains the label, e.g. label
                    // "Undo" with title "Undo last edit" gives an empty summary while title "Redo"
                    // is kept; an empty label is contained in any title, so it always blanks the
                    // summary.
                    binding.summary.text = if (title.contains(label)) "" else title
                    // The listener gets the adapter, key, bound position and code 2;
                    // TextRowAdapter uses codes 0 and 1 for its own rows.
                    binding.editButton.setOnClickListener(IndexedClickListener(this, itemKey, position, 2))
                }
            }
            VIEWTYPE_FILESELECTOR -> {
                val binding = viewHolder.binding as PhraseRowBinding
                val filePickerRowData = dataSet[position] as RowItem

                // File rows pass 5 to RowClickListener and 0 to LongClickDispatcher; phrase rows
                // pass 6 and 1.
                binding.clickArea.setOnClickListener(
                    RowClickListener(filePickerRowData, 5)
                )
                binding.clickArea.setOnLongClickListener(LongClickDispatcher(filePickerRowData, 0))

                // Only type 2 rows can be swiped; types 1 and 8, the two that show no macroText,
                // get a disabled row layout.
                viewHolder.swipable = (filePickerRowData.type == 2)
                binding.rowLayout.isEnabled = !((filePickerRowData.type == 1) ||
                        (filePickerRowData.type == 8))

                when (filePickerRowData.type) {
                    // Type 1 wraps the label in <i> and parses it as HTML so it renders italic;
                    // API 24 and up use the flags overload, older versions the single-argument
                    // one.
                    1 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            binding.freeText.text = Html.fromHtml("<i>" + filePickerRowData.label + "</i>", Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            binding.freeText.text = Html.fromHtml("<i>" + filePickerRowData.label + "</i>")
                        }
                        binding.freeTextFrame.visibility = View.VISIBLE

                        binding.macroText.visibility = View.GONE
                        // The id is rewritten even while hidden because a recycled holder may
                        // still carry sidemenu_connector from a type 6 row.
                        binding.macroText.id = R.id.content
                        binding.checkBox.visibility = View.GONE
                        // Cleared because the hidden checkbox may still hold a ChipCheckedListener
                        // from a recycled type 7 row.
                        binding.checkBox.setOnCheckedChangeListener(null)
                    }
                    // Types 2, 3 and 5 show the label with icon as the left drawable; icon is a
                    // drawable resource id, and 0 draws none.
                    2,
                    3,
                    5->{
                        binding.macroText.text = filePickerRowData.label
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                                filePickerRowData.icon,
                                0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE
                        binding.macroText.id = R.id.content
                        binding.freeTextFrame.visibility = View.GONE
                        binding.checkBox.visibility = View.GONE
                        binding.checkBox.setOnCheckedChangeListener(null)
                    }
                    6 -> {
                        binding.macroText.text = filePickerRowData.label
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                                filePickerRowData.icon,
                                0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE

                        // Type 6 is drawn like 2, 3 and 5, except that itemId 0 gives macroText
                        // the id sidemenu_connector instead of content.
                        if (filePickerRowData.itemId == 0) {
                            binding.macroText.id = R.id.sidemenu_connector
                        } else {
                            binding.macroText.id = R.id.content
                        }
                        binding.freeTextFrame.visibility = View.GONE
                        binding.checkBox.visibility = View.GONE
                        binding.checkBox.setOnCheckedChangeListener(null)
                    }
                    // Type 8 writes no label or icon; freeTextFrame is INVISIBLE, not GONE, so it
                    // still takes up its space while everything in it is hidden.
                    8 -> {
                        binding.macroText.visibility = View.GONE
                        binding.freeTextFrame.visibility = View.INVISIBLE
                        binding.checkBox.visibility = View.GONE
                        binding.checkBox.setOnCheckedChangeListener(null)
                    }
                    // Type 7 shows a checkbox labelled with the item; the drawable is set on
                    // macroText even though macroText is hidden.
                    7 -> {
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                                filePickerRowData.icon,
                                0, 0, 0
                        )
                        binding.macroText.visibility = View.GONE
                        binding.macroText.id = R.id.content
                        binding.freeTextFrame.visibility = View.GONE
                        binding.checkBox.visibility = View.VISIBLE
                        binding.checkBox.text = filePickerRowData.label
                        // Detaching first keeps the isChecked write below from firing whatever
                        // listener the recycled checkbox still has; the new ChipCheckedListener is
                        // attached only after the state is set.
                        binding.checkBox.setOnCheckedChangeListener(null)
                        binding.checkBox.isChecked = filePickerRowData.checked
                        binding.checkBox.setOnCheckedChangeListener(
                                ChipCheckedListener(
                                        filePickerRowData,
                                        1
                                )
                        )
                    }
                }
            }
            VIEWTYPE_TOOLBAR -> {
                val binding = viewHolder.binding as PhraseRowBinding
                // Phrase rows switch on categoryType, and categoryId serves as the left drawable
                // resource.
                val filePickerRowData = dataSet[position] as PhraseItem

                binding.clickArea.setOnClickListener(
                    RowClickListener(filePickerRowData, 6)
                )
                binding.clickArea.setOnLongClickListener(LongClickDispatcher(filePickerRowData, 1))

                // Types 2 and 3 can be swiped; types 1 and 6, which show no macroText, disable the
                // row layout.
                viewHolder.swipable = (filePickerRowData.categoryType == 3 ||
                        filePickerRowData.categoryType == 2)
                binding.rowLayout.isEnabled = !((filePickerRowData.categoryType == 1) ||
                        (filePickerRowData.categoryType == 6))

                // Phrase rows never show the checkbox, so it is hidden once before the type
                // switch.
                binding.checkBox.visibility = View.GONE
                when (filePickerRowData.categoryType) {
                    // Types 0, 3, 4 and 5 pass -1 to setMacroIdx and set the text directly; only
                    // type 2 passes the item's extra instead.
                    0->{
                        binding.macroText.setMacroIdx(-1)
                        binding.macroText.text = filePickerRowData.text
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                                filePickerRowData.categoryId,
                                0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE

                        binding.freeTextFrame.visibility = View.GONE
                    }
                    // Type 2 writes no text itself; macroText receives extra through setMacroIdx.
                    2 -> {
                        binding.macroText.setMacroIdx(filePickerRowData.extra)
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                                filePickerRowData.categoryId,
                                0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE

                        binding.freeTextFrame.visibility = View.GONE
                    }
                    // Type 1 renders the text italic through HTML, the same way file rows of type
                    // 1 do.
                    1 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            binding.freeText.text = Html.fromHtml("<i>" + filePickerRowData.text + "</i>",Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            binding.freeText.text = Html.fromHtml("<i>" + filePickerRowData.text + "</i>")
                        }

                        binding.freeTextFrame.visibility = View.VISIBLE

                        binding.macroText.visibility = View.GONE
                    }
                    3 -> {
                        binding.macroText.setMacroIdx(-1)
                        // Type 3 differs from types 0, 4 and 5 only in passing the text through
                        // StorageManager2.shortenText.
                        binding.macroText.text = StorageManager2.shortenText(filePickerRowData.text)
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                            filePickerRowData.categoryId,
                            0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE

                        binding.freeTextFrame.visibility = View.GONE
                    }
                    4 -> {
                        binding.macroText.setMacroIdx(-1)
                        binding.macroText.text = filePickerRowData.text
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                            filePickerRowData.categoryId,
                            0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE

                        binding.freeTextFrame.visibility = View.GONE
                    }
                    5 -> {
                        binding.macroText.setMacroIdx(-1)
                        binding.macroText.text = filePickerRowData.text
                        binding.macroText.setCompoundDrawablesWithIntrinsicBounds(
                            filePickerRowData.categoryId,
                            0, 0, 0
                        )
                        binding.macroText.visibility = View.VISIBLE

                        binding.freeTextFrame.visibility = View.GONE
                    }
                    // Type 6 hides macroText and keeps freeTextFrame's space as INVISIBLE, like
                    // file type 8.
                    6 -> {
                        binding.macroText.visibility = View.GONE
                        binding.freeTextFrame.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
