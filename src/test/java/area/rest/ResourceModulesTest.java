package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.HasAllowedMethods;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.resource.pagination.PaginatedRequests;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCResourceStatements;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceHandlerScore;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModule;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModules;

/**
 * Job: a resource module written in its XML form is read by the program's module reader, becomes
 * a module set whose dispatcher chooses the module's handler for a request (path and method), and
 * hands the handler's source, parameters and pagination to the resource generators; the source
 * runs on the program's own database with its parameters.
 */
class ResourceModulesTest {
	static final String MODULE = "<module xmlns=\"http://xmlns.oracle.com/apex/resource-template\""
			+ " name=\"hr\" uri-prefix=\"hr/\" page-size=\"25\">\n"
			+ " <template pattern=\"emp/:id\">\n"
			+ "  <handler method=\"GET\" type=\"json/query;type=single\">\n"
			+ "   <content>\n    select ename from routes_emp where empno = :id and ename &lt;&gt; ':id'\n   </content>\n"
			+ "   <parameter name=\"id\" type=\"Integer\"/>\n"
			+ "   <parameter name=\"X-Who\" aliasing=\"who\" source=\"header\"/>\n"
			+ "  </handler>\n"
			+ " </template>\n"
			+ " <template pattern=\"dept/{deptno}\">\n"
			+ "  <handler type=\"json/collection\"><content>select * from emp where deptno = :deptno</content></handler>\n"
			+ " </template>\n"
			+ "</module>\n";

	@Test
	void moduleDispatchesToItsHandler(@TempDir final Path folder) throws Exception {
		final ApplicationContext app = new ApplicationContext(
				ConfigurationContext.builder().using(folder.resolve("ords")).build(),
				ApplicationContext.using(ResourceModulesTest.class.getClassLoader()));
		try {
			final Services services = app.services();
			final XMLResourceModules modules = services.acquire(XMLResourceModules.class);
			final XMLResourceModule module = modules.read(new ByteArrayInputStream(MODULE.getBytes(StandardCharsets.UTF_8)));
			assertEquals("hr", module.name());

			final ResourceGenerators generators = services.acquire(ResourceGenerators.class);
			final XMLResourceModuleSet set = new XMLResourceModuleSet.Builder(new XMLResourceModuleSet.Dependencies(modules,
					services.acquire(PathTemplates.class), services.acquire(ResourceModulePatterns.class),
					services.acquire(JDBCDispatchHooks.class), null, generators))
					.add(new ByteArrayInputStream(MODULE.getBytes(StandardCharsets.UTF_8))).build();
			final DispatchableServlet dispatcher = set.dispatcher(services.acquire(DispatchableServletDependencies.class),
					generators);

			final HttpRequests requests = new HttpRequests();
			final URI base = URI.create("http://localhost:8080/ords");
			final DispatchScore score = dispatcher.canDispatch(requests.get(base, "/hr/emp/7839"));
			assertTrue(score.isMatch());
			final ResourceGeneratorMetadata handler = ((ResourceHandlerScore) score).resourceGeneratorMetadata();
			assertEquals("json/query;type=single", handler.sourceType());
			assertEquals("select ename from routes_emp where empno = :id and ename <> ':id'", handler.content());
			assertEquals(PaginationStrategy.NONE, handler.pagination().type());
			assertEquals(25, handler.pagination().limit());
			ResourceGeneratorParameter id = null;
			ResourceGeneratorParameter who = null;
			for (final ResourceGeneratorParameter p : handler.parameters()) {
				if ("id".equals(p.name())) {
					id = p;
				} else {
					who = p;
				}
			}
			assertEquals(Integer.class, id.type());
			assertEquals(ParameterAccess.IN, id.access());
			assertEquals(ResourceGeneratorParameter.Kind.URI, id.kind());
			assertEquals(ResourceGeneratorParameter.Kind.HEADER, who.kind());
			assertEquals("who", who.alias());
			assertEquals(String.class, who.type());

			// the handler's source runs on the program's own database, its parameters bound by
			// name and converted to their types
			final JDBCStatements jdbc = services.acquire(JDBCStatements.class);
			try (Connection conn = DriverManager.getConnection("jdbc:emulator")) {
				jdbc.batchStatements("create table routes_emp (empno integer, ename varchar(20));\n"
						+ "insert into routes_emp values (7839, 'KING');\n"
						+ "insert into routes_emp values (7698, 'BLAKE')\n").execute(conn);
				final Statement query = services.acquire(JDBCResourceStatements.class).query(handler);
				try (BindableQuery bound = jdbc.query(conn, query)) {
					bound.bind(Map.of("id", "7839", "X-Who", "scott"));
					try (ResultSet rs = bound.executeQuery()) {
						assertTrue(rs.next());
						assertEquals("KING", rs.getString(1));
						assertFalse(rs.next());
					}
				}
			}

			assertFalse(dispatcher.canDispatch(requests.get(base, "/hr/jobs/10")).isMatch());
			// a URI template; a handler without a method is a GET
			final DispatchScore dept = dispatcher.canDispatch(requests.get(base, "/hr/dept/10"));
			assertEquals(PaginationStrategy.ITEM_OFFSET,
					((ResourceHandlerScore) dept).resourceGeneratorMetadata().pagination().type());
			final HttpServletRequest delete = requests.request("DELETE", base, "/hr/emp/7839", "");
			// a method the template has no handler for: the methods it allows (405)
			final DispatchScore other = dispatcher.canDispatch(delete);
			assertFalse(other instanceof ResourceHandlerScore);
			assertEquals("[GET]", java.util.Arrays.toString(((HasAllowedMethods) other).allowedMethods()));

			// written back, the handler's source is kept as it is (CDATA)
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			modules.write(module, out);
			final String xml = out.toString(StandardCharsets.UTF_8);
			assertTrue(xml.contains("<![CDATA[select ename from routes_emp where empno = :id and ename <> ':id']]>"), xml);
			assertEquals("hr/", modules.read(new ByteArrayInputStream(out.toByteArray())).uriPrefix());
		} finally {
			app.close();
		}
	}

