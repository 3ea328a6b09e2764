/*
 * Picks the app's theme from the string saved under "THEME" in the default shared preferences, and
 * reads attribute values from the context's current theme. The constructor looks the saved key up
 * once in the companion's key-to-ThemeInfo table and keeps the match in themeInfo, which
 * getThemeStyle reads. resolveAttrData and isLightTheme ignore themeInfo and query context.theme,
 * so they reflect whatever theme that context has applied.
 */
package app.theme2

import android.content.Context
import android.os.Build
import android.util.TypedValue

import androidx.preference.PreferenceManager

import jp.sysara.pandora.jota.plus.R

class ThemeManager(val context: Context) {
    lateinit var themeInfo: ThemeInfo
    
    companion object {
        
        /**
         * Devices on API 29 or newer start on "daynightblue"; older ones, e.g. API 28, get
         * "default".
         */
        val defaultTheme = if(Build.VERSION.SDK_INT >= 29 ) "daynightblue"  else "default" 
        
        /**
         * Keys are the strings stored under "THEME"; each value pairs a _Main style with its plain
         * counterpart, in ThemeInfo's constructor order.
         */
        val themes = hashMapOf<String, ThemeInfo>(
            "lightgray" to ThemeInfo(
                R.style.Theme_JotaPlus_LightGray_Main,
                R.style.Theme_JotaPlus_LightGray,
            ),
            "darkgray" to ThemeInfo(
                R.style.Theme_JotaPlus_DarkGray_Main,
                R.style.Theme_JotaPlus_DarkGray,
            ),
            "default" to ThemeInfo(
                R.style.Theme_JotaPlus_LightBlue_Main,
                R.style.Theme_JotaPlus_LightBlue,
            ),
            "black" to ThemeInfo(
                R.style.Theme_JotaPlus_DarkBlue_Main,
                R.style.Theme_JotaPlus_DarkBlue,
            ),
            "lightgreen" to ThemeInfo(
                R.style.Theme_JotaPlus_LightGreen_Main,
                R.style.Theme_JotaPlus_LightGreen,
            ),
            "darkgreen" to ThemeInfo(
                R.style.Theme_JotaPlus_DarkGreen_Main,
                R.style.Theme_JotaPlus_DarkGreen,
            ),
            "lightpink" to ThemeInfo(
                R.style.Theme_JotaPlus_LightPink_Main,
                R.style.Theme_JotaPlus_LightPink,
            ),
            "darkpink" to ThemeInfo(
                R.style.Theme_JotaPlus_DarkPink_Main,
                R.style.Theme_JotaPlus_DarkPink,
            ),
            "daynightgray" to ThemeInfo(
                R.style.Theme_JotaPlus_DayNightGray_Main,
                R.style.Theme_JotaPlus_DayNightGray,
            ),
            "daynightblue" to ThemeInfo(
                R.style.Theme_JotaPlus_DayNightBlue_Main,
                R.style.Theme_JotaPlus_DayNightBlue,
            ),
            "daynightgreen" to ThemeInfo(
                R.style.Theme_JotaPlus_DayNightGreen_Main,
                R.style.Theme_JotaPlus_DayNightGreen,
            ),
            "daynightpink" to ThemeInfo(
                R.style.Theme_JotaPlus_DayNightPink_Main,
                R.style.Theme_JotaPlus_DayNightPink,
            ),
            "daynightmaterialyou" to ThemeInfo(
                R.style.Theme_JotaPlus_MaterialYou_Main,
                R.style.Theme_JotaPlus_MaterialYou,
            ),
        )
    }

    init {
        val themeKey = context.resources.let {
            PreferenceManager.getDefaultSharedPreferences(context).getString("THEME", defaultTheme)
        }

        // If getString returns null, themeInfo stays uninitialized and getThemeStyle throws; a key
        // absent from themes makes !! throw here.
        themeKey?.let {
            themeInfo = themes[it]!!
        }
    }
    
    fun getThemeStyle() : Int {
        return  themeInfo.activityTheme
    }
    
    fun resolveAttrData( attr:Int ) : Int{
        val value = TypedValue()
        // With resolveRefs true, references are followed so value.data holds the final value; an
        // attribute the theme lacks leaves data at 0.
        context.theme.resolveAttribute( attr, value, true )
        
        return value.data
    }
    
    fun isLightTheme() : Boolean {
        val value = TypedValue()
        // Any nonzero data counts as light, so a theme without this attribute reads as dark.
        context.theme.resolveAttribute( R.attr.isJotaLightTheme, value, true )
        return value.data != 0
    }
}
