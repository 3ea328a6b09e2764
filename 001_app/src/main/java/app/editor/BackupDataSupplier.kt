/*
 * Produces one backup payload each time it is invoked. Type 0 copies the non-null entries of the
 * named SharedPreferences, and any other type reads the named private app file.
 */
package app.editor

import android.content.Context
import android.util.Base64
import app.storage.StorageManager2
import java.io.Serializable

class BackupDataSupplier(val context: Context, val type:Int, val name:String) : () -> Serializable? {
    override fun invoke(): Serializable? {
        if(type == 0) {
            val pref = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            val data = StorageManager2.copyNonNullPreferences(pref)
            return data
        }else{
            // The whole file is read into memory and encoded as Base64 on a single line, with no
            // line breaks.
            val encodedData = context.openFileInput(name).use { inputstream ->
                Base64.encodeToString(inputstream.readBytes(), Base64.NO_WRAP)
            }
            return encodedData
        }
    }
}
