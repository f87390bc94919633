package oracle.dbtools.jdbc.util;

import java.io.IOException;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.io.CloseMode;

/**
 * The HTTP client of the REST JDBC driver's sessions (the JVM's proxy and TLS settings apply).
 */
public class JDBCClient {
	/**
	 * @param type the kind of sessions the client serves
	 */
	public JDBCClient(final JDBCSessionType type) {
	}

	/**
	 * Sends the request; the caller reads and closes the response.
	 */
	public CloseableHttpResponse execute(final ClassicHttpRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Releases the client's connections.
	 */
	public void close() {
		client.close(CloseMode.GRACEFUL);
	}

	private final CloseableHttpClient client = HttpClients.createSystem();
}
