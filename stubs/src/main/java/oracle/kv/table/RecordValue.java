// Stand-in for the key-value store client library (the maker's library, not served): values of named fields.
package oracle.kv.table;

public interface RecordValue extends FieldValue {
    RecordDef getDefinition();

    FieldValue get(String name);

    RecordValue put(String name, String value);

    RecordValue put(String name, int value);

    RecordValue put(String name, long value);

    RecordValue put(String name, double value);

    RecordValue put(String name, float value);

    RecordValue put(String name, boolean value);

    /** A binary field's value (or a fixed binary field's, of its size). */
    RecordValue put(String name, byte[] value);

    RecordValue putEnum(String name, String value);

    ArrayValue putArray(String name);

    MapValue putMap(String name);

    RecordValue putRecord(String name);
}
