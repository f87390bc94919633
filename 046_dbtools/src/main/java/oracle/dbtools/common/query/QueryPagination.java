/*
 * Lets callers check whether a statement uses the paging parameter names, and wraps a row iterator
 * so that its rows carry page offset and page size. Row iteration, removal and closing all go to
 * the wrapped iterator unchanged. The page values are read from the Paginated state each time they
 * are asked for, not copied when the wrapper is made. The class holds no instance state; it only
 * has static helpers, the paging name constants and one private wrapper type.
 */
package oracle.dbtools.common.query;

import java.io.IOException;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.Closeables;

/**
 * Pagination for statements marked as supporting pagination
 * 
 * @see {@link Paginated}
 */
public abstract class QueryPagination {
    /**
     * The only constructor is private and the class is abstract, so it cannot be created or
     * extended outside this file.
     */
    private QueryPagination() {
    }

    /**
     * Returns whether a statement supports pagination
     * 
     * @param stmt the statement
     * @return whether the statement is paginated
     */
    public static boolean isPaginated(Statement stmt) {
        // How many of the four paging names must appear is up to Statement.usesParameters; this
        // method only passes the private name array.
        return stmt.usesParameters(PAGING_PARAMETERS);
    }

    /**
     * Applies pagination to a row iterator
     * 
     * @param pagination pagination state
     * @param rows input rows
     * @return paginated result rows
     */
    public static Results paginated(Paginated pagination, ResultRowIterator rows) {
        // Nothing is read ahead of time, because the wrapper pulls rows lazily from the given
        // iterator. Once wrapped, the caller should close the returned Results instead of the raw
        // rows.
        return new PaginatedResultRows(pagination, rows);
    }

    /**
     * A pure delegate: iteration goes to the rows and paging values go to the pagination object,
     * and neither is changed or buffered here.
     */
    private static final class PaginatedResultRows implements Results {
        private final Paginated pagination;
        private final ResultRowIterator rows;

        private PaginatedResultRows(Paginated pagination, ResultRowIterator rows) {
            super();
            this.pagination = pagination;
            this.rows = rows;
        }

        @Override
        public boolean beforeNext() {
            return rows.beforeNext();
        }

        @Override
        public void close() throws IOException {
            // Closing the wrapper releases the wrapped rows through the Closeables helper, so one
            // close call on the Results is enough.
            Closeables.close(rows);
        }

        @Override
        public boolean hasNext() {
            return rows.hasNext();
        }

        @Override
        public ResultRow next() {
            return rows.next();
        }

        @Override
        public long pageOffset() {
            // Each call reads the value from the Paginated state, so the result follows that
            // object if it changes.
            return pagination.pageOffset();
        }

        @Override
        public long pageSize() {
            return pagination.pageSize();
        }

        @Override
        public void remove() {
            rows.remove();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("PaginatedResultRows [pagination=");
            builder.append(pagination);
            builder.append(", rows=");
            builder.append(rows);
            builder.append("]");
            return builder.toString();
        }
    }

    public static final String IMPLICIT_ROW_NUMBER_COLUMN = "rn___";

    public static final String ROW_COUNT = "row_count";

    public static final String PAGE_SIZE = "page_size";

    public static final String ROW_OFFSET = "row_offset";

    public static final String PAGE_OFFSET = "page_offset";

    /**
     * The array is private so that outside code cannot change the set of names isPaginated checks.
     */
    private static final String[] PAGING_PARAMETERS = { ROW_OFFSET, PAGE_OFFSET, ROW_COUNT, PAGE_SIZE };
}
