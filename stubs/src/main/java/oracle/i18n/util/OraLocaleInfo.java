// Stand-in for the maker's locale information class (oracle.i18n.util), which no registry serves:
// maps the database's NLS language and territory names to a Java locale.
package oracle.i18n.util;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OraLocaleInfo implements Cloneable {
    private static final Map<String, String> LANGUAGES = new HashMap<String, String>();
    private static final Map<String, String> TERRITORIES = new HashMap<String, String>();
    static {
        String[] l = { "AMERICAN", "en", "ENGLISH", "en", "GERMAN", "de", "FRENCH", "fr", "SPANISH", "es", "ITALIAN", "it",
            "PORTUGUESE", "pt", "BRAZILIAN PORTUGUESE", "pt", "DUTCH", "nl", "SWEDISH", "sv", "DANISH", "da",
            "NORWEGIAN", "no", "FINNISH", "fi", "POLISH", "pl", "CZECH", "cs", "HUNGARIAN", "hu", "RUSSIAN", "ru",
            "JAPANESE", "ja", "KOREAN", "ko", "SIMPLIFIED CHINESE", "zh", "TRADITIONAL CHINESE", "zh", "TURKISH", "tr",
            "GREEK", "el", "ARABIC", "ar", "HEBREW", "iw", "THAI", "th" };
        for (int i = 0; i < l.length; i += 2) {
            LANGUAGES.put(l[i], l[i + 1]);
        }
        String[] t = { "AMERICA", "US", "UNITED KINGDOM", "GB", "GERMANY", "DE", "FRANCE", "FR", "SPAIN", "ES",
            "ITALY", "IT", "PORTUGAL", "PT", "BRAZIL", "BR", "THE NETHERLANDS", "NL", "SWEDEN", "SE", "DENMARK", "DK",
            "NORWAY", "NO", "FINLAND", "FI", "POLAND", "PL", "CZECH REPUBLIC", "CZ", "HUNGARY", "HU", "RUSSIA", "RU",
            "JAPAN", "JP", "KOREA", "KR", "CHINA", "CN", "TAIWAN", "TW", "TURKEY", "TR", "GREECE", "GR", "ISRAEL", "IL",
            "THAILAND", "TH", "AUSTRIA", "AT", "SWITZERLAND", "CH", "CANADA", "CA", "AUSTRALIA", "AU", "INDIA", "IN" };
        for (int i = 0; i < t.length; i += 2) {
            TERRITORIES.put(t[i], t[i + 1]);
        }
    }

    private Locale m_locale;

    private OraLocaleInfo(Locale locale) {
        m_locale = locale;
    }

    public static OraLocaleInfo getInstance(Locale locale) {
        return new OraLocaleInfo(locale == null ? Locale.getDefault() : locale);
    }

    /** The locale of an NLS language and territory (e.g. AMERICAN, AMERICA); unknown names give this machine's. */
    public static OraLocaleInfo getInstance(String language, String territory) {
        String lang = language == null ? null : LANGUAGES.get(language.trim().toUpperCase(Locale.US));
        String terr = territory == null ? null : TERRITORIES.get(territory.trim().toUpperCase(Locale.US));
        if (lang == null) {
            return getInstance(Locale.getDefault());
        }
        return new OraLocaleInfo(terr == null ? new Locale(lang) : new Locale(lang, terr));
    }

    public Locale getLocale() {
        return m_locale;
    }

    /** The territory's number separators. */
    public OraTerritory getOraTerritory() {
        return new OraTerritory(DecimalFormatSymbols.getInstance(m_locale));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
