/*
 * Stand-in for the maker's SQL value type ANYDATA (not served by any registry): a self-describing
 * value, held with the descriptor of its type.
 */
package oracle.sql;

public class ANYDATA extends Datum {

    private final TypeDescriptor typeDescriptor;
    private final Datum data;

    public ANYDATA(TypeDescriptor typeDescriptor, Datum data) {
        this.typeDescriptor = typeDescriptor;
        this.data = data;
    }

    public TypeDescriptor getTypeDescriptor() {
        return typeDescriptor;
    }

    public Datum accessDatum() {
        return data;
    }

    public boolean isNull() {
        return data == null;
    }

    @Override
    public Object toJdbc() throws java.sql.SQLException {
        return data == null ? null : data.toJdbc();
    }
}
