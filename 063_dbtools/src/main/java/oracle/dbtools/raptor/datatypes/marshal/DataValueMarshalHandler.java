package oracle.dbtools.raptor.datatypes.marshal;

import java.io.InputStream;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;

/**
 * Receives a value of the data types framework as events: the start of a value (a record or table
 * opens), its body (the text or bytes of a scalar), the members of a record or table (each marshalled
 * in turn) and its end.
 */
public interface DataValueMarshalHandler {
    /** Marshals a member value under its name (null: a table's element). */
    void marshal(DataValue value, String name);

    /** The text form the handler asks scalar values for. */
    StringType getStringType();

    void startDataValue(DataType datatype, String name, boolean isNull, Map<String, Object> propertyMap);

    void startDataValue(DataType datatype, String name, boolean isNull);

    void bodyDataValue(DataType datatype, String name, String text);

    void bodyDataValue(DataType datatype, String name, Readable text);

    void bodyDataValue(DataType datatype, String name, InputStream bytes);

    @Deprecated
    void bodyDataValue(DataType datatype, String name, char[] ch, int start, int length);

    void endDataValue(DataType datatype, String name, boolean isNull);

    StructureType getStructureType(DataType datatype);
}
