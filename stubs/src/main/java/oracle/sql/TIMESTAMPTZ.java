/*
 * Stand-in for the maker's SQL value type TIMESTAMPTZ (not served by any registry): a timestamp
 * with its time zone, held as a ZonedDateTime.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;

public class TIMESTAMPTZ extends Datum {

    private final ZonedDateTime value;

    /** A time stamp's text (yyyy-mm-dd hh:mm:ss.f), of the wall clock in the value's own zone. */
    private static final DateTimeFormatter TEXT = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm:ss")
            .appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).toFormatter();

    public TIMESTAMPTZ(ZonedDateTime value) {
        this.value = value;
    }

    public TIMESTAMPTZ(OffsetDateTime value) {
        this(value.toZonedDateTime());
    }

    /** The instant of ts, seen in the zone given. */
    public TIMESTAMPTZ(Connection conn, Timestamp ts, ZoneId zone) {
        this(ts.toInstant().atZone(zone));
    }

    public TIMESTAMPTZ(Connection conn, Timestamp ts) {
        this(conn, ts, ZoneId.systemDefault());
    }

    @Override
    public Object toJdbc() {
        return timestampValue();
    }

    @Override
    public Timestamp timestampValue() {
        return Timestamp.from(value.toInstant());
    }

    public Timestamp timestampValue(Connection conn) {
        return timestampValue();
    }

    public ZonedDateTime zonedDateTimeValue() {
        return value;
    }

    public OffsetDateTime offsetDateTimeValue() {
        return value.toOffsetDateTime();
    }

    public String stringValue(Connection conn) {
        return stringValue();
    }

    @Override
    public String stringValue() {
        return TEXT.format(value) + " " + value.getZone().getId();
    }
}
