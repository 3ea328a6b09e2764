package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import binding.ItemBinding

/**
 * View binding of layout settings_toolbar_row (written by hand; RowAdapter looks the views up):
 * drag handle, edit button, summary and title of a toolbar-settings row.
 */
class SettingsRowBinding(
    override val root: RelativeLayout,
    val dragHandle: View,
    val editButton: ImageView,
    val summary: AppCompatTextView,
    val tooltitle: AppCompatTextView
) : ItemBinding
