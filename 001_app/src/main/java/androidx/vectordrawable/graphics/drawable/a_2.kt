package androidx.vectordrawable.graphics.drawable

import android.view.View

/** The view-binding lookup (ViewBindings.findChildViewById) under the R8 name the Rescue Center's row adapter uses. */
object a_2 {
    fun b(root: View, id: Int): View? = root.findViewById(id)
}
