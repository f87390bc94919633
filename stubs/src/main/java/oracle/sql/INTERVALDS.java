/*
 * Stand-in for the maker's SQL value type INTERVALDS (not served by any registry): an interval of
 * days to seconds, held as a Duration; text form "[+|-]D HH:MM:SS[.fffffffff]".
 */
package oracle.sql;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only a Duration is held and no bytes are set, so getBytes and shareBytes give null here, while
 * the driver's INTERVALDS keeps its value in the database's byte form.
 */
public class INTERVALDS extends Datum {

    private static final Pattern FORM = Pattern.compile("\\s*([+-])?(\\d+)\\s+(\\d+):(\\d+):(\\d+)(?:\\.(\\d{1,9}))?\\s*");

    private final Duration value;

    public INTERVALDS(Duration value) {
        this.value = value;
    }

    public INTERVALDS(String text) {
        Matcher m = FORM.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a day to second interval: " + text);
        }
        String frac = m.group(6) == null ? "0" : (m.group(6) + "000000000").substring(0, 9);
        Duration d = Duration.ofDays(Long.parseLong(m.group(2))).plusHours(Long.parseLong(m.group(3)))
                .plusMinutes(Long.parseLong(m.group(4))).plusSeconds(Long.parseLong(m.group(5)))
                .plusNanos(Long.parseLong(frac));
        this.value = "-".equals(m.group(1)) ? d.negated() : d;
    }

    public Duration toDuration() {
        return value;
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() {
        Duration d = value.abs();
        return String.format("%s%d %02d:%02d:%02d.%09d", value.isNegative() ? "-" : "+", d.toDays(),
                d.toHoursPart(), d.toMinutesPart(), d.toSecondsPart(), d.toNanosPart());
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
