package oracle.dbtools.rest.resource.pagination.impl;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * The paging of one response, from the page the request asks for (its pagination context, null
 * for the first page) and the resource's pagination: {@link PaginationStrategy#PAGE_OFFSET} pages
 * are linked as {@code ?page=N}, {@link PaginationStrategy#ITEM_OFFSET} ones as
 * {@code ?offset=N} (as are those of a request asking by offset), each with the request's {@code limit}; the
 * request's other query fields stay.
 */
class PaginationStateImpl implements PaginationState {
	private final HttpServletRequest request;
	private final PaginationContext ctx;
	private final PaginationStrategy type;
	private final long pageSize;
	private final long offset;
	private boolean more;

	PaginationStateImpl(final HttpServletRequest request, final PaginationContext ctx, final long maximumLimit,
			final PaginationMetadata pagination) {
		this.request = request;
		this.ctx = ctx;
		this.type = pagination.type();
		final boolean paginated = PaginationStrategy.paginated(type);
		this.pageSize = paginated ? PaginationProvider.limit(ctx, pagination, maximumLimit) : -1L;
		this.offset = paginated ? PaginationProvider.offset(ctx, pagination, maximumLimit) : 0L;
	}

	private boolean paginated() {
		return pageSize > 0L;
	}

	@Override
	public long offset() {
		return offset;
	}

	@Override
	public long limit() {
		return paginated() ? pageSize + 1L : 0L;
	}

	@Override
	public boolean showItem(final long position) {
		if (!paginated() || position - offset < pageSize) {
			return true;
		}
		more = true;
		return false;
	}

	@Override
	public boolean finished() {
		return more;
	}

	@Override
	public String first() {
		return paginated() ? link(0L) : null;
	}

	@Override
	public String next() {
		return more ? link(offset + pageSize) : null;
	}

	@Override
	public String previous() {
		return paginated() && offset > 0L ? link(Math.max(0L, offset - pageSize)) : null;
	}

	/**
	 * @return the request's location asking for the page starting at the item
	 */
	private String link(final long itemOffset) {
		final StringBuilder b = new StringBuilder(request.getRequestURL());
		char separator = '?';
		final String query = request.getQueryString();
		if (query != null) {
			for (final String field : query.split("&")) {
				final String name = URLEncoding.decode(field.split("=", 2)[0]);
				if (!field.isEmpty() && !PaginationContext.QUERY_FIELDS.contains(name)) {
					b.append(separator).append(field);
					separator = '&';
				}
			}
		}
		// a request that asked by item offset is linked by item offsets, its pages not falling on page bounds
		if (PaginationStrategy.PAGE_OFFSET == type && (ctx == null || ctx.itemOffset() == -1L)) {
			final long page = itemOffset / pageSize;
			if (page > 0L) {
				b.append(separator).append("page=").append(page);
				separator = '&';
			}
		} else if (itemOffset > 0L) {
			b.append(separator).append("offset=").append(itemOffset);
			separator = '&';
		}
		if (ctx != null && ctx.limit() != -1L) {
			b.append(separator).append("limit=").append(ctx.limit());
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return "PaginationState [type=" + type + ", offset=" + offset + ", pageSize=" + pageSize + ", more=" + more
				+ ", fields=" + Arrays.asList(request.getQueryString()) + "]";
	}
}
