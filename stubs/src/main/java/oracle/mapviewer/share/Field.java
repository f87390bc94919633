/* Stand-in for the maker's map viewer library (not served by any registry): a typed attribute
   value of a map feature. */
package oracle.mapviewer.share;

public class Field {
    private final Object value;
    private final String type;

    private Field(Object value, String type) {
        this.value = value;
        this.type = type;
    }

    /** A field of the named type ("string", ...) holding value. */
    public static Field createField(Object value, String type) {
        return new Field(value, type);
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
