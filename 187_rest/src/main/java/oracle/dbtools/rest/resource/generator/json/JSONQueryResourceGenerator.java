/*
 * Serves the "json/query" resource. It builds a bound query from the metadata and request, starts
 * pagination from the request and the metadata's pagination settings, executes the query, and
 * streams the result set to the renderer together with the pagination state.
 * JSONFeedResourceGenerator inherits this logic with a different renderer.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.LegacyQueryResource;

@Provides
@Named("json/query")
@GeneratesResource(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_DESCRIPTION"),
		example = "select * from emp")
public class JSONQueryResourceGenerator implements ResourceGenerator {

	private final LegacyQueryResource generator;
	private final JDBCResources jdbc;
	private final Pagination pagination;

	@Inject
	JSONQueryResourceGenerator(JDBCResources jdbc, LegacyQueryResource generator, Pagination pagination) {
		this.jdbc = jdbc;
		this.generator = generator;
		this.pagination = pagination;
	}

	@Override
	public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Null until assigned, so the finally block can close whatever was opened before a
		// failure.
		BindableQuery stmt = null;
		ResultSet rs = null;
		try {
			stmt = jdbc.query(metadata, request);
			// The pagination state is built from the request and metadata before the query runs,
			// so a failure here happens before any database execution.
			PaginationState state = this.pagination.startPagination(request, metadata.pagination());
			rs = stmt.executeQuery();
			// The renderer gets the state alongside the rows and reads from the still-open result
			// set.
			generator.generate(request, response, rs, state);
		} catch (SQLException e) {
			// Any SQLException, from building, executing or rendering, leaves as the exception
			// that this handler returns.
			throw JDBCServletResponseExceptions.handle(e);
		} finally {
			// Runs on success and on failure, so the cursor and statement are released either way.
			Closeables.close(rs, stmt);
		}
	}

}
