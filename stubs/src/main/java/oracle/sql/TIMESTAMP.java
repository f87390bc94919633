/*
 * Stand-in for the maker's SQL value type TIMESTAMP (not served by any registry): a date and time
 * with fractional seconds, held as a Timestamp; its 11-byte form is the 7 bytes of DATE followed
 * by the nanoseconds as a big-endian int.
 */
package oracle.sql;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;

public class TIMESTAMP extends Datum {

    private final Timestamp value;

    public TIMESTAMP() {
        this(new Timestamp(0L));
    }

    public TIMESTAMP(byte[] bytes) {
        super(bytes);
        int nanos = bytes.length >= 11 ? ((bytes[7] & 0xff) << 24) | ((bytes[8] & 0xff) << 16)
                | ((bytes[9] & 0xff) << 8) | (bytes[10] & 0xff) : 0;
        this.value = Timestamp.valueOf(DATE.decode(bytes, nanos));
    }

    public TIMESTAMP(Timestamp ts) {
        this.value = (Timestamp) ts.clone();
        setBytes(encode(ts.toLocalDateTime()));
    }

    public TIMESTAMP(Date date) {
        this(new Timestamp(date.getTime()));
    }

    public TIMESTAMP(Time time) {
        this(new Timestamp(time.getTime()));
    }

    public TIMESTAMP(String s) {
        this(Timestamp.valueOf(s.trim()));
    }

    static byte[] encode(LocalDateTime t) {
        byte[] d = DATE.encode(t);
        byte[] b = new byte[11];
        System.arraycopy(d, 0, b, 0, 7);
        int n = t.getNano();
        b[7] = (byte) (n >>> 24);
        b[8] = (byte) (n >>> 16);
        b[9] = (byte) (n >>> 8);
        b[10] = (byte) n;
        return b;
    }

    @Override
    public Object toJdbc() {
        return value.clone();
    }

    @Override
    public Timestamp timestampValue() throws SQLException {
        return (Timestamp) value.clone();
    }

    public Time timeValue() {
        return new Time(value.getTime());
    }

    public LocalDateTime localDateTimeValue() {
        return value.toLocalDateTime();
    }

    @Override
    public String stringValue() {
        return value.toString();
    }

    public static Timestamp toTimestamp(byte[] bytes) {
        return (Timestamp) new TIMESTAMP(bytes).value.clone();
    }

    public static String toString(byte[] bytes) {
        return new TIMESTAMP(bytes).stringValue();
    }
}
