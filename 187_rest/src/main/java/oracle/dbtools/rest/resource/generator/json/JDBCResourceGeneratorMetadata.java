/*
 * Extends the generic resource-generator metadata with settings for rows read over JDBC: whether
 * metadata is emitted, which fields are ignored, which fields are keys, and whether key fields are
 * included. Instances are built through the nested builder and changed by calling modify(),
 * adjusting the builder, then calling build() again.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.util.Set;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public interface JDBCResourceGeneratorMetadata extends ResourceGeneratorMetadata {
	/**
	 * Each inherited builder method is redeclared to return this builder type, so a chain of calls
	 * can still reach the JDBC-only setters and end in a JDBC build().
	 */
	public interface Builder extends ResourceGeneratorMetadata.Builder {

		@Override
		JDBCResourceGeneratorMetadata build();

		@Override
		JDBCResourceGeneratorMetadata.Builder add(Iterable<ResourceGeneratorParameter> param);

		@Override
		JDBCResourceGeneratorMetadata.Builder add(ResourceGeneratorParameter param);

		@Override
		JDBCResourceGeneratorMetadata.Builder content(String content);

		@Override
		JDBCResourceGeneratorMetadata.Builder editable(boolean editable);

		@Override
		JDBCResourceGeneratorMetadata.Builder etag(String etag);

		@Override
		JDBCResourceGeneratorMetadata.Builder pagination(int limit, PaginationStrategy strategy);

		@Override
		JDBCResourceGeneratorMetadata.Builder pagination(PaginationMetadata paging);

		@Override
		JDBCResourceGeneratorMetadata.Builder pattern(RoutePattern pattern);

		@Override
		JDBCResourceGeneratorMetadata.Builder remove(String name);

		@Override
		JDBCResourceGeneratorMetadata.Builder sourceType(String sourceType);

		JDBCResourceGeneratorMetadata.Builder hasMetadata(boolean hasMetadata);

		/**
		 * Field names are taken as an Iterable and exposed as a Set through ignoredFields().
		 */
		JDBCResourceGeneratorMetadata.Builder ignoredFields(Iterable<String> ignoredFields);

		JDBCResourceGeneratorMetadata.Builder includeKeyFields(boolean includeKeys);

		JDBCResourceGeneratorMetadata.Builder keyFields(Iterable<String> keyFields);
	}

	boolean hasMetadata();

	Set<String> ignoredFields();

	boolean includeKeyFields();

	Set<String> keyFields();

	/**
	 * Returns a builder preloaded with this instance's values; building it gives a new instance
	 * rather than changing this one.
	 */
	Builder modify();

}
