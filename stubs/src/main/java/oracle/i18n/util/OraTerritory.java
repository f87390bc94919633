/*
 * Stand-in for the maker's globalization library type OraTerritory (not served by any registry):
 * a territory's separators, taken from java.text for its locale.
 */
package oracle.i18n.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class OraTerritory implements Cloneable {

    private final Locale locale;

    OraTerritory(Locale locale) {
        this.locale = locale;
    }

    public String getGroupSeparator() {
        return String.valueOf(DecimalFormatSymbols.getInstance(locale).getGroupingSeparator());
    }

    public String getDecimalSeparator() {
        return String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
    }

    public Locale getLocale() {
        return locale;
    }
}
