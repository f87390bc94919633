package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: under standalone, a pool folder of the configuration ({@code ords/jdbc/<pool>/pool.xml} on
 * the program's own database) maps {@code /ords/<pool>/} to the pool, and the resource modules
 * of its folder answer there: a {@code json/query} handler gives its rows as JSON with the links of
 * the pages around, a {@code :id} template one row, a method a template lacks 405, an unknown
 * template 404; {@code csv/query} and {@code resource/lob} handlers answer as CSV and as the
 * row's content, {@code json/collection} and {@code json/item} with their links, a {@code plsql/block}
 * handler under {@code POST} inserts a row; the generator types are listed at the root (the default pool's folder), and a JSON
 * filter narrows the rows. A pool of {@code ords/conf/<pool>.xml} answers at the path its entry of
 * {@code url-mapping.xml} names, the default pool {@code conf/apex.xml} at the others.
 */
public class PoolModulesTest {
	static final String POOL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
			+ "<entry key=\"jdbc.connectionFactory\">emulator</entry>\n<entry key=\"db.username\">HR</entry>\n"
			+ "<entry key=\"db.password\">secret</entry>\n</properties>\n";

	static final String MODULE = "<module xmlns=\"http://xmlns.oracle.com/apex/resource-template\" name=\"sys\""
			+ " uri-prefix=\"sys/\" page-size=\"3\">\n"
			+ " <template pattern=\"tables/\">\n  <handler method=\"GET\" type=\"json/query\"><content>"
			+ "select t.tablename, (select count(*) from sys.syscolumns c where c.referenceid = t.tableid) as cols"
			+ " from sys.systables t where t.tabletype = 'S' order by t.tablename</content></handler>\n </template>\n"
			+ " <template pattern=\"count\">\n  <handler method=\"GET\" type=\"json/query\"><content>"
			+ "select count(*) from sys.systables</content></handler>\n </template>\n"
			+ " <template pattern=\"tables/:id\">\n  <handler method=\"GET\" type=\"json/query;type=single\"><content>"
			+ "select tablename, tabletype from sys.systables where tablename = :id</content></handler>\n </template>\n"
			+ " <template pattern=\"dummy.csv\">\n  <handler method=\"GET\" type=\"csv/query\"><content>"
			+ "select ibmreqd, 'a,b' from sysibm.sysdummy1</content></handler>\n </template>\n"
			+ " <template pattern=\"note\">\n  <handler method=\"GET\" type=\"resource/lob\"><content>"
			+ "select 'text/plain', 'a note', 'note.txt' from sysibm.sysdummy1</content></handler>\n </template>\n"
			+ " <template pattern=\"checks/\">\n  <handler method=\"GET\" type=\"json/collection\"><content>"
			+ "select tablename, tabletype from sys.systables where tablename like 'SYSC%' order by tablename</content></handler>\n </template>\n"
			+ " <template pattern=\"checks/:id\">\n  <handler method=\"GET\" type=\"json/item\"><content>"
			+ "select tablename, tabletype from sys.systables where tablename = :id</content></handler>\n </template>\n"
			+ " <template pattern=\"one\">\n  <handler method=\"POST\" type=\"json/query;type=single\"><content>"
			+ "select ibmreqd from sysibm.sysdummy1 where 1 = :n</content></handler>\n </template>\n"
			+ " <template pattern=\"notes/\">\n  <handler method=\"GET\" type=\"json/query\"><content>"
			+ "select id, name from notes order by id</content></handler>\n  <handler method=\"POST\" type=\"plsql/block\"><content>"
			+ "begin insert into notes values (:id, :name); htp.p('Status: 201'); htp.p(''); htp.prn('added ' || :name); end;"
			+ "</content></handler>\n </template>\n <template pattern=\"notes/twice\">\n  <handler method=\"POST\" type=\"plsql/block\">"
			+ "<content>begin insert into notes values (:id, :name); insert into notes values (:id, :name); end;</content></handler>\n </template>\n"
			+ " <template pattern=\"notes/list\">\n  <handler method=\"GET\" type=\"plsql/block\"><content>begin htp.p('Content-Type: text/plain');"
			+ " htp.p(''); for r in (select id, name from notes order by id) loop htp.prn(r.id || '=' || r.name || ';'); end loop; end;"
			+ "</content></handler>\n </template>\n"
			+ " <template pattern=\"files/:path\">\n  <handler method=\"POST\" type=\"plsql/block\"><content>"
			+ "begin insert into files values (:path, :content_type, :body); end;</content></handler>\n  <handler method=\"GET\""
			+ " type=\"resource/lob\"><content>select content_type, body from files where path = :path</content></handler>\n </template>\n"
			+ "</module>\n";

	@Test
	void moduleOfPoolFolderAnswers(@TempDir final Path folder) throws Exception {
		final Server server = Server.start(folder);
		try {
			// at the root, the default pool's folder (apex) serves; first, so that the pool folder hr is mapped after it
			final String types = body(get(server.base + "/rt/resource/types"));
			assertTrue(types.contains("\"type\":\"json/query\"") && types.contains("\"type\":\"plsql/block\""), types);
			final String tables = server.base + "/hr/sys/tables/";
			final String first = body(get(tables));
			assertTrue(first.startsWith("{\"items\":[{\"tablename\":\"SYSALIASES\",\"cols\":"), first);
			assertEquals(3, first.split("\"tablename\"").length - 1, first);
			assertTrue(first.contains("{\"rel\":\"next\",\"href\":\"" + tables + "?page=1\"}"), first);
			final String second = body(get(tables + "?page=1"));
			assertTrue(second.startsWith("{\"items\":[{\"tablename\":\"SYSCOLUMNS\"") && second.contains("\"rel\":\"prev\""), second);
			assertTrue(body(get(tables + "?offset=1&limit=1")).startsWith("{\"items\":[{\"tablename\":\"SYSCHECKS\""));
			assertEquals(400, get(tables + "?page=abc").getResponseCode());

			assertEquals("{\"tablename\":\"SYSTABLES\",\"tabletype\":\"S\"}", body(get(tables + "SYSTABLES")));
			final String count = body(get(server.base + "/hr/sys/count")); // an unaliased expression named by its text
			assertTrue(count.startsWith("{\"items\":[{\"count(*)\":"), count);
			assertEquals(404, get(tables + "NOSUCH").getResponseCode());
			final HttpURLConnection delete = get(tables + "SYSTABLES");
			delete.setRequestMethod("DELETE");
			assertEquals(405, delete.getResponseCode());
			assertEquals(404, get(server.base + "/hr/sys/nothing").getResponseCode());
			assertEquals("Y,\"a,b\"\n", body(get(server.base + "/hr/sys/dummy.csv")));
			final HttpURLConnection note = get(server.base + "/hr/sys/note");
			assertEquals("a note", body(note));
			assertEquals("attachment; filename=\"note.txt\"", note.getHeaderField("Content-Disposition"));
			final String checks = body(get(server.base + "/hr/sys/checks/"));
			assertTrue(checks.startsWith("{\"items\":[{\"tablename\":\"SYSCHECKS\",\"tabletype\":\"S\"},") && checks
					.contains("\"hasMore\":true,\"limit\":3,\"offset\":0,\"count\":3,") && checks.contains("checks/?offset=3\"}"), checks);
			final String check = body(get(server.base + "/hr/sys/checks/SYSCHECKS"));
			assertEquals("{\"tablename\":\"SYSCHECKS\",\"tabletype\":\"S\",\"links\":[{\"rel\":\"collection\",\"href\":\""
					+ server.base + "/hr/sys/checks/\"}]}", check);
			// a number of the request's JSON body bound to a parameter the source reads as text; a body of a type with its charset
			assertEquals("{\"ibmreqd\":\"Y\"}", body(RestSqlTest.request(server.base + "/hr/sys/one", "application/json", "{\"n\":1}", null)));
			assertEquals("{\"ibmreqd\":\"Y\"}", body(RestSqlTest.request(server.base + "/hr/sys/one", "application/json; charset=utf-8", "{\"n\":1}", null)));
			assertEquals("{\"ibmreqd\":\"Y\"}", body(RestSqlTest.request(server.base + "/hr/sys/one", "application/x-www-form-urlencoded;charset=UTF-8",
					"n=1", null)));

			// a POST handler's PL/SQL block inserts a row (the emulator runs the block), then seen by GET; a
			// block that fails writes nothing
			final HttpURLConnection create = RestSqlTest.request(server.base + "/hr/_/sql", "application/sql",
					"create table notes (id int primary key, name varchar(20))", "dev:devpw");
			assertEquals(200, create.getResponseCode());
			awaitTable(server.base + "/hr/sys/notes/");
			final HttpURLConnection add = RestSqlTest.request(server.base + "/hr/sys/notes/", "application/json", "{\"id\":1,\"name\":\"a\"}", null);
			assertEquals(201, add.getResponseCode());
			assertEquals("added a", new String(add.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			assertEquals(500, RestSqlTest.request(server.base + "/hr/sys/notes/twice", "application/json", "{\"id\":2,\"name\":\"b\"}", null)
					.getResponseCode());
			final String notes = body(get(server.base + "/hr/sys/notes/"));
			assertTrue(notes.startsWith("{\"items\":[{\"id\":1,\"name\":\"a\"}],"), notes);
			// a GET handler's block prints the rows of its cursor loop
			assertEquals("1=a;", body(get(server.base + "/hr/sys/notes/list")));
			// the request's body bound as a stream (:body)
			assertEquals(200, RestSqlTest.request(server.base + "/hr/_/sql", "application/sql",
					"create table files (path varchar(20), content_type varchar(40), body blob)", "dev:devpw").getResponseCode());
			awaitTable(server.base + "/hr/sys/files/a.txt");
			assertEquals(200, RestSqlTest.request(server.base + "/hr/sys/files/a.txt", "text/plain", "some text", null).getResponseCode());
			assertEquals("some text", body(get(server.base + "/hr/sys/files/a.txt")));
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void jsonFilterNarrowsRows(@TempDir final Path folder) throws Exception {
		final Server server = Server.start(folder);
		try {
			final String tables = server.base + "/hr/sys/tables/?q=";
			final String wide = body(get(tables + URLEncoder.encode("{\"cols\":{\"$gt\":9}}", StandardCharsets.UTF_8)));
			assertTrue(wide.contains("{\"tablename\":\"SYSCOLUMNS\",\"cols\":10}"), wide);
			assertTrue(!wide.contains("SYSALIASES"), wide);
			final String one = body(get(tables + URLEncoder.encode("{\"$or\":[{\"tablename\":\"SYSFILES\"},"
					+ "{\"tablename\":{\"$like\":\"SYSDUM%\"}}],\"$orderby\":{\"tablename\":\"desc\"}}", StandardCharsets.UTF_8)));
			assertTrue(one.startsWith("{\"items\":[{\"tablename\":\"SYSFILES\""), one);
			assertTrue(one.contains("SYSDUMMY1") && one.split("\"tablename\"").length == 3, one);
			assertEquals(400, get(tables + URLEncoder.encode("{\"cols\":{\"$near\":9}}", StandardCharsets.UTF_8))
					.getResponseCode());
			assertEquals(400, get(tables + URLEncoder.encode("{\"cols or 1=1\":9}", StandardCharsets.UTF_8))
					.getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void pageLinksModulePrivilegesAndClassPathModules(@TempDir final Path folder) throws Exception {
		// a module of the pool folder with no page size, which a privilege of the folder names
		final Path pool = Files.createDirectories(folder.resolve("conf/ords/jdbc/hr"));
		Files.writeString(pool.resolve("all.xml"), MODULE.replace("name=\"sys\" uri-prefix=\"sys/\" page-size=\"3\"",
				"name=\"all\" uri-prefix=\"all/\""));
		Files.writeString(pool.resolve("all.json"), "{\"name\":\"all.rows\",\"roles\":[\"SQL Developer\"],\"modules\":[\"all\"]}");
		// a module of the class path, listed by its manifest
		final Path classPath = Files.createDirectories(folder.resolve("classes/META-INF")).getParent();
		Files.writeString(classPath.resolve("META-INF/manifest.json"), "{\"modules\":[\"cp.xml\"],\"privileges\":[]}");
		Files.writeString(classPath.resolve("cp.xml"), MODULE.replace("name=\"sys\" uri-prefix=\"sys/\"",
				"name=\"cp\" uri-prefix=\"cp/\" origins-allowed=\"http://a.example\""));
		final Server server = Server.start(folder, "", classPath);
		try {
			assertEquals(401, get(server.base + "/hr/all/tables/").getResponseCode());
			final HttpURLConnection all = get(server.base + "/hr/all/tables/");
			all.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("dev:devpw".getBytes(StandardCharsets.UTF_8)));
			final String rows = body(all);
			assertTrue(rows.split("\"tablename\"").length > 10 && !rows.contains("\"next\""), rows);

			final String tables = server.base + "/hr/sys/tables/";
			final String byOffset = body(get(tables + "?offset=1&limit=2"));
			assertTrue(byOffset.startsWith("{\"items\":[{\"tablename\":\"SYSCHECKS\"") && byOffset.contains(
					"{\"rel\":\"next\",\"href\":\"" + tables + "?offset=3&limit=2\"}"), byOffset);
			final String byLimit = body(get(tables + "?limit=1"));
			assertTrue(byLimit.split("\"tablename\"").length == 2 && byLimit.contains(tables + "?page=1&limit=1\""), byLimit);

			assertEquals("{\"tablename\":\"SYSTABLES\",\"tabletype\":\"S\"}", body(get(server.base + "/cp/tables/SYSTABLES")));
			// a page of another origin than the module allows is refused, one it allows is answered
			for (final String origin : new String[] { "http://a.example", "http://b.example" }) { // HttpURLConnection drops an Origin
				assertEquals(origin.startsWith("http://a") ? 200 : 403, java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest
						.newBuilder(java.net.URI.create(server.base + "/cp/tables/SYSTABLES")).header("Origin", origin).build(),
						java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode(), origin);
			}
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void clientGetsTokenForProtectedModule(@TempDir final Path folder) throws Exception {
		// a module of the pool folder that a privilege of the folder protects with a role a client is granted
		final Path pool = Files.createDirectories(folder.resolve("conf/ords/jdbc/hr"));
		Files.writeString(pool.resolve("app.xml"), MODULE.replace("name=\"sys\" uri-prefix=\"sys/\"", "name=\"app\" uri-prefix=\"app/\""));
		Files.writeString(pool.resolve("app.json"), "{\"name\":\"app.rows\",\"roles\":[\"HR Client\"],\"modules\":[\"app\"]}");
		final Server server = Server.start(folder);
		try {
			final String sql = server.base + "/hr/_/sql";
			RestSqlTest.post(sql, "application/sql", "begin oauth.create_client(p_name => 'reports', p_grant_type => 'client_credentials', "
					+ "p_description => 'a client', p_support_email => 'a@b.c', p_privilege_names => 'app.rows,app.more'); "
					+ "oauth.grant_client_role('reports', 'HR Client'); end;\n/\n");
			final String client = RestSqlTest.post(sql, "application/sql", "select client_id, client_secret from user_ords_clients where name = 'reports'");
			final java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"client_id\":\"([^\"]+)\",\"client_secret\":\"([^\"]+)\"").matcher(client);
			assertTrue(id.find(), client);
			final String token = server.base + "/hr/oauth/token";
			assertEquals(401, RestSqlTest.request(token, "application/x-www-form-urlencoded", "grant_type=client_credentials", id.group(1) + ":wrong")
					.getResponseCode());
			final String granted = body(RestSqlTest.request(token, "application/x-www-form-urlencoded", "grant_type=client_credentials",
					id.group(1) + ":" + id.group(2)));
			final java.util.regex.Matcher bearer = java.util.regex.Pattern.compile("\\{\"access_token\":\"([^\"]+)\",\"token_type\":\"bearer\",\"expires_in\":3600\\}").matcher(granted);
			assertTrue(bearer.matches(), granted);

			final String rows = server.base + "/hr/app/tables/SYSTABLES";
			assertEquals(401, get(rows).getResponseCode());
			final HttpURLConnection wrong = get(rows);
			wrong.setRequestProperty("Authorization", "Bearer " + bearer.group(1) + "x");
			assertEquals(401, wrong.getResponseCode());
			assertTrue(String.valueOf(wrong.getHeaderField("WWW-Authenticate")).startsWith("Bearer error=\"invalid_token\", error_description="),
					wrong.getHeaderField("WWW-Authenticate"));
			final HttpURLConnection with = get(rows);
			with.setRequestProperty("Authorization", "Bearer " + bearer.group(1));
			assertEquals("{\"tablename\":\"SYSTABLES\",\"tabletype\":\"S\"}", body(with));
			// a token type hint the server does not know is taken as none (it failed the request)
			assertEquals(200, RestSqlTest.request(server.base + "/hr/oauth/reset", "application/x-www-form-urlencoded", "token=none&token_type_hint=id_token",
					id.group(1) + ":" + id.group(2)).getResponseCode());
			// the client revokes its token
			assertEquals(200, RestSqlTest.request(server.base + "/hr/oauth/reset", "application/x-www-form-urlencoded", "token=" + bearer.group(1),
					id.group(1) + ":" + id.group(2)).getResponseCode());
			final HttpURLConnection revoked = get(rows);
			revoked.setRequestProperty("Authorization", "Bearer " + bearer.group(1));
			assertEquals(401, revoked.getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void clientOfOneSchemaIsNoClientOfAnother(@TempDir final Path folder) throws Exception {
		// the pool sales, in its own schema, with the module a role of HR's client would let in
		final Path sales = Files.createDirectories(folder.resolve("conf/ords/jdbc/sales"));
		Files.writeString(sales.resolve("pool.xml"), POOL.replace(">HR<", ">SALES<"));
		Files.writeString(sales.resolve("app.xml"), MODULE.replace("name=\"sys\" uri-prefix=\"sys/\"", "name=\"app\" uri-prefix=\"app/\""));
		Files.writeString(sales.resolve("app.json"), "{\"name\":\"app.rows\",\"roles\":[\"HR Client\"],\"modules\":[\"app\"]}");
		final Server server = Server.start(folder);
		try {
			RestSqlTest.post(server.base + "/_/sql", "application/sql", "create user sales identified by pw;\n");
			final String sql = server.base + "/hr/_/sql";
			RestSqlTest.post(sql, "application/sql", "begin oauth.create_client(p_name => 'reports', p_grant_type => 'client_credentials'); "
					+ "oauth.grant_client_role('reports', 'HR Client'); end;\n/\n");
			final java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"client_id\":\"([^\"]+)\",\"client_secret\":\"([^\"]+)\"")
					.matcher(RestSqlTest.post(sql, "application/sql", "select client_id, client_secret from user_ords_clients where name = 'reports'"));
			assertTrue(id.find());
			final String credentials = id.group(1) + ":" + id.group(2);
			final String granted = body(RestSqlTest.request(server.base + "/hr/oauth/token", "application/x-www-form-urlencoded",
					"grant_type=client_credentials", credentials));
			final java.util.regex.Matcher bearer = java.util.regex.Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(granted);
			assertTrue(bearer.find(), granted);
			// HR's client is unknown to the schema sales: neither its credentials nor its token are taken there
			assertEquals(401, RestSqlTest.request(server.base + "/sales/oauth/token", "application/x-www-form-urlencoded",
					"grant_type=client_credentials", credentials).getResponseCode());
			final HttpURLConnection other = get(server.base + "/sales/app/tables/SYSTABLES");
			other.setRequestProperty("Authorization", "Bearer " + bearer.group(1));
			assertEquals(401, other.getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void userApprovesClientForCode(@TempDir final Path folder) throws Exception {
		// the developer may approve clients; a privilege of the schema with its label and description
		Files.createDirectories(folder.resolve("conf/ords"));
		Files.writeString(folder.resolve("conf/ords/role-mapping.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM "
				+ "\"http://java.sun.com/dtd/properties.dtd\">\n<properties><entry key=\"SQL Developer\">OAuth Client Approver</entry></properties>\n");
		final Server server = Server.start(folder);
		try {
			final String sql = server.base + "/hr/_/sql";
			RestSqlTest.post(sql, "application/sql", "begin ords.define_privilege(p_privilege_name => 'app.rows', p_roles => 'SQL Developer', "
					+ "p_label => 'Tables', p_description => 'Reads the tables'); oauth.create_client(p_name => 'web', p_grant_type => "
					+ "'authorization_code', p_description => 'a web app', p_redirect_uri => 'https://client.example/cb', p_support_email => "
					+ "'a@b.c', p_support_uri => 'https://client.example/help', p_privilege_names => 'app.rows'); end;\n/\n");
			final String client = RestSqlTest.post(sql, "application/sql", "select client_id, client_secret from user_ords_clients where name = 'web'");
			final java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"client_id\":\"([^\"]+)\",\"client_secret\":\"([^\"]+)\"").matcher(client);
			assertTrue(id.find(), client);
			// the approval page asks the user signed in by the form, with the session's CSRF token; its answer sends the
			// user back to the client with a code, an answer with another token is not the user's
			final String auth = "oauth/auth?response_type=code&client_id=" + id.group(1) + "&state=s1";
			final HttpURLConnection anonymous = get(server.base + "/hr/" + auth); // refused, with the way to sign in and back
			assertEquals(401, anonymous.getResponseCode());
			final String refused = new String(anonymous.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(refused.contains("<a href=\"" + server.base + "/hr/sign-in/?r=" + URLEncoder.encode(auth, StandardCharsets.UTF_8) + "\">"), refused);
			final String session = "__ords_sid__=" + SignInTest.signIn(server, "dev", "devpw", false);
			final HttpURLConnection page = get(server.base + "/hr/" + auth);
			page.setRequestProperty("Cookie", session);
			final String html = body(page);
			assertTrue(html.contains("<li><b>Tables</b>: Reads the tables</li>"), html);
			final java.util.regex.Matcher pending = java.util.regex.Pattern.compile("name=\"pending_id\" value=\"(\\d+)\"").matcher(html);
			assertTrue(pending.find(), html);
			final java.util.regex.Matcher csrf = java.util.regex.Pattern.compile("name=\"csrf-token\" value=\"([^\"]+)\"").matcher(html);
			assertTrue(csrf.find(), html);
			final String answer = "pending_id=" + pending.group(1) + "&state=s1&decision=allow_access&csrf-token=";
			for (final String type : new String[] { "", ";charset=UTF-8" }) { // a form's type with its charset is a form too
				assertEquals(401, form(server.base + "/hr/oauth/approve", session, type, answer + "x" + csrf.group(1)).getResponseCode(), type);
			}
			final HttpURLConnection approved = form(server.base + "/hr/oauth/approve", session, "", answer + csrf.group(1));
			assertEquals(302, approved.getResponseCode());
			final java.util.regex.Matcher code = java.util.regex.Pattern.compile("https://client\\.example/cb\\?code=([^&]+)&state=s1")
					.matcher(approved.getHeaderField("Location"));
			assertTrue(code.matches(), approved.getHeaderField("Location"));
			// the client exchanges the code for a token, once
			final String token = server.base + "/hr/oauth/token";
			final String granted = body(RestSqlTest.request(token, "application/x-www-form-urlencoded", "grant_type=authorization_code&code="
					+ code.group(1), id.group(1) + ":" + id.group(2)));
			// no refresh token: the default refresh lifetime (-1) gives none
			assertTrue(granted.matches("\\{\"access_token\":\"[^\"]+\",\"token_type\":\"bearer\",\"expires_in\":3600\\}"), granted);
			assertTrue(RestSqlTest.request(token, "application/x-www-form-urlencoded", "grant_type=authorization_code&code=" + code.group(1),
					id.group(1) + ":" + id.group(2)).getResponseCode() >= 400);
			// the user, who has approved the client, gets a code for it at once; another client of the schema cannot exchange it
			final HttpURLConnection again = get(server.base + "/hr/" + auth.replace("s1", "s2"));
			again.setInstanceFollowRedirects(false);
			again.setRequestProperty("Cookie", session);
			assertEquals(302, again.getResponseCode());
			final java.util.regex.Matcher second = java.util.regex.Pattern.compile("https://client\\.example/cb\\?code=([^&]+)&state=s2")
					.matcher(again.getHeaderField("Location"));
			assertTrue(second.matches(), again.getHeaderField("Location"));
			assertEquals(400, RestSqlTest.request(token, "application/x-www-form-urlencoded", "grant_type=authorization_code&code=" + second.group(1),
					otherClient(sql)).getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	@Test
	void refreshTokenIsExchangedByItsClientAlone(@TempDir final Path folder) throws Exception {
		// refresh tokens are given (their lifetime set); the user dev gives a client its password
		final Server server = Server.start(folder, "<entry key=\"security.oauth.refreshLifetime\">86400</entry>\n");
		try {
			final String sql = server.base + "/hr/_/sql";
			RestSqlTest.post(sql, "application/sql", "begin oauth.create_client(p_name => 'app', p_grant_type => 'password', "
					+ "p_description => 'an app', p_redirect_uri => 'https://app.example/cb', p_support_email => 'a@b.c'); end;\n/\n");
			final java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"client_id\":\"([^\"]+)\",\"client_secret\":\"([^\"]+)\"")
					.matcher(RestSqlTest.post(sql, "application/sql", "select client_id, client_secret from user_ords_clients where name = 'app'"));
			assertTrue(id.find());
			final String credentials = id.group(1) + ":" + id.group(2);
			final String token = server.base + "/hr/oauth/token";
			final java.util.regex.Pattern refresh = java.util.regex.Pattern.compile("\"refresh_token\":\"([^\"]+)\"");
			final java.util.regex.Matcher granted = refresh.matcher(body(RestSqlTest.request(token, "application/x-www-form-urlencoded",
					"grant_type=password&username=dev&password=devpw", credentials)));
			assertTrue(granted.find());
			// the client refreshes its tokens; another client of the schema cannot with the new refresh token
			final java.util.regex.Matcher refreshed = refresh.matcher(body(RestSqlTest.request(token, "application/x-www-form-urlencoded",
					"grant_type=refresh_token&refresh_token=" + granted.group(1), credentials)));
			assertTrue(refreshed.find());
			assertEquals(400, RestSqlTest.request(token, "application/x-www-form-urlencoded", "grant_type=refresh_token&refresh_token="
					+ refreshed.group(1), otherClient(sql)).getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** Registers the client credentials client 'other' in the schema of the SQL service. @return its id and secret (id:secret) */
	private static String otherClient(final String sql) throws Exception {
		RestSqlTest.post(sql, "application/sql", "begin oauth.create_client(p_name => 'other', p_grant_type => 'client_credentials'); end;\n/\n");
		final java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"client_id\":\"([^\"]+)\",\"client_secret\":\"([^\"]+)\"")
				.matcher(RestSqlTest.post(sql, "application/sql", "select client_id, client_secret from user_ords_clients where name = 'other'"));
		assertTrue(id.find());
		return id.group(1) + ":" + id.group(2);
	}

	@Test
	void poolOfConfigurationFolderAnswersAtItsMappedPath(@TempDir final Path folder) throws Exception {
		// a pool of conf/<pool>.xml, routed by its entry in the pool configuration file (base path, base URL, or a
		// pattern of the request's URL), works in its user's schema; the default pool conf/apex.xml, which has none,
		// takes the other paths; a pool that cannot be made answers 503; an entry that is no pattern maps nothing (the
		// entries after it still map); a path is matched as decoded (a space, a non-ASCII letter)
		final Path ords = Files.createDirectories(folder.resolve("conf/ords/conf")).getParent();
		for (final String pool : new String[] { "sales", "shop", "here" }) {
			Files.writeString(ords.resolve("conf/" + pool + ".xml"), POOL.replace(">HR<", ">" + pool.toUpperCase() + "<"));
		}
		Files.writeString(ords.resolve("conf/apex.xml"), POOL);
		Files.writeString(ords.resolve("conf/broken.xml"), POOL.replace("emulator", "default"));
		Files.writeString(ords.resolve("url-mapping.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pool-config xmlns=\"http://xmlns.oracle.com/"
				+ "apex/pool-config\">\n <pool name=\"bad\" uri-pattern=\"[unclosed\"/>\n <pool name=\"sales\" base-path=\"/sales\"/>\n"
				+ " <pool name=\"shop\" base-url=\"http://127.0.0.1/ords/my%20sh%C3%B6p\"/>\n"
				+ " <pool name=\"here\" uri-pattern=\"http://localhost:\\d+/ords/.*\"/>\n <pool name=\"broken\" base-path=\"/broken\"/>\n</pool-config>\n");
		final Server server = Server.start(folder);
		try {
			RestSqlTest.post(server.base + "/_/sql", "application/sql", "create user sales identified by pw;\ncreate user shop identified by pw;\n"
					+ "create user here identified by pw;\n");
			final String schema = "select sys_context('USERENV', 'CURRENT_SCHEMA') as s from dual";
			assertTrue(RestSqlTest.post(server.base + "/sales/_/sql", "application/sql", schema).contains("[{\"s\":\"SALES\"}]"));
			assertTrue(RestSqlTest.post(server.base + "/my%20sh%C3%B6p/_/sql", "application/sql", schema).contains("[{\"s\":\"SHOP\"}]"));
			assertTrue(RestSqlTest.post(server.base.replace("127.0.0.1", "localhost") + "/_/sql", "application/sql", schema).contains("[{\"s\":\"HERE\"}]"));
			assertEquals(404, get(server.base + "/salesman/rt/resource/types").getResponseCode()); // a path no rule maps
			assertTrue(RestSqlTest.post(server.base + "/_/sql", "application/sql", schema).contains("[{\"s\":\"APP\"}]"));
			final String types = body(get(server.base + "/rt/resource/types"));
			assertTrue(types.contains("\"type\":\"json/query\""), types);
			assertEquals(503, get(server.base + "/broken/rt/resource/types").getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * Standalone over a configuration holding the pool folder {@code hr} with the module above, the
	 * SQL service enabled and the user {@code dev} (password {@code devpw}) a SQL developer, {@code admin}
	 * ({@code adminpw}) a listener administrator.
	 */
	public static final class Server {
		static Server start(final Path folder) throws Exception {
			return start(folder, "");
		}

		/**
		 * @param settings more entries of the global settings file
		 */
		public static Server start(final Path folder, final String settings) throws Exception {
			return start(folder, settings, null);
		}

		/**
		 * @param first put before the class path of the server, or null
		 */
		static Server start(final Path folder, final String settings, final Path first) throws Exception {
			final int port;
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
			final Path conf = folder.resolve("conf");
			Files.createDirectories(conf.resolve("ords/standalone/doc_root"));
			Files.writeString(conf.resolve("ords/standalone/standalone.properties"), "jetty.port=" + port
					+ "\nstandalone.static.path=" + Files.createDirectories(folder.resolve("images"))
					+ "\nstandalone.scheme.do.not.prompt=true\n");
			Files.writeString(conf.resolve("ords/defaults.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
					+ "<entry key=\"restEnabledSql.active\">true</entry>\n" + settings + "</properties>\n");
			final Path pool = Files.createDirectories(conf.resolve("ords/jdbc/hr"));
			Files.writeString(pool.resolve("pool.xml"), POOL);
			Files.writeString(pool.resolve("sys.xml"), MODULE);
			if (!Files.exists(conf.resolve("ords/conf/apex.xml"))) { // the default pool: a pool folder, else the configuration's file
				Files.writeString(Files.createDirectories(conf.resolve("ords/jdbc/apex")).resolve("pool.xml"), POOL);
			}
			// a user in the role the SQL service asks for, made as standalone starts
			final Path params = folder.resolve("params.properties");
			Files.writeString(params, "config.status=REQUIRES_CONFIG\nords.sqldev.username=dev\nords.sqldev.password=devpw\n"
					+ "ords.admin.username=admin\nords.admin.password=adminpw\n");
			final Server server = new Server(Program.start(first, List.of("-Dconfig.dir=" + conf), "standalone", "--parameterFile",
					params.toString()), "http://127.0.0.1:" + port + "/ords");
			// the server's log is not read, but must not fill its pipes
			for (final InputStream out : new InputStream[] { server.process.getInputStream(), server.process.getErrorStream() }) {
				final Thread drain = new Thread(() -> {
					try {
						out.transferTo(OutputStream.nullOutputStream());
					} catch (final IOException ended) {
						// the process ended
					}
				});
				drain.setDaemon(true);
				drain.start();
			}
			for (int i = 0; i < 300 && server.process.isAlive(); i++) {
				try {
					get(server.base + "/").getResponseCode();
					return server;
				} catch (final IOException notYet) {
					Thread.sleep(100);
				}
			}
			throw new IllegalStateException("the server did not start");
		}

		private Server(final Process process, final String base) {
			this.process = process;
			this.base = base;
		}

		public final String base;
		public final Process process;
	}

	/** Waits until a GET of the url no longer fails (500) for want of the table the service has just made. */
	static void awaitTable(final String url) throws Exception {
		for (int i = 0; i < 50 && get(url).getResponseCode() == 500; i++) {
			Thread.sleep(100);
		}
	}

	static String body(final HttpURLConnection http) throws IOException {
		assertEquals(200, http.getResponseCode(), http.getURL().toString());
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Posts a form in a session (its cookie). */
	private static HttpURLConnection form(final String url, final String cookie, final String charset, final String fields) throws IOException {
		final HttpURLConnection http = get(url);
		http.setRequestMethod("POST");
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" + charset);
		http.setRequestProperty("Cookie", cookie);
		http.setDoOutput(true);
		http.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
		return http;
	}

	static HttpURLConnection get(final String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}
}
