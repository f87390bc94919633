/*
 * Stand-in for the maker's globalization library type LocaleMapper (not served by any registry):
 * maps the database's names of languages, territories and character sets to Java's.
 */
package oracle.i18n.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocaleMapper {

    /** Kinds of character set name, for getOraCharacterSet. */
    public static final int ORACLE = 1;
    public static final int IANA = 2;
    public static final int JAVA = 3;

    private static final Map<String, String> LANGUAGES = new HashMap<>();
    private static final Map<String, String> TERRITORIES = new HashMap<>();
    private static final Map<String, String> CHARSETS = new HashMap<>();

    static {
        String[] languages = { "AMERICAN", "en", "ENGLISH", "en", "GERMAN", "de", "FRENCH", "fr", "CANADIAN FRENCH", "fr",
                "SPANISH", "es", "LATIN AMERICAN SPANISH", "es", "ITALIAN", "it", "PORTUGUESE", "pt",
                "BRAZILIAN PORTUGUESE", "pt", "DUTCH", "nl", "DANISH", "da", "SWEDISH", "sv", "NORWEGIAN", "no",
                "FINNISH", "fi", "POLISH", "pl", "CZECH", "cs", "HUNGARIAN", "hu", "RUSSIAN", "ru", "GREEK", "el",
                "TURKISH", "tr", "JAPANESE", "ja", "KOREAN", "ko", "SIMPLIFIED CHINESE", "zh", "TRADITIONAL CHINESE",
                "zh", "ARABIC", "ar", "HEBREW", "iw" };
        String[] territories = { "AMERICA", "US", "UNITED KINGDOM", "GB", "GERMANY", "DE", "FRANCE", "FR", "CANADA", "CA",
                "SPAIN", "ES", "MEXICO", "MX", "ITALY", "IT", "PORTUGAL", "PT", "BRAZIL", "BR", "THE NETHERLANDS", "NL",
                "DENMARK", "DK", "SWEDEN", "SE", "NORWAY", "NO", "FINLAND", "FI", "POLAND", "PL", "CZECH REPUBLIC", "CZ",
                "HUNGARY", "HU", "RUSSIA", "RU", "GREECE", "GR", "TURKEY", "TR", "JAPAN", "JP", "KOREA", "KR", "CHINA",
                "CN", "TAIWAN", "TW", "AUSTRALIA", "AU", "INDIA", "IN", "IRELAND", "IE", "AUSTRIA", "AT", "SWITZERLAND",
                "CH", "BELGIUM", "BE", "ISRAEL", "IL", "SAUDI ARABIA", "SA" };
        String[] charsets = { "UTF-8", "AL32UTF8", "UTF8", "AL32UTF8", "US-ASCII", "US7ASCII", "ISO-8859-1", "WE8ISO8859P1",
                "ISO-8859-15", "WE8ISO8859P15", "WINDOWS-1252", "WE8MSWIN1252", "CP1252", "WE8MSWIN1252",
                "UTF-16", "AL16UTF16", "UTF-16BE", "AL16UTF16", "SHIFT_JIS", "JA16SJIS", "EUC-JP", "JA16EUC",
                "GBK", "ZHS16GBK", "BIG5", "ZHT16BIG5", "EUC-KR", "KO16KSC5601", "WINDOWS-1251", "CL8MSWIN1251" };
        for (int i = 0; i < languages.length; i += 2) {
            LANGUAGES.put(languages[i], languages[i + 1]);
        }
        for (int i = 0; i < territories.length; i += 2) {
            TERRITORIES.put(territories[i], territories[i + 1]);
        }
        for (int i = 0; i < charsets.length; i += 2) {
            CHARSETS.put(charsets[i], charsets[i + 1]);
        }
    }

    private LocaleMapper() {
    }

    static Locale getJavaLocale(String language, String territory) {
        Locale def = Locale.getDefault();
        String lang = language == null ? null : LANGUAGES.get(language.trim().toUpperCase(Locale.ROOT));
        String terr = territory == null ? null : TERRITORIES.get(territory.trim().toUpperCase(Locale.ROOT));
        return new Locale(lang == null ? def.getLanguage() : lang, terr == null ? def.getCountry() : terr);
    }

    /**
     * The database's name of a character set named the given kind of way (JAVA or IANA), or null
     * when it has none.
     */
    public static String getOraCharacterSet(int kind, String name) {
        // In this stub the kind argument is ignored: the name is upper-cased and looked up in one
        // small table, then retried under the Java canonical name. The library instead reads the
        // name as a Java or an IANA name according to the kind.
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT);
        String ora = CHARSETS.get(key);
        if (ora == null && Charset.isSupported(name)) {
            ora = CHARSETS.get(Charset.forName(name).name().toUpperCase(Locale.ROOT));
        }
        return ora;
    }
}
