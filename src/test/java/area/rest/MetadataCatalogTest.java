package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The metadata catalog of a pool ({@code GET /ords/<pool>/metadata-catalog/}) lists the published
 * {@code GET} services of the schema's {@code user_ords_services} view (made here as a table, the
 * program's own database holding none): each service of a fixed route, with the links to it and to
 * its description; a route with parameters is left out.
 */
class MetadataCatalogTest {
	@Test
	void catalogListsPublishedServices(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String catalog = server.base + "/hr/metadata-catalog/";
			assertEquals(500, PoolModulesTest.get(catalog).getResponseCode());
			RestSqlTest.post(server.base + "/hr/_/sql", "application/sql", "create table user_ords_services (name varchar(128),"
					+ " base_path varchar(255), pattern varchar(255), source_type varchar(64), handler_id integer, method varchar(10),"
					+ " status varchar(20));\ninsert into user_ords_services values ('sys', '/sys/', 'tables/', 'json/query', 1, 'GET', 'PUBLISHED');\n"
					+ "insert into user_ords_services values ('one', '/sys/', 'tables/:id', 'json/query', 2, 'GET', 'PUBLISHED');\n"
					+ "insert into user_ords_services values ('add', '/sys/', 'tables/', 'plsql/block', 3, 'POST', 'PUBLISHED');\n");
			final String listed = PoolModulesTest.body(PoolModulesTest.get(catalog));
			assertTrue(listed.startsWith("{\"items\":[{\"name\":\"sys\",\"links\":[{\"rel\":\"describes\",\"href\":\"" + server.base
					+ "/hr/sys/tables/\"},{\"rel\":\"canonical\",\"href\":\"" + catalog + "sys/tables/\",\"mediaType\":\"application/json\"}]}],"
					+ "\"hasMore\":false"), listed);
			// a module service's own entry carries its name
			RestSqlTest.post(server.base + "/hr/_/sql", "application/sql", "create table user_ords_modules (id integer, uri_prefix varchar(255));\n"
					+ "create table user_ords_templates (id integer, module_id integer, uri_template varchar(255));\n"
					+ "create table user_ords_handlers (id integer, template_id integer);\ninsert into user_ords_modules values (1, '/sys/');\n"
					+ "insert into user_ords_templates values (1, 1, 'tables/');\ninsert into user_ords_handlers values (1, 1);\n");
			final String entry = PoolModulesTest.body(PoolModulesTest.get(catalog + "sys/tables/"));
			assertTrue(entry.startsWith("{\"name\":\"sys\","), entry);
		} finally {
			server.process.destroyForcibly();
		}
	}
}
