// Stand-in for the key-value store client library (the maker's library, not served): values under string keys.
package oracle.kv.table;

public interface MapValue extends FieldValue {
    FieldValue get(String key);

    MapValue put(String key, String value);

    MapValue put(String key, int value);

    MapValue put(String key, long value);

    MapValue put(String key, double value);

    MapValue put(String key, float value);

    MapValue put(String key, boolean value);

    MapValue putEnum(String key, String value);

    ArrayValue putArray(String key);

    MapValue putMap(String key);

    RecordValue putRecord(String key);
}
