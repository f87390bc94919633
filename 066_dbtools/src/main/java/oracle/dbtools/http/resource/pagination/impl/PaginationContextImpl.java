package oracle.dbtools.http.resource.pagination.impl;

import oracle.dbtools.plugin.api.pagination.PaginationContext;

/**
 * The pagination fields taken from a request's query by {@link PaginatedRequestsProvider}.
 */
final class PaginationContextImpl implements PaginationContext {
	private PaginationContextImpl(final Builder b) {
		// a request giving neither a page nor an offset (a limit alone) asks for the first page
		this.pageOffset = b.pageOffset == -1 && b.itemOffset == -1 ? 0 : b.pageOffset;
		this.itemOffset = b.itemOffset;
		this.limit = b.limit;
	}

	static PaginationContext.Builder builder(final Dependencies deps) {
		return new Builder();
	}

	@Override
	public long itemOffset() {
		return itemOffset;
	}

	@Override
	public long limit() {
		return limit;
	}

	@Override
	public long pageOffset() {
		return pageOffset;
	}

	@Override
	public String toString() {
		return "page=" + pageOffset + ", offset=" + itemOffset + ", limit=" + limit;
	}

	private final long itemOffset;
	private final long limit;
	private final long pageOffset;

	/**
	 * What building a context needs; the fields alone, as it stands.
	 */
	static final class Dependencies {
	}

	private static final class Builder implements PaginationContext.Builder {
		@Override
		public PaginationContext build() {
			return new PaginationContextImpl(this);
		}

		@Override
		public PaginationContext.Builder itemOffset(final long itemOffset) {
			this.itemOffset = itemOffset;
			return this;
		}

		@Override
		public PaginationContext.Builder limit(final long limit) {
			this.limit = limit;
			return this;
		}

		@Override
		public PaginationContext.Builder pageOffset(final long pageOffset) {
			this.pageOffset = pageOffset;
			return this;
		}

		private long itemOffset = -1;
		private long limit = -1;
		private long pageOffset = -1;
	}
}
