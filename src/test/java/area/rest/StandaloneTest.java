/*
 * Starts the program as a separate standalone process on a configuration folder built in a
 * temporary directory, then checks it over HTTP. The first test picks a free loopback port and
 * writes a document root page, a static file and a standalone.properties that points at both. It
 * polls until the server answers, checks bodies and content types, then stops the server with a
 * Basic-authenticated shutdown POST and expects exit status 0. The second test starts from only a
 * legacy apex.properties and waits for standalone.properties to be written. Both kill the process
 * in finally, so a failed assertion leaves no server running.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: standalone serves the document root and the static resources on the port of its
 * configuration, answers 404 for an unknown path, and stops on an authorized shutdown request.
 */
class StandaloneTest {
	@Test
	void servesAndStops(@TempDir final Path folder) throws Exception {
		final int port;
		// Binding port 0 lets the system choose a free port; the socket is closed again at once so
		// the server process can bind that same number.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		final Path conf = folder.resolve("conf");
		final Path docRoot = Files.createDirectories(conf.resolve("ords/standalone/doc_root"));
		final byte[] page = "<h1>hello</h1>\n".getBytes(StandardCharsets.UTF_8);
		Files.write(docRoot.resolve("hello.html"), page);
		final Path images = Files.createDirectories(folder.resolve("images"));
		final byte[] text = "static\n".getBytes(StandardCharsets.UTF_8);
		Files.write(images.resolve("version.txt"), text);
		// standalone.static.path is the folder served under /i/, which is checked below with
		// /i/version.txt.
		Files.writeString(conf.resolve("ords/standalone/standalone.properties"), "jetty.port=" + port
				+ "\nstandalone.static.path=" + images + "\nstandalone.scheme.do.not.prompt=true\n");
		final Path params = folder.resolve("params.properties");
		// The admin user and password given here are the credentials that the shutdown request
		// sends below as admin:secret.
		Files.writeString(params, "config.status=REQUIRES_CONFIG\nords.admin.username=admin\nords.admin.password=secret\n");

		final Process server = Program.start(null, List.of("-Dconfig.dir=" + conf), "standalone", "--parameterFile",
				params.toString());
		try {
			final String base = "http://127.0.0.1:" + port;
			HttpURLConnection hello = null;
			// Polls up to 300 times with 100 ms pauses, about 30 seconds, and stops early if the
			// process has died. While the server is still starting, the connection is refused with
			// an IOException, which resets hello to null so the loop goes on.
			for (int i = 0; i < 300 && hello == null && server.isAlive(); i++) {
				try {
					hello = get(base + "/hello.html");
					hello.getResponseCode();
				} catch (final IOException notYet) {
					hello = null;
					Thread.sleep(100);
				}
			}
			// hello is still null here if the process exited or every attempt failed.
			assertTrue(hello != null, "the server did not start");
			assertEquals(200, hello.getResponseCode());
			assertEquals("text/html", hello.getContentType());
			assertArrayEquals(page, hello.getInputStream().readAllBytes());

			final HttpURLConnection image = get(base + "/i/version.txt");
			assertEquals(200, image.getResponseCode());
			assertEquals("text/plain", image.getContentType());
			assertArrayEquals(text, image.getInputStream().readAllBytes());

			assertEquals(404, get(base + "/missing.html").getResponseCode());

			// Shutdown is a POST to the root with shutdown=true and Basic credentials from the
			// parameter file. A 204 answer means it was accepted, after which the process must
			// exit within 30 seconds with status 0.
			final HttpURLConnection stop = (HttpURLConnection) new URL(base + "/?shutdown=true").openConnection();
			stop.setRequestMethod("POST");
			stop.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)));
			assertEquals(204, stop.getResponseCode());
			assertTrue(server.waitFor(30, TimeUnit.SECONDS), "the server did not stop");
			assertEquals(0, server.exitValue());
		} finally {
			// Runs whether the test passed or failed; on a process that has already exited it
			// changes nothing.
			server.destroyForcibly();
		}
	}

	/** The settings of a legacy apex.properties are taken into standalone.properties, and the legacy file goes. */
	@Test
	void legacySettingsAreMigrated(@TempDir final Path folder) throws Exception {
		final Path ords = Files.createDirectories(folder.resolve("conf/ords"));
		final Path images = Files.createDirectories(folder.resolve("images"));
		// Only the images folder is given, under the legacy key apex.images.
		Files.writeString(ords.resolve("apex.properties"), "apex.images=" + images + "\n");
		final Path stored = ords.resolve("standalone/standalone.properties");
		final int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// with the images folder known, nothing is asked (the input is empty)
		final Process server = Program.start(null, List.of("-Dconfig.dir=" + folder.resolve("conf")), "standalone", "--port",
				Integer.toString(port));
		try {
			// Waits until standalone.properties exists and already holds jetty.port, so the
			// assertions read the file only after the settings are in it. The wait lasts up to
			// about 30 seconds, or until the process ends.
			for (int i = 0; i < 300 && server.isAlive() && !(Files.exists(stored) && Files.readString(stored).contains("jetty.port")); i++) {
				Thread.sleep(100);
			}
			assertTrue(Files.exists(stored), "standalone.properties is written");
			// The legacy apex.images value must reappear as standalone.static.path.
			assertTrue(Files.readString(stored).contains("standalone.static.path=" + images), Files.readString(stored));
			assertFalse(Files.exists(ords.resolve("apex.properties")), "the legacy file is removed");
		} finally {
			server.destroyForcibly();
		}
	}

	private static HttpURLConnection get(final String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}
}
