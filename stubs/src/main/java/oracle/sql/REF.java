/*
 * Stand-in for the maker's SQL value type REF (not served by any registry): a reference to an
 * object row, holding the object it points to (java.sql.Ref).
 */
package oracle.sql;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

public class REF extends Datum implements Ref {

    private final String typeName;
    private Object value;

    public REF(String typeName, Object value) {
        this.typeName = typeName;
        this.value = value;
    }

    @Override
    public String getBaseTypeName() {
        return typeName;
    }

    @Override
    public Object getObject(Map<String, Class<?>> map) {
        return value;
    }

    @Override
    public Object getObject() {
        return value;
    }

    @Override
    public void setObject(Object value) {
        this.value = value;
    }

    public Object getValue() throws SQLException {
        return value;
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() {
        return String.valueOf(value);
    }
}
