/*
 * Answers GET requests on the roles path with a fixed query that lists role names sorted by name,
 * and hands it to the shared generators for JSON output. The query metadata is built once in the
 * constructor and reused by every request.
 */
package oracle.dbtools.rest.resource.roles.jdbc;

import java.io.IOException;
import java.sql.Connection;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

/**
 * Made available for injection, and only callers holding the ResourceModules privilege reach this
 * servlet.
 */
@Provides
@Dispatches(value = @PathTemplate("/oauth2/roles/"))
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
public class JDBCRoles extends HttpServlet {
	private final ResourceGeneratorMetadata collectionMetadata;
    private final ResourceGenerators generators;

	private static final long serialVersionUID = -6099826945505234870L;

	@Inject
	JDBCRoles(ResourceGenerators generators, Connection conn) {

		collectionMetadata = generators.builder()
			.content("select name from user_ords_roles order by name")
			.build();
		this.generators = generators;
	}


	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The json/query kind selects which generator renders the prebuilt query.
		generators.generate("json/query", collectionMetadata, request, response);
	}


}
