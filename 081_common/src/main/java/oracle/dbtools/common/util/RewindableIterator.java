package oracle.dbtools.common.util;

import java.util.Iterator;

/**
 * An iterator that can start again from its first item.
 */
public interface RewindableIterator<T> extends Iterator<T> {
	/**
	 * @return an iterator over the items already returned followed by the rest
	 */
	Iterator<T> rewind();
}
