/*
 * Writes a configuration folder by hand and starts standalone as a separate process. The folder
 * holds a free loopback port, a static folder and a defaults.xml that turns on misc.enableOldFOP.
 * Form data is posted to the conversion endpoint, and the first post is retried until the server
 * listens. The first page of the returned PDF is read back with a PDF library, and a post without
 * the template must get 400. The process is killed in finally.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The XSL-FO to PDF service under standalone, enabled by misc.enableOldFOP: a form's XML data and
 * stylesheet come back as a PDF; a form without its stylesheet is a bad request.
 */
class FopServiceTest {
	/**
	 * Turns a DOCUMENT of ROW elements into an A4 page with a heading block, then one block per
	 * row reading NAME: QTY, so the sample row becomes "Apples: 12".
	 */
	private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
			+ " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\"><fo:root><fo:layout-master-set>"
			+ "<fo:simple-page-master master-name=\"p\" page-height=\"29.7cm\" page-width=\"21cm\" margin=\"2cm\">"
			+ "<fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"p\">"
			+ "<fo:flow flow-name=\"xsl-region-body\"><fo:block>Fruit report</fo:block><xsl:for-each select=\"DOCUMENT/ROW\">"
			+ "<fo:block><xsl:value-of select=\"NAME\"/>: <xsl:value-of select=\"QTY\"/></fo:block></xsl:for-each>"
			+ "</fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

	@Test
	void formBecomesAPdf(@TempDir final Path folder) throws Exception {
		final int port;
		// Port 0 lets the system pick a free port. The socket closes at once so the server can
		// bind that port, though another process could take it in between.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		final Path conf = folder.resolve("conf");
		Files.createDirectories(conf.resolve("ords/standalone/doc_root"));
		// The static path written here is the absolute folder that createDirectories returns, and
		// doc_root is made beforehand so both exist when the server reads this file at start.
		Files.writeString(conf.resolve("ords/standalone/standalone.properties"), "jetty.port=" + port
				+ "\nstandalone.static.path=" + Files.createDirectories(folder.resolve("images"))
				+ "\nstandalone.scheme.do.not.prompt=true\n");
		Files.writeString(conf.resolve("ords/defaults.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"misc.enableOldFOP\">true</entry></properties>\n");
		final Process server = Program.start(null, List.of("-Dconfig.dir=" + conf), "standalone");
		try {
			final String url = "http://127.0.0.1:" + port + "/ords/_/fop2pdf";
			final String xml = "<DOCUMENT><ROW><NAME>Apples</NAME><QTY>12</QTY></ROW></DOCUMENT>";
			HttpResponse<byte[]> pdf = null;
			// Up to 300 tries, 100 ms apart (about 30 s), where an IOException means nothing
			// listens yet. The loop also stops if the server process exits, which leaves pdf null
			// for the assertion below.
			for (int i = 0; i < 300 && pdf == null && server.isAlive(); i++) {
				try {
					pdf = post(url, "xml=" + encode(xml) + "&template=" + encode(XSL));
				} catch (final IOException notYet) {
					Thread.sleep(100);
				}
			}
			assertTrue(pdf != null, "the server did not start");
			assertEquals(200, pdf.statusCode());
			assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").orElse(""));
			final String text = new PdfTextExtractor(new PdfReader(pdf.body())).getTextFromPage(1);
			assertTrue(text.contains("Fruit report") && text.contains("Apples: 12"), text);

			// The same form without its template field must be refused.
			assertEquals(400, post(url, "xml=" + encode(xml)).statusCode());
		} finally {
			server.destroyForcibly();
		}
	}

	/**
	 * Percent-encodes a form value as UTF-8, with spaces becoming + as the form content type
	 * expects.
	 */
	private static String encode(final String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Builds a new client for each call and reads the body as bytes because a PDF is binary. A
	 * refused connection surfaces as the IOException the retry loop waits out.
	 */
	private static HttpResponse<byte[]> post(final String url, final String form) throws IOException, InterruptedException {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
				.build(), HttpResponse.BodyHandlers.ofByteArray());
	}
}
