/*
 * Pairs a color value with its display name.
 */
package app.editor

data class ColorName(val color: Int, val name: String)
