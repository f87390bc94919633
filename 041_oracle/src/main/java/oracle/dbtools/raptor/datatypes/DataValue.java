package oracle.dbtools.raptor.datatypes;

import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.util.StringValue;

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

    /** The value in the driver's form ({@link ValueType#DATUM}). */
    default Object getTypedValue() {
        return getTypedValue(ValueType.DATUM);
    }

    /** The whole value as text. */
    StringValue getStringValue();

    /** Whether its data type is one the framework holds. */
    boolean isSupported();

    /** Hands the value, named, to the handler as start, body (or members) and end events. */
    void marshal(DataValueMarshalHandler hd, String name);

    /** Hands the value, unnamed, to the handler. */
    void marshal(DataValueMarshalHandler hd);
}
