package oracle.dbtools.metadata.persistence;

import java.util.Iterator;

/** An iterator over repository objects (or rows) that holds database resources until it is closed. */
public interface CloseableIterator<T> extends Iterator<T> {
    void close();
}
