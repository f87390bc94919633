/*
 * Stand-in for the maker's SQL value type STRUCT (not served by any registry): an object type
 * value, its attributes held in an array (java.sql.Struct).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

public class STRUCT extends Datum implements Struct {

    private final StructDescriptor descriptor;
    private final Object[] attributes;

    public STRUCT(StructDescriptor descriptor, Connection conn, Object[] attributes) throws SQLException {
        this.descriptor = descriptor;
        this.attributes = attributes == null ? new Object[0] : attributes.clone();
    }

    public StructDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getSQLTypeName() throws SQLException {
        return descriptor.getName();
    }

    @Override
    public Object[] getAttributes() {
        return attributes.clone();
    }

    @Override
    public Object[] getAttributes(Map<String, Class<?>> map) {
        return getAttributes();
    }

    public Datum[] getOracleAttributes() {
        Datum[] d = new Datum[attributes.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = attributes[i] instanceof Datum ? (Datum) attributes[i] : null;
        }
        return d;
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() throws SQLException {
        StringBuilder sb = new StringBuilder(getSQLTypeName()).append('(');
        for (int i = 0; i < attributes.length; i++) {
            sb.append(i == 0 ? "" : ",").append(attributes[i]);
        }
        return sb.append(')').toString();
    }
}
