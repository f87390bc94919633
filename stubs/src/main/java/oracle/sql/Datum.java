/*
 * Stand-in for the maker's SQL value type Datum (not served by any registry): the base of the SQL
 * value classes. Each subclass keeps its value in a plain JDK type and answers the conversions
 * the project calls; a conversion a type does not have ends in a SQLException.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public abstract class Datum {

    private byte[] bytes;

    protected Datum() {
    }

    protected Datum(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The value as the JDK's JDBC type for it. */
    public abstract Object toJdbc() throws SQLException;

    /** Whether the datum holds SQL NULL. */
    public boolean isNull() {
        try {
            return toJdbc() == null;
        } catch (SQLException e) {
            return false;
        }
    }

    public byte[] getBytes() {
        return bytes == null ? null : bytes.clone();
    }

    public byte[] shareBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String stringValue() throws SQLException {
        Object v = toJdbc();
        return v == null ? null : v.toString();
    }

    public BigDecimal bigDecimalValue() throws SQLException {
        throw unsupported("BigDecimal");
    }

    public double doubleValue() throws SQLException {
        return bigDecimalValue().doubleValue();
    }

    public float floatValue() throws SQLException {
        return bigDecimalValue().floatValue();
    }

    public long longValue() throws SQLException {
        return bigDecimalValue().longValue();
    }

    public int intValue() throws SQLException {
        return bigDecimalValue().intValue();
    }

    public Timestamp timestampValue() throws SQLException {
        throw unsupported("Timestamp");
    }

    public Date dateValue() throws SQLException {
        return new Date(timestampValue().getTime());
    }

    public Date dateValue(java.sql.Connection conn) throws SQLException {
        return dateValue();
    }

    /** Whether the value can be had as the given Java type. */
    public boolean isConvertibleTo(Class<?> type) {
        try {
            Object v = toJdbc();
            return type == String.class || (v != null && type.isInstance(v));
        } catch (SQLException e) {
            return false;
        }
    }

    protected SQLException unsupported(String target) {
        return new SQLException("Conversion of " + getClass().getSimpleName() + " to " + target + " is not supported");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        try {
            return java.util.Objects.equals(toJdbc(), ((Datum) o).toJdbc());
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        try {
            return java.util.Objects.hashCode(toJdbc());
        } catch (SQLException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        try {
            return stringValue();
        } catch (SQLException e) {
            return super.toString();
        }
    }
}
