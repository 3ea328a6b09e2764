package com.google.android.material.datepicker

/**
 * Not a Material class: the R8 outline of Kotlin string concatenation that the file selector's
 * listeners call under this name (n = three parts, m = two parts).
 */
object e_2 {
    @JvmStatic
    fun n(first: String, second: String, third: String): String = first + second + third

    @JvmStatic
    fun m(first: String, second: String): String = first + second
}
