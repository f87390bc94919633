package oracle.dbtools.http;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import oracle.dbtools.http.auth.AuthenticationFailedException;
import oracle.dbtools.jdbc.util.JDBCClient;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

/**
 * A session with a web service: the requests it creates carry the credentials of its
 * {@link SessionInfo} (HTTP Basic), and it sends them through its client.
 */
public class Session {
	Session(final SessionInfo info, final JDBCClient client) {
		this.info = info;
		this.client = client;
		authorization = "Basic " + Base64.getEncoder()
				.encodeToString((info.getUser() + ":" + new String(info.getPassword())).getBytes(StandardCharsets.UTF_8));
	}

	public URI getRoot() {
		return info.getRoot();
	}

	/**
	 * The path under the root, a leading {@code /} too (a root {@code http://host/ords/} and
	 * {@code /_/conf} give {@code http://host/ords/_/conf}).
	 */
	private URI under(final String path) {
		final String root = getRoot().toString();
		return URI.create((root.endsWith("/") ? root : root + "/") + (path.startsWith("/") ? path.substring(1) : path));
	}

	/**
	 * A POST to the address, with the session's credentials.
	 */
	public HttpPost createPost(final URI uri) {
		final HttpPost post = new HttpPost(uri);
		post.addHeader(HttpHeaders.AUTHORIZATION, authorization);
		return post;
	}

	/**
	 * Sends the request; the caller reads and closes the response. An answer 401 is the service
	 * refusing the session's credentials: a SessionException whose cause is an
	 * {@link AuthenticationFailedException}.
	 */
	public CloseableHttpResponse executeRequest(final ClassicHttpRequest request) throws SessionException {
		try {
			final CloseableHttpResponse response = client.execute(request);
			if (response.getCode() == HttpStatus.SC_UNAUTHORIZED) {
				final String status = response.getCode() + " " + response.getReasonPhrase();
				response.close();
				throw new SessionException(request.getRequestUri() + ": " + status, new AuthenticationFailedException(status));
			}
			return response;
		} catch (final IOException e) {
			throw new SessionException(request.getRequestUri() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Sends the request and hands its response to the handler; the response is closed after.
	 */
	public <T> T executeRequest(final ClassicHttpRequest request, final HttpClientResponseHandler<T> handler)
			throws SessionException {
		try (CloseableHttpResponse response = executeRequest(request)) {
			return handler.handleResponse(response);
		} catch (final IOException | HttpException e) {
			throw new SessionException(request.getRequestUri() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A POST to the path under the session's root.
	 */
	public HttpPost createPost(final String path) {
		return createPost(under(path));
	}

	/**
	 * A PUT to the path under the session's root.
	 */
	public HttpPut createPut(final String path) {
		return createPut(under(path));
	}

	/**
	 * A PUT to the address, with the session's credentials.
	 */
	public HttpPut createPut(final URI uri) {
		final HttpPut put = new HttpPut(uri);
		put.addHeader(HttpHeaders.AUTHORIZATION, authorization);
		return put;
	}

	/**
	 * GETs the address, with the session's credentials, and hands the response to the handler.
	 */
	public <T> T executeQuery(final URI uri, final HttpClientResponseHandler<T> handler) throws SessionException {
		final HttpGet get = new HttpGet(uri);
		get.addHeader(HttpHeaders.AUTHORIZATION, authorization);
		return executeRequest(get, handler);
	}

	/**
	 * GETs the path under the session's root and hands the response to the handler.
	 */
	public <T> T executeQuery(final String path, final HttpClientResponseHandler<T> handler) throws SessionException {
		return executeQuery(under(path), handler);
	}

	/**
	 * A DELETE of the address, with the session's credentials.
	 */
	public HttpDelete createDelete(final URI uri) {
		final HttpDelete delete = new HttpDelete(uri);
		delete.addHeader(HttpHeaders.AUTHORIZATION, authorization);
		return delete;
	}

	/**
	 * The root of the service the session works with.
	 */
	public URI getDefaultServiceURI() {
		return info.getServiceRoot();
	}

	/**
	 * Whether the session has not been closed.
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * Releases the client's connections.
	 */
	public void close() {
		open = false;
		client.close();
	}

	private volatile boolean open = true;

	private final String authorization;
	private final JDBCClient client;
	private final SessionInfo info;
}
