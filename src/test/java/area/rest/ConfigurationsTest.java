/*
 * Starts a standalone server through PoolModulesTest.Server and calls the configuration endpoint
 * with no credentials, with a non-administrator and with an administrator. The administrator's
 * download is unpacked into a name-to-text map. Its defaults.xml is edited and repacked with a
 * pool file and a routing file, then sent back with PUT. The test checks the files written under
 * conf/ords and that the new pool's path, 404 before, now answers. The process is killed in
 * finally so a failed assertion leaves no server running.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job (the administration window's server side): under standalone, {@code GET /ords/_/conf} gives a
 * listener administrator the whole configuration as a zip (the global settings as
 * {@code defaults.xml}, each pool's as {@code conf/<pool>.xml}); {@code PUT} of such a zip stores it
 * in the configuration folder, its {@code url-mapping.xml} routing requests at once; anyone else is refused.
 */
class ConfigurationsTest {
	@Test
	void administratorGetsAndReplacesTheConfiguration(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final String conf = server.base + "/_/conf";
			// Both a request without credentials and one from a known user who is not an
			// administrator get 401.
			assertEquals(401, PoolModulesTest.get(conf).getResponseCode());
			assertEquals(401, request(conf, "dev:devpw").getResponseCode());
			final HttpURLConnection get = request(conf, "admin:adminpw");
			assertEquals(200, get.getResponseCode());
			assertEquals("application/zip", get.getContentType());
			final Map<String, String> entries = new HashMap<>();
			try (ZipInputStream zip = new ZipInputStream(get.getInputStream())) {
				// Every entry is read fully into a string keyed by its name; a later entry with
				// the same name would replace an earlier one.
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			assertTrue(entries.get("defaults.xml").contains("<entry key=\"restEnabledSql.active\">true</entry>"), entries.toString());

			final ByteArrayOutputStream upload = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(upload)) {
				zip.putNextEntry(new ZipEntry("defaults.xml"));
				// The new entry goes just before the closing properties tag so the file stays a
				// valid properties document; the value 21 is what the check on the stored file
				// later finds by key.
				zip.write(entries.get("defaults.xml").replace("</properties>", "<entry key=\"jdbc.MaxLimit\">21</entry>\n</properties>")
						.getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("conf/sales.xml"));
				zip.write(PoolModulesTest.POOL.getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("url-mapping.xml")); // the pool's routing rule, as the administration window sends it
				zip.write(("<pool-config xmlns=\"http://xmlns.oracle.com/apex/pool-config\">\n   <pool name=\"sales\"\n      base-path=\"/sales\""
						+ " updated=\"2020-01-01T00:00:00.000Z\"/>\n</pool-config>").getBytes(StandardCharsets.UTF_8));
			}
			// Checked before the upload, so the later answer from this path shows that the PUT
			// alone set up the routing, with no restart.
			assertEquals(404, PoolModulesTest.get(server.base + "/sales/rt/resource/types").getResponseCode());
			final HttpURLConnection put = request(conf, "admin:adminpw");
			put.setRequestMethod("PUT");
			put.setRequestProperty("Content-Type", "application/zip");
			put.setDoOutput(true);
			// The body is written after setDoOutput, and getResponseCode on the next line sends
			// the request and waits for the answer.
			new ByteArrayInputStream(upload.toByteArray()).transferTo(put.getOutputStream());
			assertEquals(204, put.getResponseCode());
			final Path ords = folder.resolve("conf/ords");
			assertTrue(Files.readString(ords.resolve("defaults.xml")).contains("jdbc.MaxLimit"));
			assertTrue(Files.readString(ords.resolve("conf/sales.xml")).contains("<entry key=\"db.username\">HR</entry>"));
			assertTrue(PoolModulesTest.body(PoolModulesTest.get(server.base + "/sales/rt/resource/types")).contains("\"type\":\"json/query\""));
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * Adds an HTTP Basic header to a connection from PoolModulesTest.get: the user:password text
	 * as UTF-8 bytes, Base64-encoded.
	 */
	private static HttpURLConnection request(final String url, final String credentials) throws Exception {
		final HttpURLConnection http = PoolModulesTest.get(url);
		http.setRequestProperty("Authorization",
				"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		return http;
	}
}
