package oracle.dbtools.raptor.datatypes;

/**
 * A value held with its data type, that can show itself as text.
 */
public interface DataValue {
    /** The value as text, cut to the given number of characters (0 or less: all). */
    CharSequence getStringValue(int length) throws DataTypeException;

    boolean isNull();

    DataType getDataType();

    /** The value in the given form (e.g. the driver's value object). */
    Object getTypedValue(ValueType valueType);
}
