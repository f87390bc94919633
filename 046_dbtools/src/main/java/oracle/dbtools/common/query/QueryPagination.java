package oracle.dbtools.common.query;

import oracle.dbtools.common.stmt.Statement;

/**
 * The parameters of a query wrapped to read one page (see the REST pagination's wrapper).
 */
public final class QueryPagination {
	private QueryPagination() {
	}

	/** the column numbering the rows of the wrapped query */
	public static final String IMPLICIT_ROW_NUMBER_COLUMN = "RN___";

	public static final String PAGE_OFFSET = "page_offset";

	public static final String PAGE_SIZE = "page_size";

	/**
	 * @return true when the statement is a query wrapped to read a page
	 */
	public static boolean isPaginated(final Statement stmt) {
		return stmt.text().indexOf(IMPLICIT_ROW_NUMBER_COLUMN) != -1 && stmt.usesParameters("row_offset", "row_count");
	}
}
