// Stand-in for the maker's date format class (oracle.i18n.text), which no registry serves: takes
// an Oracle date format mask (YYYY-MM-DD HH24:MI:SS.FF TZR ...) and hands the work to the JDK's
// SimpleDateFormat with the matching pattern.
package oracle.i18n.text;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oracle.i18n.util.OraLocaleInfo;

public class OraSimpleDateFormat extends DateFormat {
    private static final long serialVersionUID = 1L;
    /** Oracle mask elements, longest first, and their SimpleDateFormat letters. */
    private static final String[][] ELEMENTS = { { "YYYY", "yyyy" }, { "SYYYY", "yyyy" }, { "RRRR", "yyyy" },
        { "MONTH", "MMMM" }, { "HH24", "HH" }, { "HH12", "hh" }, { "TZR", "VV" }, { "TZD", "zz" }, { "TZH", "XXX" },
        { "FF9", "SSSSSSSSS" }, { "FF6", "SSSSSS" }, { "FF3", "SSS" }, { "FF", "SSSSSS" }, { "MON", "MMM" },
        { "DAY", "EEEE" }, { "YYY", "yyy" }, { "YY", "yy" }, { "RR", "yy" }, { "MM", "MM" }, { "DD", "dd" },
        { "DY", "EEE" }, { "HH", "hh" }, { "MI", "mm" }, { "SS", "ss" }, { "AM", "a" }, { "PM", "a" },
        { "A.M.", "a" }, { "P.M.", "a" }, { "D", "u" }, { "Y", "y" } };

    private final OraLocaleInfo m_localeInfo;
    private String m_pattern;
    private SimpleDateFormat m_format;

    public OraSimpleDateFormat(String pattern, OraLocaleInfo localeInfo) throws ParseException {
        m_localeInfo = localeInfo;
        calendar = Calendar.getInstance(localeInfo.getLocale());
        numberFormat = java.text.NumberFormat.getIntegerInstance(localeInfo.getLocale());
        applyPattern(pattern);
    }

    /** Sets the Oracle mask. */
    public void applyPattern(String pattern) throws ParseException {
        m_format = new SimpleDateFormat(toJava(pattern), m_localeInfo.getLocale());
        m_format.setCalendar(calendar);
        m_pattern = pattern;
    }

    public String toPattern() {
        return m_pattern;
    }

    /** The SimpleDateFormat pattern of an Oracle mask; text in double quotes is kept as written. */
    static String toJava(String mask) throws ParseException {
        StringBuilder out = new StringBuilder();
        String upper = mask.toUpperCase(Locale.US);
        int i = 0;
        while (i < mask.length()) {
            char c = mask.charAt(i);
            if (c == '"') {
                int end = mask.indexOf('"', i + 1);
                if (end < 0) {
                    throw new ParseException("Unterminated text in date format " + mask, i);
                }
                out.append('\'').append(mask, i + 1, end).append('\'');
                i = end + 1;
                continue;
            }
            String javaLetters = null;
            for (String[] e : ELEMENTS) {
                if (upper.startsWith(e[0], i)) {
                    javaLetters = e[1];
                    i += e[0].length();
                    break;
                }
            }
            if (javaLetters != null) {
                out.append(javaLetters);
            } else if (Character.isLetter(c)) {
                throw new ParseException("Unknown element in date format " + mask, i);
            } else {
                out.append(c == '\'' ? "''" : String.valueOf(c));
                i++;
            }
        }
        return out.toString();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        m_format.setCalendar(calendar);
        return m_format.format(date, toAppendTo, fieldPosition);
    }

    @Override
    public Date parse(String source, ParsePosition pos) {
        m_format.setCalendar(calendar);
        return m_format.parse(source, pos);
    }

    @Override
    public Object clone() {
        OraSimpleDateFormat clone = (OraSimpleDateFormat) super.clone();
        clone.m_format = (SimpleDateFormat) m_format.clone();
        clone.m_format.setCalendar(clone.calendar);
        return clone;
    }
}
