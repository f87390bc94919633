// Stand-in for the key-value store client library (the maker's library, not served): values in order.
package oracle.kv.table;

public interface ArrayValue extends FieldValue {
    FieldValue get(int index);

    int size();

    ArrayValue add(String value);

    ArrayValue add(int value);

    ArrayValue add(long value);

    ArrayValue add(double value);

    ArrayValue add(float value);

    ArrayValue add(boolean value);

    ArrayValue addEnum(String value);

    ArrayValue addArray();

    MapValue addMap();

    RecordValue addRecord();
}
