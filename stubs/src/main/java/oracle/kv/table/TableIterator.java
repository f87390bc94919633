// Stand-in for the key-value store client library (the maker's library, not served).
package oracle.kv.table;

import java.util.Iterator;

public interface TableIterator<K> extends Iterator<K> {
    void close();
}
