// Stand-in for the key-value store client library (the maker's library, not served): a range of values of one field.
package oracle.kv.table;

public interface FieldRange {
    String getFieldName();

    FieldRange setStart(String value, boolean inclusive);

    FieldRange setStart(int value, boolean inclusive);

    FieldRange setStart(long value, boolean inclusive);

    FieldRange setStart(double value, boolean inclusive);

    FieldRange setStart(float value, boolean inclusive);

    FieldRange setStart(EnumValue value, boolean inclusive);

    FieldRange setEnd(String value, boolean inclusive);

    FieldRange setEnd(int value, boolean inclusive);

    FieldRange setEnd(long value, boolean inclusive);

    FieldRange setEnd(double value, boolean inclusive);

    FieldRange setEnd(float value, boolean inclusive);

    FieldRange setEnd(EnumValue value, boolean inclusive);

    MultiRowOptions createMultiRowOptions();
}
