package oracle.dbtools.raptor.datatypes.values;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.util.StringValue;

/**
 * A value under a name (an argument's, a column's): it is the value in every respect, and
 * marshals itself under its name. Two named values are equal when their values are.
 */
public class NamedDataValue implements DataValue {
    private final String name;
    private final DataValue value;

    protected NamedDataValue(String name, DataValue value) {
        this.name = name;
        this.value = value;
    }

    /** The value under the name; a named value is renamed rather than wrapped again. */
    public static NamedDataValue getNamedDataValue(String name, DataValue value) {
        if (value instanceof NamedDataValue) {
            value = ((NamedDataValue) value).getValue();
        }
        return new NamedDataValue(name, value);
    }

    public String getName() {
        return name;
    }

    public DataValue getValue() {
        return value;
    }

    public CharSequence getStringValue(int length) throws DataTypeException {
        return value.getStringValue(length);
    }

    public boolean isNull() {
        return value.isNull();
    }

    public DataType getDataType() {
        return value.getDataType();
    }

    public Object getTypedValue(ValueType valueType) {
        return value.getTypedValue(valueType);
    }

    public StringValue getStringValue() {
        return value.getStringValue();
    }

    public boolean isSupported() {
        return value.isSupported();
    }

    public void marshal(DataValueMarshalHandler hd, String name) {
        value.marshal(hd, name);
    }

    public void marshal(DataValueMarshalHandler hd) {
        value.marshal(hd, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NamedDataValue) {
            obj = ((NamedDataValue) obj).getValue();
        }
        return value.equals(obj);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
