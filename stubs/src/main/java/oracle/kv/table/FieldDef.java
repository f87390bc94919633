// Stand-in for the key-value store client library (the maker's library, not served): the type of a field.
package oracle.kv.table;

public interface FieldDef {
    enum Type {
        ARRAY, BOOLEAN, DOUBLE, ENUM, FLOAT, INTEGER, LONG, MAP, RECORD, STRING, BINARY, FIXED_BINARY
    }

    Type getType();

    String getDescription();

    default boolean isArray() {
        return getType() == Type.ARRAY;
    }

    default boolean isMap() {
        return getType() == Type.MAP;
    }

    default boolean isRecord() {
        return getType() == Type.RECORD;
    }

    default RecordDef asRecord() {
        if (!isRecord()) {
            throw new ClassCastException("Not a record: " + getType());
        }
        return (RecordDef) this;
    }

    default boolean isEnum() {
        return getType() == Type.ENUM;
    }

    default boolean isString() {
        return getType() == Type.STRING;
    }

    default boolean isBoolean() {
        return getType() == Type.BOOLEAN;
    }

    default boolean isDouble() {
        return getType() == Type.DOUBLE;
    }

    default boolean isFloat() {
        return getType() == Type.FLOAT;
    }

    default boolean isInteger() {
        return getType() == Type.INTEGER;
    }

    default boolean isLong() {
        return getType() == Type.LONG;
    }

    /** Integers, longs, doubles, floats, strings and enumerations may be fields of a key. */
    default boolean isValidKeyField() {
        switch (getType()) {
            case INTEGER: case LONG: case DOUBLE: case FLOAT: case STRING: case ENUM:
                return true;
            default:
                return false;
        }
    }

    default boolean isValidIndexField() {
        return isValidKeyField() || isBoolean();
    }

    EnumValue createEnum(String value);
}
