// Stand-in for the key-value store client library (the maker's library, not served): a value of a binary field of
// a fixed size.
package oracle.kv.table;

public interface FixedBinaryValue extends FieldValue {
    byte[] get();
}
