/*
 * Darkens an ARGB color by lowering each RGB channel by 10, keeping alpha and clamping each
 * channel at 0.
 */
package xyz.fenverio.lolita.framework.color;

import android.graphics.Color;

public final class ColorUtils {

    public static int darkenColor(int color) {
        // toHexString drops leading zeros; for example, 0x00123456 gives only six digits, hence
        // the padding.
        String colorStr = Integer.toHexString(color);

        // pad to the full AARRGGBB form
        while (colorStr.length() < 8) {
            colorStr = "0" + colorStr;
        }

        int alpha = Integer.parseInt(colorStr.substring(0, 2), 16);
        int red = Integer.parseInt(colorStr.substring(2, 4), 16);
        int green = Integer.parseInt(colorStr.substring(4, 6), 16);
        int blue = Integer.parseInt(colorStr.substring(6), 16);
        // Example: 0xFF336699 becomes 0xFF295C8F, since 0x33, 0x66 and 0x99 drop to 0x29, 0x5C and
        // 0x8F; a channel of 0x05 clamps to 0.
        int delta = 10;
        red -= delta;
        green -= delta;
        blue -= delta;

        return Color.argb(alpha, red < 0 ? 0 : red,
                green < 0 ? 0 : green,
                blue < 0 ? 0 : blue);
    }
}
