package oracle.dbtools.plugin.api.pagination;

/**
 * How a resource is paged: the most items a page holds and the pagination strategy.
 */
public interface PaginationMetadata {
	/**
	 * A resource that is not paginated.
	 */
	PaginationMetadata NOT_PAGINATED = new PaginationMetadata() {
		@Override
		public long limit() {
			return -1L;
		}

		@Override
		public PaginationStrategy type() {
			return PaginationStrategy.NOT_PAGINATED;
		}
	};

	/**
	 * @return the most items in a page
	 */
	long limit();

	PaginationStrategy type();
}
