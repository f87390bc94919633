/*
 * Stand-in for the maker's globalization library type OraLocaleInfo (not served by any registry):
 * a language and territory named as the database names them (AMERICAN, AMERICA, ...), held as a
 * java.util.Locale (see LocaleMapper).
 */
package oracle.i18n.util;

import java.util.Locale;

public class OraLocaleInfo implements Cloneable {

    private final Locale locale;

    private OraLocaleInfo(Locale locale) {
        this.locale = locale;
    }

    public static OraLocaleInfo getInstance(Locale locale) {
        return new OraLocaleInfo(locale == null ? Locale.getDefault() : locale);
    }

    /** The locale of a database language and territory name; a name not known falls back to the default locale's part. */
    public static OraLocaleInfo getInstance(String language, String territory) {
        return new OraLocaleInfo(LocaleMapper.getJavaLocale(language, territory));
    }

    public Locale getLocale() {
        return locale;
    }

    public OraTerritory getOraTerritory() {
        return new OraTerritory(locale);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
