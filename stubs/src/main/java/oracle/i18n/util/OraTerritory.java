// Stand-in for the maker's territory settings (oracle.i18n.util), which no registry serves: the
// separators of a territory, from the JDK's locale data.
package oracle.i18n.util;

import java.text.DecimalFormatSymbols;

public class OraTerritory {
    private final DecimalFormatSymbols m_symbols;

    OraTerritory(DecimalFormatSymbols symbols) {
        m_symbols = symbols;
    }

    public String getGroupSeparator() {
        return String.valueOf(m_symbols.getGroupingSeparator());
    }

    public String getDecimalSeparator() {
        return String.valueOf(m_symbols.getDecimalSeparator());
    }
}
