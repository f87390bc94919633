// Stand-in for the key-value store client library (the maker's library, not served): a value of a field.
package oracle.kv.table;

public interface FieldValue {
    FieldDef.Type getType();

    /** The value as JSON text. */
    String toJsonString(boolean pretty);

    /** Whether this is the value of a field that is not set. */
    default boolean isNull() {
        return false;
    }

    default StringValue asString() {
        throw new ClassCastException("Not a string: " + getType());
    }

    default EnumValue asEnum() {
        throw new ClassCastException("Not an enumeration: " + getType());
    }

    default BooleanValue asBoolean() {
        throw new ClassCastException("Not a boolean: " + getType());
    }

    default DoubleValue asDouble() {
        throw new ClassCastException("Not a double: " + getType());
    }

    default FloatValue asFloat() {
        throw new ClassCastException("Not a float: " + getType());
    }

    default IntegerValue asInteger() {
        throw new ClassCastException("Not an integer: " + getType());
    }

    default LongValue asLong() {
        throw new ClassCastException("Not a long: " + getType());
    }
}