	/**
	 * A page of a paginated collection, as a request asks for it ({@code ?page=1}): the rows the
	 * query is bound to fetch (the page and one more), the items shown, and the links to the
	 * pages around it, the request's other query fields kept.
	 */
	@Test
	void pageOfCollection(@TempDir final Path folder) throws Exception {
		final ApplicationContext app = new ApplicationContext(
				ConfigurationContext.builder().using(folder.resolve("ords")).build(),
				ApplicationContext.using(ResourceModulesTest.class.getClassLoader()));
		try {
			final Services services = app.services();
			final HttpServletRequest request = services.acquire(PaginatedRequests.class).modify(new HttpRequests()
					.get(URI.create("http://localhost:8080/ords"), "/hr/emp/?page=1&dept=10"));
			final PaginationMetadata byPage = new PaginationMetadataImpl(25, PaginationStrategy.PAGE_OFFSET);

			final Map<String, Object> binds = services.acquire(JDBCPagination.class).paginationParameters(byPage, request);
			assertEquals(26L, binds.get("row_offset"));
			assertEquals(26L, binds.get("page_size"));
			assertEquals(51L, binds.get("row_count"));
			final HttpServletRequest byOffset = services.acquire(PaginatedRequests.class).modify(new HttpRequests()
					.get(URI.create("http://localhost:8080/ords"), "/hr/emp/?offset=25"));
			assertEquals(51L, services.acquire(JDBCPagination.class)
					.paginationParameters(new PaginationMetadataImpl(25, PaginationStrategy.ITEM_OFFSET), byOffset).get("row_count"));

			// the query is wrapped to read those rows; its parameters become the JDBC placeholders
			final Statement query = services.acquire(Statements.class).query()
					.append("select * from emp where deptno = :deptno and ename <> ':x' -- :y\n").build();
			final Statement page = services.acquire(JDBCPagination.class).paginate(query, byPage);
			final String jdbc = StatementBuilder.encode(page);
			assertTrue(jdbc.contains("where deptno = /*in:deptno*/? and ename <> ':x' -- :y\n"), jdbc);
			assertTrue(jdbc.endsWith("between /*in:row_offset*/? and /*in:row_count*/?"), jdbc);
			assertEquals(BigInteger.class, page.parameter("ROW_OFFSET").type());
			assertEquals(String.class, page.parameter("deptno").type());

			final PaginationState state = services.acquire(Pagination.class).startPagination(request, byPage);
			assertEquals(25, state.offset());
			assertEquals(26, state.limit());
			for (long position = 25; position < 50; position++) {
				assertTrue(state.showItem(position));
				assertFalse(state.finished());
			}
			assertFalse(state.showItem(50));
			assertTrue(state.finished());
			assertEquals("http://localhost:8080/ords/hr/emp/?dept=10&page=2", state.next());
			assertEquals("http://localhost:8080/ords/hr/emp/?dept=10", state.previous());
			assertEquals("http://localhost:8080/ords/hr/emp/?dept=10", state.first());

			// the last page: no further item, no next page
			final PaginationState last = services.acquire(Pagination.class).startPagination(request, byPage);
			assertTrue(last.showItem(25));
			assertFalse(last.finished());
			assertEquals(null, last.next());
		} finally {
			app.close();
		}
	}

