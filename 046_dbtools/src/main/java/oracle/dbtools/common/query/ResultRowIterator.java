package oracle.dbtools.common.query;

import java.io.Closeable;
import java.util.Iterator;

/**
 * The rows of a query's results, read one after the other; closing it releases the results.
 */
public interface ResultRowIterator extends Iterator<ResultRow>, Closeable {
	/**
	 * @return true when the results are positioned before their first row
	 */
	boolean beforeNext();
}
