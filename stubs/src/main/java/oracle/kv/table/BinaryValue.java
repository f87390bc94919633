// Stand-in for the key-value store client library (the maker's library, not served): a value of a binary field.
package oracle.kv.table;

public interface BinaryValue extends FieldValue {
    byte[] get();
}
