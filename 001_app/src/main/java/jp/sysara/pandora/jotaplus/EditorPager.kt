package jp.sysara.pandora.jotaplus

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Holds one editor a tab.
 */
class EditorPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
