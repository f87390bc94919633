// Stand-in for the maker's document store (SODA) driver library, not served: the documents a read found.
package oracle.soda;

import java.io.Closeable;

public interface OracleCursor extends Closeable {
    boolean hasNext() throws OracleException;

    OracleDocument next() throws OracleException;
}
