/*
 * Holds a page limit and a strategy as given, with no range check, so a zero or negative limit or
 * a null strategy passes through unchanged.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * A page size and a pagination strategy.
 */
public class PaginationMetadataImpl implements PaginationMetadata {
	private final long limit;
	private final PaginationStrategy type;

	public PaginationMetadataImpl(final long limit, final PaginationStrategy type) {
		this.limit = limit;
		this.type = type;
	}

	@Override
	public long limit() {
		return limit;
	}

	@Override
	public PaginationStrategy type() {
		return type;
	}

	@Override
	public String toString() {
		return "PaginationMetadata [limit=" + limit + ", type=" + type + "]";
	}
}
