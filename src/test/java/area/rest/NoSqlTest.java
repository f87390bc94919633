/*
 * Each test registers a store under an alias with the nosqladd command in a fresh configuration
 * folder. Most then start a standalone server on that folder through PoolModulesTest.Server and
 * drive the store's HTTP paths with send and PoolModulesTest.get. Covered are table and index
 * creation, inserts with one bad key, full, ranged, index and single-row reads, deletion and the
 * catalog. Also covered are the Location of a row keyed with a space, a failed secure registration
 * and a PUT whose body makes no row. Servers are stopped with destroy and waitFor, so each process
 * has ended before JUnit removes the temporary folder.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the NoSQL store plug-in under standalone, over the store client's stand-in (tables kept in
 * the server's process): {@code nosqladd} configures a store under an alias; {@code /ords/<alias>/ddl/}
 * makes a table and an index, {@code /tables/<table>/} takes rows and lists them with a {@code ?q=}
 * range, {@code /tables/<table>/<key>} answers and deletes one, and the metadata catalog lists the
 * tables.
 */
class NoSqlTest {
	@Test
	void storeTablesAnswer(@TempDir final Path folder) throws Exception {
		// nosqladd runs before the server starts, so the server finds the store's properties under
		// conf/ords/nosql when it comes up.
		final Path conf = folder.resolve("conf"); // a fresh configuration folder, as configdir names it
		final Program.Result added = Program.run(null, List.of("-Dconfig.dir=" + conf), "nosqladd", "sales", "kvstore",
				"localhost:5000");
		assertEquals(0, added.status, added.toString());
		assertTrue(Files.exists(conf.resolve("ords/nosql/sales/nosql.properties")), added.toString());

		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String store = server.base + "/sales";
			// DDL goes as text/plain because send picks JSON only for bodies that start with a
			// brace; a second create of an existing table answers 400.
			assertEquals(200, send("POST", store + "/ddl/", "create table users (id integer, name string, age integer, primary key(id))"));
			assertEquals(200, send("POST", store + "/ddl/", "create index byage on users (age)"));
			assertEquals(400, send("POST", store + "/ddl/", "create table users (id integer, primary key(id))"));
			// Rows get ids 1 to 3 with age 20 + id * 10, that is 30, 40 and 50.
			for (int id = 1; id <= 3; id++) {
				assertEquals(201, send("POST", store + "/tables/users/", "{\"id\":" + id + ",\"name\":\"u" + id + "\",\"age\":" + (20 + id * 10) + "}"));
			}
			// A string where the integer key belongs is refused with 400, and the count of 3 below
			// shows no row was stored.
			assertEquals(400, send("POST", store + "/tables/users/", "{\"id\":\"one\"}"));

			final String all = PoolModulesTest.body(PoolModulesTest.get(store + "/tables/users/"));
			assertTrue(all.contains("\"id\":1,\"name\":\"u1\",\"age\":30") && all.contains("\"count\":3"), all);
			// $between [2,3] includes both ends: ids 2 and 3 give a count of 2, and u1 is left
			// out.
			final String range = PoolModulesTest.body(PoolModulesTest.get(store + "/tables/users/?q="
					+ URLEncoder.encode("{\"id\":{\"$between\":[2,3]}}", StandardCharsets.UTF_8)));
			assertTrue(range.contains("\"count\":2") && !range.contains("\"u1\""), range);
			// Age 40 on the byage index matches only id 2 (20 + 2 * 10); u3 has age 50 and must
			// not appear.
			final String byAge = PoolModulesTest.body(PoolModulesTest.get(store + "/tables/users/index/byage/40"));
			assertTrue(byAge.contains("\"name\":\"u2\"") && !byAge.contains("\"u3\""), byAge);
			final String one = PoolModulesTest.body(PoolModulesTest.get(store + "/tables/users/2"));
			// A single row comes back opening with its $version field, ahead of the row's own
			// columns.
			assertTrue(one.startsWith("{\"$version\":") && one.contains("\"name\":\"u2\""), one);

			// Once deleted, the row reads as 404, and so does a table that was never made.
			assertEquals(204, send("DELETE", store + "/tables/users/1", null));
			assertEquals(404, PoolModulesTest.get(store + "/tables/users/1").getResponseCode());
			assertEquals(404, PoolModulesTest.get(store + "/tables/nosuch/").getResponseCode());
			final String catalog = PoolModulesTest.body(PoolModulesTest.get(store + "/metadata-catalog/"));
			// The catalog lists the user table and leaves out any name containing system_.
			assertTrue(catalog.contains("\"name\":\"users\"") && !catalog.contains("system_"), catalog);
		} finally {
			server.process.destroy();
			server.process.waitFor();
		}
	}

	@Test
	void aRowWhoseKeyHoldsASpaceIsCreatedWithItsEncodedLocation(@TempDir final Path folder) throws Exception {
		final Path conf = folder.resolve("conf");
		assertEquals(0, Program.run(null, List.of("-Dconfig.dir=" + conf), "nosqladd", "shop", "kvstore", "localhost:5000").status);
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String store = server.base + "/shop";
			assertEquals(200, send("POST", store + "/ddl/", "create table cities (name string, pop integer, primary key(name))"));
			final HttpURLConnection created = PoolModulesTest.get(store + "/tables/cities/");
			created.setRequestMethod("POST");
			created.setRequestProperty("Content-Type", "application/json");
			created.setDoOutput(true);
			created.getOutputStream().write("{\"name\":\"New York\",\"pop\":8}".getBytes(StandardCharsets.UTF_8));
			assertEquals(201, created.getResponseCode());
			// The space in the key "New York" is percent-encoded as %20 in the Location header.
			assertEquals(store + "/tables/cities/New%20York", created.getHeaderField("Location"));
		} finally {
			server.process.destroy();
			server.process.waitFor();
		}
	}

	@Test
	void aSecureAddWithAMissingTrustFileFailsAndLeavesNoStoreBehind(@TempDir final Path folder) throws Exception {
		final Path conf = folder.resolve("conf");
		// The security file asks for ssl transport, while the trust file named in the arguments
		// does not exist; the run must fail and leave no store folder behind.
		final Path security = Files.writeString(folder.resolve("client.security"), "oracle.kv.transport=ssl\n");
		final Program.Result failed = Program.run(null, List.of("-Dconfig.dir=" + conf), "nosqladd", "--secure", "--clientSecurityFile",
				security.toString(), "--clientTrustFile", folder.resolve("none.trust").toString(), "--password", "pw", "sales", "kvstore", "localhost:5000");
		assertNotEquals(0, failed.status, failed.toString());
		assertFalse(Files.exists(conf.resolve("ords/nosql/sales")), failed.toString());
	}

	@Test
	void aPutWhoseBodyMakesNoRowIsRefused(@TempDir final Path folder) throws Exception {
		final Path conf = folder.resolve("conf");
		assertEquals(0, Program.run(null, List.of("-Dconfig.dir=" + conf), "nosqladd", "shop", "kvstore", "localhost:5000").status);
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String store = server.base + "/shop";
			assertEquals(200, send("POST", store + "/ddl/", "create table cities (id integer, name string, primary key(id))"));
			// A PUT to the table path whose id is a string cannot make a row and gets 400.
			assertEquals(400, send("PUT", store + "/tables/cities/", "{\"id\":\"one\"}"));
		} finally {
			server.process.destroy();
			server.process.waitFor();
		}
	}

	/**
	 * Sets the method on a connection from PoolModulesTest.get. When a body is given, it is
	 * labelled JSON if it starts with "{" and plain text otherwise, then written as UTF-8. A null
	 * body sends none, as for DELETE. getResponseCode sends the request and returns the status.
	 */
	private static int send(final String method, final String url, final String body) throws Exception {
		final HttpURLConnection http = PoolModulesTest.get(url);
		http.setRequestMethod(method);
		if (body != null) {
			http.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
			http.setDoOutput(true);
			http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return http.getResponseCode();
	}
}
