/*
 * Rewrites JDBC queries for paging and works out the row-window bind values for each request, as
 * the JDBC pagination service. The paginate method wraps a query so each row gets a row_number
 * column, and paginationParameters computes the values bound to that query from the
 * PaginationContext stored on the request and the resource's PaginationMetadata. The page size is
 * capped by a configured maximum, which startPagination also passes to the per-request state.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

@Provides({JDBCPagination.class, Pagination.class})
public class PaginationProvider implements JDBCPagination {

	private final Configuration conf;

	@Inject
	PaginationProvider(Configuration conf) {
		this.conf = conf;
	}


	@Override
	public boolean ignore(String name) {
		return IMPLICIT_ROW_NUMBER_COLUMN.equals(name);
	}

	// The first configured value wins: misc.pagination.maxRows, then jdbc.maxRows, then the
	// built-in 500.
	public long maximumLimit() {
		String text = conf.get(MAX_ITEMS_PER_PAGE_PROP);
		if (text == null)
			text = conf.get("jdbc.maxRows");
		if (text == null)
			text = MAX_ITEMS_PER_PAGE;
		return PrimitiveTypes.valueOf(text, Long.class);
	}

	@Override
	public Statement paginate(Statement stmt, PaginationMetadata metadata) {
		if (PaginationStrategy.NONE == metadata.type())
			return stmt;

		// The wrapped SQL only references row_offset and row_count. The other parameters are
		// declared but go unused by the text itself.
		Statement.Builder builder = stmt.modify();
		builder.prepend(AUTO_PAGINATE_PREFIX);
		builder.append(AUTO_PAGINATE_SUFFIX);
		if (PaginationStrategy.PAGE_OFFSET == metadata.type())
			builder.parameter("page_offset", BigInteger.class);
		builder.parameter("page_size", BigInteger.class);
		builder.parameter("row_offset", BigInteger.class);
		builder.parameter("row_count", BigInteger.class);

		return builder.build();
	}

	@Override
	public Map<String, Object> paginationParameters(PaginationMetadata metadata, HttpServletRequest request) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		PaginationContext ctx = paginationContext(request);
		// The limit is taken before ctx is checked because limit() accepts a null context and then
		// falls back to the metadata limit.
		long limit = limit(ctx, metadata, maximumLimit());

		if (ctx == null) {
			// Parameters for the first page
			boolean paginated = PaginationStrategy.NONE != metadata.type();
			if (paginated) {
				params.put("page_offset", 0L);
				params.put("row_offset", 1L);
				params.put("page_size", limit + 1L);
				// rowCount(0, limit + 1) gives 1 + limit + 1 - 1, so with limit 25 rows 1 to 26
				// are selected: one row beyond the limit.
				params.put("row_count", rowCount(0, limit + 1L));
			}
		} else {
			switch (metadata.type()) {
				case PAGE_OFFSET: if (ctx.itemOffset() == -1L) {
					params.put("page_offset", ctx.pageOffset());
					params.put("row_offset", rowOffset(ctx.pageOffset(), limit));
					params.put("page_size", limit + 1L);
					// With pageOffset 2 and limit 25, row_offset is 51 and row_count is 76, again
					// limit + 1 rows.
					params.put("row_count", rowOffset(ctx.pageOffset(), limit) + limit);
					break;
				}
				// an item offset given to a paged resource counts in items, as offset() does
				case ITEM_OFFSET: {
					params.put("row_offset", ctx.itemOffset() + 1L);
					params.put("row_count", ctx.itemOffset() + 1L + limit);
					params.put("page_size", limit + 1L);
					break;
				}
				default: {
					throw new BadRequestException();
				}
			}
		}

		return params;
	}

	@Override
	public PaginationState startPagination(HttpServletRequest request, PaginationMetadata pagination) {
		PaginationContext ctx = paginationContext(request);
		// A context on a resource marked not paginated means the client sent paging parameters it
		// may not use, so the request is rejected.
		if (PaginationStrategy.NOT_PAGINATED == pagination.type() && ctx != null) 
			throw new BadRequestException(Reason.reason("query.string", NOT_PAGINATED));
		return new PaginationStateImpl(request, ctx, maximumLimit(), pagination);
	}

	private PaginationContext paginationContext(HttpServletRequest request) {
		// A null result means no paging was requested, and callers treat that as the first page.
		PaginationContext ctx = (PaginationContext)request.getAttribute(PAGINATION_CONTEXT_ATTR);
		return ctx;
	}

	private long rowCount(long pageOffset, long itemsPerPage) {
		long rowOffset = rowOffset(pageOffset, itemsPerPage);
		long rowCount = rowOffset + itemsPerPage - 1L;
		return rowCount;
	}

	private long rowOffset(long pageOffset, long itemsPerPage) {
		return 1L + pageOffset * itemsPerPage;
	}

	// A context limit of -1 means unset, so the metadata limit applies. With no context, metadata
	// 1000 and maximum 500, the result is 500.
	static long limit(PaginationContext ctx, PaginationMetadata pagination, long maximumLimit) {
		long limit = -1L;
		if (ctx != null)
			limit = ctx.limit();
		if (limit == -1L)
			limit = pagination.limit();
		if (limit > maximumLimit)
			limit = maximumLimit;
		return limit;
	}

	// An item offset takes precedence over a page offset. Page 3 with limit 25 gives offset 75,
	// and with neither set the offset stays 0.
	static long offset(PaginationContext ctx, PaginationMetadata pagination, long maximumLimit) {
		long offset = 0L;
		if (ctx != null) {
			if (ctx.itemOffset() != -1L) {
				offset = ctx.itemOffset();
			} else if (ctx.pageOffset() != -1L) {
				long limit = limit(ctx, pagination, maximumLimit);
				offset = ctx.pageOffset() * limit;
			}
		}
		return offset;
	}

	static final public String IMPLICIT_ROW_NUMBER_COLUMN = "RN___";

	// Fills the {rn} placeholders with the implicit column name, so the generated SQL and ignore()
	// use the same name.
	private static final String encode(String sqlWithImplicitRowNumber) {
		Template t = new Template(sqlWithImplicitRowNumber);
		return t.encode(new String[] {"rn", IMPLICIT_ROW_NUMBER_COLUMN});
	}

	private static final String
	AUTO_PAGINATE_PREFIX =
			encode("select * from (\n"
					+ "select q_.* , row_number() over (order by 1) {rn} from (\n");

	private static final String
	AUTO_PAGINATE_SUFFIX = encode("\n"
			+ ") q_\n"
			+ ") \n"
			+ "where {rn} between :row_offset and :row_count");

	private static final String MAX_ITEMS_PER_PAGE = "500";

	private static final String MAX_ITEMS_PER_PAGE_PROP = "misc.pagination.maxRows";

	private static final Translatable NOT_PAGINATED = new TranslatableMessage(ResourceGeneratorMessages.class,
			"ResourceNotPaginated", "");

	private static final String PAGINATION_CONTEXT_ATTR = PaginationContext.class.getName();

}
