/* Stand-in for the maker's map viewer library (not served by any registry): style helpers. */
package oracle.mapviewer.share.style;

import java.awt.Color;

public class StyleUtils {
    /** The color as six hexadecimal digits RRGGBB, the form the style strings use. */
    public static String getHexidecimalString(Color c) {
        return String.format("%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
    }
}
