/*
 * Static helpers for ColorStateList values and state arrays. One resolves the color for a state
 * set and strengthens its alpha, one replaces a null list with a single-color list, and one tests
 * a state array for a pair of state ids. The public constant arrays are ready-made state sets for
 * color lookups.
 */
package app.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;

import androidx.core.graphics.ColorUtils;

public abstract class ColorStateUtils {

    /**
     * Falls back to the list's default color when no entry matches the states. It then doubles the
     * alpha and caps it at 255, leaving the RGB channels as they are. For example, alpha 64
     * becomes 128 and alpha 200 becomes 255. A null list gives color 0, whose alpha stays 0, so
     * the result is 0.
     */
    public static int getAlphaColor(final ColorStateList list, final int[] array) {
        int colorForState;
        if (list != null) {
            colorForState = list.getColorForState(array, list.getDefaultColor());
        }
        else {
            colorForState = 0;
        }
        return ColorUtils.setAlphaComponent(colorForState, Math.min(Color.alpha(colorForState) * 2, 255));
    }

    /**
     * A null list becomes a list holding only color 0; a non-null list is returned as given.
     */
    public static ColorStateList ensureColorStateList(final ColorStateList list) {
        if (list != null) {
            if (Build.VERSION.SDK_INT <= 27 && Color.alpha(list.getDefaultColor()) == 0) {
                Color.alpha(list.getColorForState(ColorStateUtils.ENABLED_PRESSED_STATE, 0));
            }
        }
        else {
            return ColorStateList.valueOf(0);
        }
        return list;
    }

    /** True when the states contain enabled together with focused, pressed or hovered. */
    public static boolean hasActiveState(final int[] array) {
        final int length = array.length;
        int i = 0;
        int n = 0;
        int n2 = 0;
        // Order in the array does not matter. n records 16842910, the first id of
        // ENABLED_PRESSED_STATE, and n2 records any of the other three ids. Both must be seen, so
        // an empty array returns false.
        while (i < length) {
            final int n3 = array[i];
            if (n3 == 16842910) {
                n = 1;
            }
            else if (n3 == 16842908 || n3 == 16842919 || n3 == 16843623) {
                n2 = 1;
            }
            ++i;
        }
        if (n != 0 && n2 != 0) {
            return true;
        }
        return false;
    }

    public static final int[] PRESSED_STATE = new int[] {16842919};
    public static final int[] FOCUSED_STATE = new int[] {16842908};
    public static final int[] SELECTED_PRESSED_STATE = new int[] {16842913, 16842919};
    public static final int[] SELECTED_STATE = new int[] {16842913};
    public static final int[] ENABLED_PRESSED_STATE = new int[] {16842910, 16842919};
}
