/*
 * Stand-in for the maker's SQL value type DATE (not served by any registry): a date with time of
 * day to the second, held as a Timestamp; its 7-byte form is century, year, month, day, hour,
 * minute, second (century and year offset by 100, the time fields by 1).
 */
package oracle.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;

public class DATE extends Datum {

    private final Timestamp value;

    public DATE() {
        this(new Timestamp(0L));
    }

    /** The value's seven bytes, as {@link #getBytes()}. */
    public byte[] toBytes() {
        return getBytes();
    }

    public DATE(byte[] bytes) {
        super(bytes);
        this.value = Timestamp.valueOf(decode(bytes, 0));
    }

    public DATE(Date date) {
        this(new Timestamp(date.getTime()));
    }

    public DATE(Time time) {
        this(new Timestamp(time.getTime()));
    }

    public DATE(Timestamp ts) {
        Timestamp t = new Timestamp(ts.getTime());
        t.setNanos(0);
        this.value = t;
        setBytes(encode(t.toLocalDateTime()));
    }

    public DATE(Object o) throws SQLException {
        this(toTimestamp(o));
    }

    public DATE(String s) {
        this(Timestamp.valueOf(s.trim().length() == 10 ? s.trim() + " 00:00:00" : s.trim()));
    }

    private static Timestamp toTimestamp(Object o) throws SQLException {
        if (o instanceof Timestamp) {
            return (Timestamp) o;
        } else if (o instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) o).getTime());
        } else if (o instanceof String) {
            return new DATE((String) o).value;
        } else if (o instanceof Datum) {
            return ((Datum) o).timestampValue();
        }
        throw new SQLException("Cannot make a DATE of " + (o == null ? "null" : o.getClass().getName()));
    }

    static LocalDateTime decode(byte[] b, int nanos) {
        int year = ((b[0] & 0xff) - 100) * 100 + ((b[1] & 0xff) - 100);
        return LocalDateTime.of(year, b[2], b[3], b[4] - 1, b[5] - 1, b[6] - 1, nanos);
    }

    static byte[] encode(LocalDateTime t) {
        int year = t.getYear();
        return new byte[] { (byte) (year / 100 + 100), (byte) (year % 100 + 100), (byte) t.getMonthValue(),
                (byte) t.getDayOfMonth(), (byte) (t.getHour() + 1), (byte) (t.getMinute() + 1),
                (byte) (t.getSecond() + 1) };
    }

    @Override
    public Object toJdbc() {
        return timestampValue();
    }

    @Override
    public Timestamp timestampValue() {
        return new Timestamp(value.getTime());
    }

    @Override
    public Date dateValue() {
        return new Date(value.getTime());
    }

    public Time timeValue() {
        return new Time(value.getTime());
    }

    @Override
    public String stringValue() {
        return value.toLocalDateTime().toString().replace('T', ' ');
    }

    public static String toString(byte[] bytes) {
        return new DATE(bytes).stringValue();
    }

    public static Timestamp toTimestamp(byte[] bytes) {
        return new DATE(bytes).timestampValue();
    }

    public static Date toDate(byte[] bytes) {
        return new DATE(bytes).dateValue();
    }
}
