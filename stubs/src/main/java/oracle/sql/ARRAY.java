/*
 * Stand-in for the maker's SQL value type ARRAY (not served by any registry): a collection value,
 * its elements held in a Java array (java.sql.Array).
 */
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

/**
 * Elements that are not Datum objects come back as null from getOracleArray, and after free they
 * stay readable, while java.sql.Array makes calls after free throw.
 */
public class ARRAY extends Datum implements oracle.jdbc.OracleArray {

    private final ArrayDescriptor descriptor;
    private final Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
        this.descriptor = descriptor;
        this.elements = elements == null ? new Object[0] : ((Object[]) elements).clone();
    }

    public ArrayDescriptor getDescriptor() {
        return descriptor;
    }

    public Datum[] getOracleArray() throws SQLException {
        Datum[] d = new Datum[elements.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = elements[i] instanceof Datum ? (Datum) elements[i] : null;
        }
        return d;
    }

    public String getSQLTypeName() throws SQLException {
        return descriptor.getName();
    }

    /** The elements as doubles; each must be a number. */
    @Override
    public double[] getDoubleArray() throws SQLException {
        double[] d = new double[elements.length];
        for (int i = 0; i < d.length; i++) {
            Object e = elements[i] instanceof Datum ? ((Datum) elements[i]).toJdbc() : elements[i];
            if (!(e instanceof Number)) {
                throw new SQLException("Element " + (i + 1) + " is not a number");
            }
            d[i] = ((Number) e).doubleValue();
        }
        return d;
    }

    public int length() {
        return elements.length;
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        return descriptor.getName();
    }

    @Override
    public int getBaseType() throws SQLException {
        // Always JAVA_OBJECT here, whatever the elements hold; the driver's ARRAY reports the SQL
        // type code of its element type.
        return java.sql.Types.JAVA_OBJECT;
    }

    @Override
    public Object getArray() {
        return elements.clone();
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) {
        return getArray();
    }

    @Override
    public Object getArray(long index, int count) {
        return Arrays.copyOfRange(elements, (int) index - 1, (int) index - 1 + count);
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) {
        return getArray(index, count);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        // Every getResultSet form throws here, while the driver's ARRAY returns one row of index
        // and value per element.
        throw unsupported("ResultSet");
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw unsupported("ResultSet");
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw unsupported("ResultSet");
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw unsupported("ResultSet");
    }

    @Override
    public void free() {
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() throws SQLException {
        return getBaseTypeName() + Arrays.toString(elements).replace('[', '(').replace(']', ')');
    }
}
