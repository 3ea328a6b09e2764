/*
 * Lists the bundled wallpapers. drawableName lowercases the constant's name, and setWallpaper
 * stores it after "res:", so renaming a constant changes the stored values.
 */
package app.backup

/**
 * The wallpapers that ship with the app; each is the drawable of the same name in lower case.
 */
enum class Wallpaper {
    JotaGirl01, JotaGirl02, JotaGirl03, JotaGirl04, JotaGirl05, JotaGirl06,
    Miura01, Miura02, Miura03, Miura04,
    IoAndTar01, IoAndTar02, IoAndTar03, IoAndTar04;

    val drawableName: String
        get() = name.lowercase()
}
