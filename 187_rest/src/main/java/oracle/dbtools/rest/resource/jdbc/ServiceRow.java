/*
 * Carries one handler row as immutable package-private fields that the constructor sets once and
 * callers read directly. The ids are held as Number, so whatever numeric type the row supplies is
 * kept as it is, and nothing here checks for null.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

/**
 * One handler row of the services of a schema, as {@link JDBCModuleMetadataLoader} reads it.
 */
final class ServiceRow {
	ServiceRow(final Number moduleId, final Number templateId, final Number handlerId, final String method,
			final String sourceType, final PaginationMetadata pagination, final String sourceHead) {
		this.moduleId = moduleId;
		this.templateId = templateId;
		this.handlerId = handlerId;
		this.method = method;
		this.sourceType = sourceType;
		this.pagination = pagination;
		this.sourceHead = sourceHead;
	}

	final Number handlerId;
	final String method;
	final Number moduleId;
	final PaginationMetadata pagination;
	final String sourceHead;
	final String sourceType;
	final Number templateId;
}
