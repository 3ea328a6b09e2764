/*
 * Holds a fixed pair of int theme values and compares, hashes and prints them by both fields, so
 * two instances with the same pair behave as equal keys.
 */
package app.theme2;

public final class ThemeInfo {

    public final int mainTheme;
    public final int activityTheme;

    public ThemeInfo(int mainTheme, int activityTheme) {
        this.mainTheme = mainTheme;
        this.activityTheme = activityTheme;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so this check matches only ThemeInfo and returns false for null.
        if (!(o instanceof ThemeInfo)) return false;
        ThemeInfo themeInfo = (ThemeInfo) o;
        if (mainTheme != themeInfo.mainTheme) return false;

        return activityTheme == themeInfo.activityTheme;
    }

    @Override
    public final int hashCode() {
        int result = mainTheme;
        // For example, mainTheme 2 and activityTheme 5 give 31*2+5 = 67; overflow simply wraps.
        result = 31 * result + activityTheme;
        return result;
    }

    @Override
    public final String toString() {
        return "ThemeInfo(mainTheme=" + mainTheme + ", activityTheme=" + activityTheme + ")";
    }
}
