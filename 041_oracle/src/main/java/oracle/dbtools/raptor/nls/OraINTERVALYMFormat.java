package oracle.dbtools.raptor.nls;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.INTERVALYM;

/**
 * Formats and reads INTERVAL YEAR TO MONTH values the way the database
 * writes them: +YY-MM.
 */
@SuppressWarnings("serial")
public class OraINTERVALYMFormat extends Format {
    private final OraLocaleInfo m_localeInfo;

    public OraINTERVALYMFormat(OraLocaleInfo localeInfo) {
        m_localeInfo = localeInfo;
    }

    public OraLocaleInfo getOraLocaleInfo() {
        return m_localeInfo;
    }

    public String format(INTERVALYM value) {
        return format(value, new StringBuffer(), new FieldPosition(0)).toString();
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj == null) {
            return toAppendTo;
        }
        if (!(obj instanceof INTERVALYM)) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
        // Years and months are folded into one count, so -14 months is written as -01-02.
        java.time.Period v = ((INTERVALYM) obj).toPeriod();
        long months = v.toTotalMonths();
        return toAppendTo.append(months < 0 ? '-' : '+').append(String.format("%02d-%02d", Math.abs(months) / 12, Math.abs(months) % 12));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // Blanks around the text after the parse index are skipped.
        String s = source.substring(pos.getIndex()).trim();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-]?)(\\d+)-(\\d+)").matcher(s);
        if (!m.lookingAt()) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
        // The sign applies to the whole total: "+1-14" gives 1*12+14 = 26 months, because the
        // month part is not limited to 11.
        int sign = "-".equals(m.group(1)) ? -1 : 1;
        // The whole source counts as consumed, even when the match ended earlier.
        pos.setIndex(source.length());
        return new INTERVALYM(java.time.Period.ofMonths(sign * (Integer.parseInt(m.group(2)) * 12 + Integer.parseInt(m.group(3)))));
    }
}
