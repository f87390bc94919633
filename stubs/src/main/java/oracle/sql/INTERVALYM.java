/*
 * Stand-in for the maker's SQL value type INTERVALYM (not served by any registry): an interval of
 * years and months, held as a Period; text form "[+|-]Y-M".
 */
package oracle.sql;

import java.time.Period;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class INTERVALYM extends Datum {

    private static final Pattern FORM = Pattern.compile("\\s*([+-])?(\\d+)-(\\d+)\\s*");

    private final Period value;

    public INTERVALYM(Period value) {
        this.value = value.normalized();
    }

    public INTERVALYM(String text) {
        Matcher m = FORM.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a year to month interval: " + text);
        }
        Period p = Period.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), 0).normalized();
        this.value = "-".equals(m.group(1)) ? p.negated() : p;
    }

    public Period toPeriod() {
        return value;
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() {
        long months = Math.abs(value.toTotalMonths());
        return (value.isNegative() ? "-" : "+") + (months / 12) + "-" + (months % 12);
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
