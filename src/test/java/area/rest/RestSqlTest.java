package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: REST-enabled SQL under standalone: {@code POST /ords/<pool>/_/sql} runs a script (as text,
 * or as JSON) on the pool and answers each statement's outcome as JSON: a query's rows, a count of
 * changed rows, a failing statement's error (the script going on); without a SQL developer's
 * credentials it is refused.
 */
class RestSqlTest {
	@Test
	void scriptRunsOnThePool(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String sql = server.base + "/hr/_/sql";
			for (final String credentials : new String[] { null, "dev:wrong" }) {
				final HttpURLConnection refused = request(sql, "application/sql", "select 1 from sysibm.sysdummy1", credentials);
				assertEquals(401, refused.getResponseCode(), credentials);
			}
			final String script = post(sql, "application/sql", "create table orders (id integer, qty integer);\n"
					+ "insert into orders values (1, 7);\ninsert into orders values (2, 3)\n/\ncommit;\nselect * from nosuch;\n"
					+ "begin insert into orders values (3, 5); end;\n/\ndelete from orders where id = 3;\n"
					+ "select id, qty from orders order by id;\nselect * from dual;\n");
			assertTrue(script.startsWith("{\"env\":{\"defaultTimeZone\":"), script);
			assertTrue(script.contains("\"statementType\":\"dml\",\"statementPos\":{\"startLine\":3,\"endLine\":3},"
					+ "\"statementText\":\"insert into orders values (2, 3)\",\"response\":[],\"result\":1}"), script);
			// an end of the transaction, which the program's own database takes through JDBC alone
			assertTrue(script.contains("\"statementText\":\"commit\",\"response\":[],\"result\":0}"), script);
			assertTrue(script.contains("\"statementText\":\"select * from nosuch\",\"response\":[],\"result\":0,\"errorCode\":"), script);
			// a block runs on the program's own database (the row it inserted deleted)
			assertTrue(script.contains("\"statementText\":\"delete from orders where id = 3\",\"response\":[],\"result\":1}"), script);
			assertTrue(script.contains("\"items\":[{\"id\":1,\"qty\":7},{\"id\":2,\"qty\":3}],\"hasMore\":false"), script);
			// read by the program's own database as its other statements are (dual)
			assertTrue(script.contains("\"items\":[{\"dummy\":\"X\"}]"), script);

			final String json = post(sql, "application/json", "{\"statementText\":\"select qty from orders order by id\",\"offset\":1,\"limit\":1}");
			assertTrue(json.contains("\"items\":[{\"qty\":3}],\"hasMore\":false,\"limit\":1,\"offset\":1,\"count\":1"), json);
			// a value bound by its name, as the REST JDBC driver sends it
			final String named = post(sql, "application/json", "{\"statementText\":\"select qty from orders where id = :id\",\"binds\":"
					+ "[{\"name\":\"id\",\"data_type\":\"NUMBER\",\"value\":2}]}");
			assertTrue(named.contains("\"items\":[{\"qty\":3}]"), named);
			final String batch = post(sql, "application/json", "{\"statementText\":[\"update orders set qty = 0\",\"delete from orders where id = 1\"]}");
			assertTrue(batch.contains("\"result\":[2,1]"), batch);
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void aTimestampBindInTheDriversFormIsATimestamp(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			// as the REST JDBC driver sends a setTimestamp's value: ISO text, which the database reads not as a timestamp
			final String json = post(server.base + "/hr/_/sql", "application/json", "{\"statementText\":\"select 1 as x from dual"
					+ " where current_timestamp > ?\",\"binds\":[{\"index\":1,\"data_type\":\"TIMESTAMP\",\"value\":\"2024-01-31T10:00:00\"}]}");
			assertTrue(json.contains("\"items\":[{\"x\":1}]"), json);
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void aBodyOfAnotherTypeIsRefusedWithItsText(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final HttpURLConnection http = request(server.base + "/hr/_/sql", "text/plain", "select 1 from dual", "dev:devpw");
			assertEquals(415, http.getResponseCode());
			final String page = new String(http.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			// the text of 066's HttpMessages InvalidContentType (the page gave "Content-Type: Content-Type")
			assertTrue(page.contains("Content-Type header names a type of body that this resource does not take"), page);
		} finally {
			server.process.destroyForcibly();
		}
	}

	static String post(final String url, final String type, final String body) throws Exception {
		final HttpURLConnection http = request(url, type, body, "dev:devpw");
		assertEquals(200, http.getResponseCode());
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static HttpURLConnection request(final String url, final String type, final String body, final String credentials) throws Exception {
		final HttpURLConnection http = PoolModulesTest.get(url);
		http.setRequestMethod("POST");
		http.setRequestProperty("Content-Type", type);
		if (credentials != null) {
			http.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		http.setDoOutput(true);
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		http.setFixedLengthStreamingMode(bytes.length); // sent once: not sent again on a stale connection
		http.getOutputStream().write(bytes);
		return http;
	}
}
