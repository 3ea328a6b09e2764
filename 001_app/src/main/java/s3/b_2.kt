package s3

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

/** androidx.lifecycle's LifecycleOwner.lifecycleScope under its R8 name (ObservedFileList). */
object b_2 {
    @JvmStatic
    fun F(owner: LifecycleOwner) = owner.lifecycleScope
}
