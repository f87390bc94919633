package oracle.dbtools.common.query;

/**
 * The rows of one page of a query's results.
 */
public interface Results extends ResultRowIterator, Paginated {
}
