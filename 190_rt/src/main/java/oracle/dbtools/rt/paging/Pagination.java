/*
 * Builds navigation links for paged results and tells whether a statement is paged. paginate
 * parses a path's query string, removes a numeric "page" parameter and returns the remaining query
 * string with that offset, or 0 when the parameter is missing or not a number. hyperlinks starts
 * from that stripped target to make a row of $first, $previous and $next links. isPaginated looks
 * for any of the four paging parameter names among a statement's parameters.
 */
package oracle.dbtools.rt.paging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.query.ResultRows;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.rt.web.QueryString;

public abstract class Pagination {
	public static final String PAGE_SIZE = "page_size"; // same as limit: how many rows to return
	public static final String ROW_OFFSET = "row_offset"; // same as query offset: where to start
	public static final String PAGE_OFFSET = "page_offset"; // same as pages
	public static final String ROW_COUNT = "row_count";
	
	private Pagination()
	{
	}
	
	public static ResultRow hyperlinks(String path,long pageOffset,Iterator<ResultRow> rows)
	{
		// An offset of -1 or no row iterator means no links are produced at all.
		if (pageOffset == -1 || rows == null)
		{
			return null;
		}
		
		// Whether rows remain is read before anything else and decides whether a $next link is
		// added.
		boolean hasRows = rows.hasNext();
		
		Pair<QueryString,Long> page = paginate(path);
		
		if (page == null)
		{
			return null;
		}
		
		QueryString target = page.first();
		
		// A first page with no rows needs no navigation, so no row is returned.
		if (!hasRows && pageOffset == 0)
		{
			return null;
		}
		
		List<ResultRows.ResultColumn> columns = new ArrayList<ResultRows.ResultColumn>();
		
		if (pageOffset > 0)
		{
			String previous = target.toString();
			
			columns.add(ResultRows.column("$first",previous));
			
			// For offset 1 the previous page is the first page, so the link stays the target
			// without a page parameter; for offset 3 it becomes page=2.
			if (pageOffset > 1)
			{
				previous = target.replace(pageParameter(),Long.toString(pageOffset - 1)).toString();
			}
			
			columns.add(ResultRows.column("$previous",previous));			
		}
		
		if (hasRows)
		{
			String next = target.replace(pageParameter(),Long.toString(pageOffset + 1)).toString();
			
			columns.add(ResultRows.column("$next",next));			
		}
		
		return ResultRows.row(columns);
	}
	
	static Pair<QueryString,Long> paginate(String path)
	{
		QueryString existing = QueryString.parse(path);
		QueryString withoutPage = existing;
		
		String page = existing.get(pageParameter());
		
		long pageOffset = 0;
		
		// A page value that is not a number is left in the query string and the offset stays 0.
		if (page != null)
		{
			Long value = toLong(page);
			
			if (value != null)
			{
				withoutPage = existing.remove(pageParameter(),page);
			
				pageOffset = value;
			}
		}
		
		return Pair.pair(withoutPage,pageOffset);
	}
	
	private static Long toLong(String page)
	{
		try {
			return PrimitiveTypes.valueOf(page,Long.class);
		} catch (NumberFormatException nfe)
		{
			return null;
		}
	}
	
	private static String pageParameter()
	{
		return "page";
	}

	public static boolean isPaginated(Statement stmt)
	{
		boolean paginated = false;
		
		for (String parameter : stmt)
		{
			if (PAGE_OFFSET.equals(parameter) || ROW_OFFSET.equals(parameter) ||
				PAGE_SIZE.equals(parameter) || ROW_COUNT.equals(parameter))
			{
				paginated = true;
				
				break;
			}
		}
		
		return paginated;
	}
}
