package oracle.dbtools.raptor.datatypes;

/**
 * A value of a data type that could not be marshalled.
 */
public class DataTypeMarshallingException extends DataTypeException {
    private static final long serialVersionUID = 1L;

    public DataTypeMarshallingException(String name, DataType datatype, Throwable cause) {
        super("Cannot marshal " + name + " of type " + datatype, cause);
    }
}
