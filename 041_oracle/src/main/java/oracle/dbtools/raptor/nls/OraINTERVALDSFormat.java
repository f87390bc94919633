/*
 * Turns INTERVAL DAY TO SECOND values into signed text and reads that text back, going through
 * java.time.Duration both ways. The public format(INTERVALDS) passes to the Format override, and
 * parseObject matches a pattern at the parse position. The locale info is only kept for
 * getOraLocaleInfo and is not used for either direction.
 */
package oracle.dbtools.raptor.nls;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.INTERVALDS;

/**
 * Formats and reads INTERVAL DAY TO SECOND values the way the database
 * writes them: +DD HH:MI:SS.FFFFFF.
 */
@SuppressWarnings("serial")
public class OraINTERVALDSFormat extends Format {
    private final OraLocaleInfo m_localeInfo;

    public OraINTERVALDSFormat(OraLocaleInfo localeInfo) {
        m_localeInfo = localeInfo;
    }

    public OraLocaleInfo getOraLocaleInfo() {
        return m_localeInfo;
    }

    public String format(INTERVALDS value) {
        return format(value, new StringBuffer(), new FieldPosition(0)).toString();
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj == null) {
            return toAppendTo;
        }
        if (!(obj instanceof INTERVALDS)) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
        java.time.Duration v = ((INTERVALDS) obj).toDuration();
        // The sign comes from the duration and every field from its absolute value; for example,
        // minus 1 day 2 h 3 min 4.5 s gives 93784 s, so 1 day, 93784/3600%24 = 2, 1563%60 = 3, 4
        // and 500000 µs, shown as -01 02:03:04.500000, and digits after microseconds are cut off.
        long nanos = Math.abs(v.toNanos());
        long seconds = nanos / 1_000_000_000L;
        return toAppendTo.append(v.isNegative() ? '-' : '+').append(String.format("%02d %02d:%02d:%02d.%06d",
                seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60, nanos % 1_000_000_000L / 1000));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // Leading and trailing blanks after the parse index are ignored.
        String s = source.substring(pos.getIndex()).trim();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-]?)(\\d+) (\\d+):(\\d+):(\\d+)(\\.(\\d+))?").matcher(s);
        if (!m.lookingAt()) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
        java.time.Duration d = java.time.Duration.ofDays(Long.parseLong(m.group(2))).plusHours(Long.parseLong(m.group(3)))
                .plusMinutes(Long.parseLong(m.group(4))).plusSeconds(Long.parseLong(m.group(5)));
        if (m.group(7) != null) {
            // The fraction is padded on the right to nine digits, so ".5" is 500000000 ns; any
            // digits after the ninth are dropped.
            d = d.plusNanos(Long.parseLong((m.group(7) + "000000000").substring(0, 9)));
        }
        // The index is moved to the end of the source, whatever follows the match.
        pos.setIndex(source.length());
        return new INTERVALDS("-".equals(m.group(1)) ? d.negated() : d);
    }
}