	/**
	 * A template with an {@code <etag>} query answers with the tag of that query's rows, and a request
	 * naming the tag in {@code If-None-Match} is answered 304 (the tag was read from the generator's
	 * response before it was written out: 500).
	 */
	@Test
	void templateEtagAnswersNotModified(@TempDir final Path folder) throws Exception {
		java.nio.file.Files.writeString(java.nio.file.Files.createDirectories(folder.resolve("conf/ords/jdbc/hr")).resolve("tagged.xml"),
				"<module xmlns=\"http://xmlns.oracle.com/apex/resource-template\" name=\"tagged\" uri-prefix=\"tagged/\">"
						+ "<template pattern=\"one\"><etag>select ibmreqd from sysibm.sysdummy1</etag><handler method=\"GET\" type=\"json/query\">"
						+ "<content>select ibmreqd from sysibm.sysdummy1</content></handler></template></module>\n");
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final java.net.HttpURLConnection first = PoolModulesTest.get(server.base + "/hr/tagged/one");
			assertEquals(200, first.getResponseCode());
			final String tag = first.getHeaderField("ETag");
			assertTrue(tag != null && tag.startsWith("\""), String.valueOf(tag));
			final java.net.HttpURLConnection again = PoolModulesTest.get(server.base + "/hr/tagged/one");
			again.setRequestProperty("If-None-Match", tag);
			assertEquals(304, again.getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * A collection whose URI parameter holds a space is answered whole, its {@code describedby} link
	 * encoded: the link was made of the decoded path, which is no URI, and the answer broke off. A page's
	 * {@code next} link of a non-ASCII segment is encoded as {@code self} is (it kept the segment as typed).
	 */
	@Test
	void collectionOfAnEncodedSegmentLinksItsMetadata(@TempDir final Path folder) throws Exception {
		java.nio.file.Files.writeString(java.nio.file.Files.createDirectories(folder.resolve("conf/ords/jdbc/hr")).resolve("grp.xml"),
				"<module xmlns=\"http://xmlns.oracle.com/apex/resource-template\" name=\"grp\" uri-prefix=\"grp/\">"
						+ "<template pattern=\"of/:g/\"><handler method=\"GET\" type=\"json/collection\" page-size=\"1\">"
						+ "<content>select cast(:g as varchar(10)) as g from sysibm.sysdummy1 union all select 'x' from sysibm.sysdummy1</content>"
						+ "</handler></template></module>\n");
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String body = PoolModulesTest.body(PoolModulesTest.get(server.base + "/hr/grp/of/a%20b/"));
			assertTrue(body.contains("{\"g\":\"a b\"}"), body);
			assertTrue(body.contains("/ords/hr/metadata-catalog/grp/of/a%20b/\""), body);
			final String page = PoolModulesTest.body(PoolModulesTest.get(server.base + "/hr/grp/of/%C3%A9t%C3%A9/"));
			assertTrue(page.contains("/ords/hr/grp/of/%C3%A9t%C3%A9/?offset=1\""), page);
		} finally {
			server.process.destroyForcibly();
		}
	}
}
