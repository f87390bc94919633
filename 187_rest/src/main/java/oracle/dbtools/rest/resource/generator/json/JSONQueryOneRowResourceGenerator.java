/*
 * Serves the "json/query;type=single" resource by building a bound query from the metadata and
 * request, executing it, and passing the result set to a one-row renderer. Unlike the paged query
 * generator, it does no pagination.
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
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.LegacyQueryOneRowResource;

@Provides
@Named("json/query;type=single")
@GeneratesResource(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_SINGLE_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "JSON_QUERY_SINGLE_DESCRIPTION"),
		example = "select * from emp where empno = :id")
public class JSONQueryOneRowResourceGenerator implements ResourceGenerator {

	private final LegacyQueryOneRowResource generator;
	private final JDBCResources jdbc;

	@Inject
	JSONQueryOneRowResourceGenerator(JDBCResources jdbc, LegacyQueryOneRowResource generator) {
		this.jdbc = jdbc;
		this.generator = generator;
	}

	@Override
	public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Starting at null lets the finally block run even when jdbc.query or executeQuery throws
		// before these are assigned.
		BindableQuery stmt = null;
		ResultSet rs = null;
		try {
			stmt = jdbc.query(metadata, request);
			rs = stmt.executeQuery();
			// The renderer reads from the open result set, so it must finish before the finally
			// block closes it.
			generator.generate(request, response, rs);
		} catch (SQLException e) {
			// SQL failures are converted into the exception that this handler returns, which is
			// then thrown.
			throw JDBCServletResponseExceptions.handle(e);
		} finally {
			// The result set is passed before the statement, so the cursor is listed ahead of its
			// owning statement.
			Closeables.close(rs, stmt);
		}
	}

}
