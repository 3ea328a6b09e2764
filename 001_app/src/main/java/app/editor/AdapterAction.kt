/*
 * Turns a storage adapter dialog press into a login screen start for the connector's prefix or a
 * browser view of one of its pages; code, fixed at construction, decides which, and the pressed
 * button is ignored.
 */
package app.editor

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jotaplus.FileSelectorActivity

/**
 * A button of the storage adapter dialog: 0 log out, 1 log in, 3 install, 2 and 4 open the
 * adapter's sign-up page.
 */
class AdapterAction private constructor(
    private val activity: FileSelectorActivity,
    private val connector: ConnectorStruct,
    private val code: Int,
    @Suppress("UNUSED_PARAMETER") order: Unit
) : DialogInterface.OnClickListener {
    constructor(activity: FileSelectorActivity, connector: ConnectorStruct, code: Int) : this(activity, connector, code, Unit)
    /**
     * Same arguments in swapped order; both public constructors delegate to the private one, whose
     * trailing Unit keeps it from clashing with the first.
     */
    constructor(connector: ConnectorStruct, activity: FileSelectorActivity, code: Int) : this(activity, connector, code, Unit)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (code) {
            0 -> FileManager.startLoginActivity(activity, connector.prefix, false)
            1 -> FileManager.startLoginActivity(activity, connector.prefix, true)
            else -> {
                // Only code 3 reads urlInstall; any other code but 0 and 1 reads urlSignup.
                val url = if (code == 3) connector.urlInstall else connector.urlSignup
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    // no app opens the page
                }
            }
        }
    }
}
