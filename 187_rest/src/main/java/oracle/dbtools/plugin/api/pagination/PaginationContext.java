package oracle.dbtools.plugin.api.pagination;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pagination a request asks for through its query: {@code page}, {@code offset} and
 * {@code limit}, each -1 when absent.
 */
public interface PaginationContext {
	/**
	 * The query fields that carry pagination.
	 */
	List<String> QUERY_FIELDS = Collections.unmodifiableList(Arrays.asList("page", "offset", "limit"));

	/**
	 * @return the page asked for, -1 when none
	 */
	long pageOffset();

	/**
	 * @return the item to start at, -1 when none
	 */
	long itemOffset();

	/**
	 * @return the most items to return, -1 when none
	 */
	long limit();

	/**
	 * Builds a context.
	 */
	interface Builder {
		Builder pageOffset(long pageOffset);

		Builder itemOffset(long itemOffset);

		Builder limit(long limit);

		PaginationContext build();
	}
}
