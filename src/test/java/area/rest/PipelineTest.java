/*
 * Starts the program in standalone mode as a separate process on a free loopback port, then probes
 * it over HTTP: an unknown path gives a 404 HTML page, /ui/oauth2/clients/ gives a 301 to
 * /oauth/clients/, the same request with an Origin header has that origin echoed in
 * Access-Control-Allow-Origin, and DELETE gives 405. The configuration is written to a temporary
 * folder before the start. The server's stderr is copied into a buffer that the final check scans
 * for DuplicateRoutePatternException.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4: under standalone, a request below the context path goes through the request pipeline
 * (entry point, filters, dispatcher): a route the program registers is dispatched to its servlet
 * (with the CORS headers for another origin), an unknown path gets the pipeline's own 404 page,
 * and a route's wrong method gets 405.
 */
class PipelineTest {
	@Test
	void requestsReachThePipeline(@TempDir final Path folder) throws Exception {
		final int port;
		// Binding port 0 gets a free port from the system; the socket is closed so that the server
		// can bind that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		final Path conf = folder.resolve("conf");
		Files.createDirectories(conf.resolve("ords/standalone/doc_root"));
		Files.writeString(conf.resolve("ords/standalone/standalone.properties"), "jetty.port=" + port
				+ "\nstandalone.static.path=" + Files.createDirectories(folder.resolve("images"))
				+ "\nstandalone.scheme.do.not.prompt=true\n");
		// A null first argument adds nothing ahead of the server's class path, and config.dir
		// points the server at the folder written above.
		final Process server = Program.start(null, List.of("-Dconfig.dir=" + conf), "standalone");
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Copies stderr into log so the process never blocks on a full pipe; the thread is a
		// daemon so that it cannot keep the JVM alive.
		final Thread logged = new Thread(() -> {
			try {
				server.getErrorStream().transferTo(log);
			} catch (final IOException ended) {
				// the process ended
			}
		});
		logged.setDaemon(true);
		logged.start();
		try {
			final String base = "http://127.0.0.1:" + port + "/ords";
			HttpURLConnection missing = null;
			// Polls up to 300 times, 100 ms apart (about 30 s), while the process is alive; an
			// IOException means nothing is listening yet, so missing is reset and the loop goes
			// on.
			for (int i = 0; i < 300 && missing == null && server.isAlive(); i++) {
				try {
					missing = get(base + "/no/such/resource");
					missing.getResponseCode();
				} catch (final IOException notYet) {
					missing = null;
					Thread.sleep(100);
				}
			}
			// missing stays null if the process died or never answered within the polls.
			assertTrue(missing != null, "the server did not start");
			assertEquals(404, missing.getResponseCode());
			assertTrue(missing.getContentType().startsWith("text/html"), missing.getContentType());
			// A 4xx body arrives on the error stream, which body turns into "" when it is null.
			assertTrue(body(missing.getErrorStream()).contains("404"));

			final HttpURLConnection moved = get(base + "/ui/oauth2/clients/");
			// Redirects are not followed, so the 301 and its Location header can be read.
			moved.setInstanceFollowRedirects(false);
			assertEquals(301, moved.getResponseCode());
			assertEquals(base + "/oauth/clients/", moved.getHeaderField("Location"));

			// HttpURLConnection does not send an Origin header.
			final HttpResponse<Void> crossOrigin = HttpClient.newHttpClient().send(HttpRequest
					.newBuilder(URI.create(base + "/ui/oauth2/clients/")).header("Origin", "http://example.com").build(),
					BodyHandlers.discarding());
			// The redirect response itself carries the CORS header for the other origin.
			assertEquals(301, crossOrigin.statusCode());
			assertEquals("http://example.com", crossOrigin.headers().firstValue("Access-Control-Allow-Origin").orElse(null));

			final HttpURLConnection post = get(base + "/ui/oauth2/clients/");
			post.setRequestMethod("DELETE");
			// The route exists but has no DELETE handler, so the answer is 405, not 404.
			assertEquals(405, post.getResponseCode());

			// each servlet is registered once, whatever servlet types it is provided as
			Thread.sleep(500);
			// The preceding 500 ms pause lets late log lines reach the buffer before it is
			// scanned, and the whole log becomes the failure message.
			assertTrue(!log.toString(StandardCharsets.UTF_8).contains("DuplicateRoutePatternException"), log.toString());
		} finally {
			// Runs in finally, so a failed assertion does not leave the server running.
			server.destroyForcibly();
		}
	}

	private static String body(final InputStream in) throws IOException {
		return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static HttpURLConnection get(final String url) throws IOException {
		// Opening the connection does not connect; the request is sent on the first
		// getResponseCode or read.
		return (HttpURLConnection) new URL(url).openConnection();
	}
}
