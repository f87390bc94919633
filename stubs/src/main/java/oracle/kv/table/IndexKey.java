// Stand-in for the key-value store client library (the maker's library, not served): values of the fields of an index, all or some leading ones.
package oracle.kv.table;

public interface IndexKey extends RecordValue {
    Index getIndex();
}
