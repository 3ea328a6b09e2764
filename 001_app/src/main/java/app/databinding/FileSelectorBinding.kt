/*
 * Inflates file_selector once and keeps typed references to its twelve views, including the root
 * itself as the drawer. The constructor takes them in a fixed order, which inflate must follow.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SearchView
import android.widget.Spinner
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorMenuView

/**
 * View binding of layout file_selector (written by hand): the side menu drawer, the path line,
 * the name filter, the file list and the bottom bar (file name, charset, OK, cancel).
 */
class FileSelectorBinding(
    val root: View,
    val okButton: Button,
    val editFilename: EditText,
    val spinnerCharset: Spinner,
    val drawer: DrawerLayout,
    val sideMenu: FileSelectorMenuView,
    val menuButton: Button,
    val txtPath: TextView,
    val searchView: SearchView,
    val recyclerView: RecyclerView,
    val cancelButton: Button,
    /** The bottom bar, above which messages appear. */
    val anchorView: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FileSelectorBinding {
            // With a null parent the root's own layout_ attributes are not applied, and the view
            // is not attached; the caller adds root where it belongs.
            val root = inflater.inflate(R.layout.file_selector, null, false)
            // root must be a DrawerLayout, or the cast throws, so root and drawer are the same
            // object. The arguments follow the constructor order, so adding a view means changing
            // both.
            return FileSelectorBinding(root, root.findViewById(R.id.fs_ok), root.findViewById(R.id.filename),
                root.findViewById(R.id.fs_charset), root as DrawerLayout, root.findViewById(R.id.sidemenu),
                root.findViewById(R.id.fs_menu), root.findViewById(R.id.path), root.findViewById(R.id.fs_search),
                root.findViewById(R.id.recyclerView), root.findViewById(R.id.fs_cancel), root.findViewById(R.id.fs_bottom))
        }
    }
}
