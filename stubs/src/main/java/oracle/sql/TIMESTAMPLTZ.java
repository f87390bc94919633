/*
 * Stand-in for the maker's SQL value type TIMESTAMPLTZ (not served by any registry): a timestamp
 * shown in the session's local time zone, held as a Timestamp (an instant).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;

public class TIMESTAMPLTZ extends Datum {

    private final Timestamp value;

    public TIMESTAMPLTZ(Timestamp value) {
        this.value = (Timestamp) value.clone();
        setBytes(TIMESTAMP.encode(value.toLocalDateTime()));
    }

    public TIMESTAMPLTZ(Connection conn, Timestamp value) {
        this(value);
    }

    public TIMESTAMPLTZ(Connection conn, Timestamp value, Calendar cal) {
        this(value);
    }

    @Override
    public Object toJdbc() {
        return timestampValue();
    }

    @Override
    public Timestamp timestampValue() {
        return (Timestamp) value.clone();
    }

    public Timestamp timestampValue(Connection conn) {
        return timestampValue();
    }

    public Timestamp timestampValue(Connection conn, Calendar cal) {
        return timestampValue();
    }

    public String stringValue(Connection conn) {
        return stringValue();
    }

    @Override
    public String stringValue() {
        return value.toString();
    }
}
