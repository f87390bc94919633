/*
 * Each test writes a commands file holding one command with one verb. It then starts a standalone
 * server whose defaults carry os.cmds pointing at that file, and in two tests os.protected set to
 * false. Form data is posted to the verb's path with RestSqlTest.request. The first test also
 * appends a user with the OSAdmin role to the credentials file and checks that only that user runs
 * the verb and reads the catalog. The other two check a parameter default and long output. Servers
 * are stopped with destroy and waitFor.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.standalone.SSHA;

/**
 * Job: the OS commands service joined to the pipeline under standalone: {@code POST /ords/os/<command>/<verb>}
 * runs a verb of the commands file named by {@code os.cmds}, its parameters bound from the form, for a
 * user in the {@code OSAdmin} role only; its catalog describes the commands.
 */
class OsCommandsTest {
	@Test
	void verbRunsForAnOsAdministrator(@TempDir final Path folder) throws Exception {
		final Path commands = Files.writeString(folder.resolve("os.xml"), "<commands><command><cname>greet</cname>"
				+ "<verb output=\"text\"><name>hello</name><exec>echo hello :who</exec>"
				+ "<parameter><pname>who</pname><type>alnum</type></parameter></verb></command></commands>");
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder,
				"<entry key=\"os.cmds\">" + commands + "</entry>\n");
		try {
			// The stored value is {SSHA-512} then Base64 of the hash followed by its 16-byte salt;
			// copyOf makes room and arraycopy puts the salt after the hash bytes.
			final byte[] salt = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
			final byte[] hash = SSHA.hash("opspw".toCharArray(), salt);
			final byte[] both = Arrays.copyOf(hash, hash.length + salt.length);
			System.arraycopy(salt, 0, both, hash.length, salt.length);
			// APPEND without CREATE needs the file to exist already, so this line joins the users
			// already listed; fields are name, hash and role, split by semicolons.
			Files.writeString(folder.resolve("conf/ords/credentials"), "ops;{SSHA-512}"
					+ Base64.getEncoder().encodeToString(both) + ";OSAdmin\n", StandardOpenOption.APPEND);

			final String hello = server.base + "/os/greet/hello";
			// Both a request without credentials and one from a user without OSAdmin get 401; the
			// credentials value labels a failing case.
			for (final String credentials : new String[] { null, "dev:devpw" }) {
				assertEquals(401, RestSqlTest.request(hello, "application/x-www-form-urlencoded", "who=bob", credentials)
						.getResponseCode(), credentials);
			}
			final HttpURLConnection ran = RestSqlTest.request(hello, "application/x-www-form-urlencoded", "who=bob", "ops:opspw");
			// :who in the exec line takes the form value bob, so echo prints "hello bob"; trim
			// drops the trailing newline.
			assertEquals("hello bob", PoolModulesTest.body(ran).trim());

			final HttpURLConnection catalog = PoolModulesTest.get(server.base + "/os/metadata-catalog/os.yaml");
			catalog.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					"ops:opspw".getBytes(StandardCharsets.UTF_8)));
			assertTrue(PoolModulesTest.body(catalog).contains("greet/hello:"));
		} finally {
			server.process.destroy();
			server.process.waitFor();
		}
	}

	@Test
	void anOptionalParameterLeftOutTakesItsDefault(@TempDir final Path folder) throws Exception {
		final Path commands = Files.writeString(folder.resolve("os.xml"), "<commands><command><cname>greet</cname>"
				+ "<verb output=\"text\"><name>hello</name><exec>echo hello :who</exec><parameter><pname>who</pname>"
				+ "<type>alnum</type><default>world</default></parameter></verb></command></commands>");
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder,
				"<entry key=\"os.cmds\">" + commands + "</entry>\n<entry key=\"os.protected\">false</entry>\n");
		try {
			final String hello = server.base + "/os/greet/hello";
			// The empty form leaves out who, so its default world is used; with os.protected false
			// the request runs without credentials.
			assertEquals("hello world", PoolModulesTest.body(RestSqlTest.request(hello, "application/x-www-form-urlencoded", "", null)).trim());
		} finally {
			server.process.destroy();
			server.process.waitFor();
		}
	}

	@Test
	void aVerbWithLongOutputAnswers(@TempDir final Path folder) throws Exception {
		// more output than a pipe holds (some 110 kB)
		final Path commands = Files.writeString(folder.resolve("os.xml"), "<commands><command><cname>count</cname>"
				+ "<verb output=\"text\"><name>lines</name><exec>seq 1 20000</exec></verb></command></commands>");
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder,
				"<entry key=\"os.cmds\">" + commands + "</entry>\n<entry key=\"os.protected\">false</entry>\n");
		try {
			// The 60 s limit fails the test instead of hanging if the output is not drained. seq 1
			// 20000 prints about 109,000 bytes, and ending on 19999 and 20000 shows nothing was
			// cut off.
			final String lines = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> PoolModulesTest.body(RestSqlTest.request(server.base
					+ "/os/count/lines", "application/x-www-form-urlencoded", "", null)));
			assertTrue(lines.trim().endsWith("\n19999\n20000"));
		} finally {
			server.process.destroy();
			server.process.waitFor();
		}
	}
}
