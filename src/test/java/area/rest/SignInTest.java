package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: under standalone, the sign-in form ({@code /ords/sign-in/}) is served with its CSRF token and
 * state cookie; its post with a user of the parameter file sets the session cookie and returns to
 * the page the form was asked for, which then admits the user; a wrong password is sent back to the
 * form, with no session. The form's files are served below it.
 */
public class SignInTest {
	@Test
	void formSignsInUser(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			// the keys of the pages and cookies, generated at start and kept in the global settings
			final String defaults = Files.readString(folder.resolve("conf/ords/defaults.xml"));
			assertTrue(defaults.contains("\"security.crypto.enc.password\"") && defaults.contains("\"security.crypto.mac.password\""), defaults);
			assertEquals(401, PoolModulesTest.get(server.base + "/_/conf").getResponseCode());
			final String session = signIn(server, "admin", "adminpw", true);
			final HttpURLConnection conf = PoolModulesTest.get(server.base + "/_/conf");
			conf.setRequestProperty("Cookie", "__ords_sid__=" + session);
			assertEquals(200, conf.getResponseCode());

			// the form's own files are served below it by the resource handler: typed, the .html
			// name redirected to the plain one, a hidden name not at all
			final HttpURLConnection page = PoolModulesTest.get(server.base + "/sign-in/signed-out");
			assertEquals("text/html", page.getContentType());
			assertTrue(PoolModulesTest.body(page).contains("<title>Signed out</title>"));
			final HttpURLConnection html = PoolModulesTest.get(server.base + "/sign-in/signed-out.html");
			html.setInstanceFollowRedirects(false);
			assertEquals(301, html.getResponseCode());
			assertEquals(server.base + "/sign-in/signed-out", html.getHeaderField("Location"));
			assertEquals(404, PoolModulesTest.get(server.base + "/sign-in/.rules").getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * Job: a session lasts as long as the setting {@code security.tookens.lifetime.firstParty} says
	 * (seconds): with 0, the session cookie admits no request.
	 */
	@Test
	void sessionEndsAfterConfiguredLifetime(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder,
				"<entry key=\"security.tookens.lifetime.firstParty\">0</entry>\n");
		try {
			final String session = signIn(server, "admin", "adminpw", false);
			Thread.sleep(10);
			final HttpURLConnection conf = PoolModulesTest.get(server.base + "/_/conf");
			conf.setRequestProperty("Cookie", "__ords_sid__=" + session);
			assertEquals(401, conf.getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * Signs in as a user through the form (first with a wrong password, if asked).
	 *
	 * @return the session cookie's value
	 */
	static String signIn(final PoolModulesTest.Server server, final String user, final String password, final boolean wrongFirst) throws IOException {
		final HttpURLConnection form = PoolModulesTest.get(server.base + "/sign-in/?r=_/conf");
		final String page = PoolModulesTest.body(form);
		final Matcher csrf = Pattern.compile("name=\"csrf\" value=\"([^\"]+)\"").matcher(page);
		assertTrue(csrf.find(), page);
		final String state = cookie(form, "__sign_on_status__");
		assertNotNull(state);

		if (wrongFirst) {
			final HttpURLConnection wrong = post(server.base + "/sign-in/check", state, user, "nope", csrf.group(1));
			assertEquals(302, wrong.getResponseCode());
			assertTrue(wrong.getHeaderField("Location").endsWith("/ords/sign-in/?r=_/conf"), wrong.getHeaderField("Location"));
			assertNull(cookie(wrong, "__ords_sid__"));
		}

		final HttpURLConnection right = post(server.base + "/sign-in/check", state, user, password, csrf.group(1));
		assertEquals(303, right.getResponseCode());
		assertEquals(server.base + "/_/conf", right.getHeaderField("Location"));
		final String session = cookie(right, "__ords_sid__");
		assertNotNull(session);
		return session;
	}

	private static HttpURLConnection post(final String url, final String state, final String user, final String password,
			final String csrf) throws IOException {
		final HttpURLConnection http = PoolModulesTest.get(url);
		http.setInstanceFollowRedirects(false);
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		http.setRequestProperty("Cookie", "__sign_on_status__=" + state);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("username=" + user + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&csrf="
					+ URLEncoder.encode(csrf, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
		return http;
	}

	private static String cookie(final HttpURLConnection http, final String name) throws IOException {
		http.getResponseCode();
		final List<String> cookies = http.getHeaderFields().get("Set-Cookie");
		if (cookies != null) {
			for (final String cookie : cookies) {
				if (cookie.startsWith(name + "=")) {
					final String value = cookie.substring(name.length() + 1).split(";")[0];
					return value.isEmpty() ? null : value;
				}
			}
		}
		return null;
	}
}
