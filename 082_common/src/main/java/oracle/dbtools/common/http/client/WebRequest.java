package oracle.dbtools.common.http.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.io.IOStreams;

/**
 * <p>
 * An HTTP request to a specified URI, sent using
 * <code>java.net.HttpURLConnection</code>.
 * </p>
 * <p>
 * A request is not meant to be reused: {@link #call()} consumes the request
 * body. If multiple submissions are required for a request, then the request
 * should be {@link #modify() modified} to reflect the desired state before
 * calling {@link #call()}.
 * </p>
 */
public class WebRequest implements Callable<WebResponse>
{
	/**
	 * This builder is mutable. build() writes the credential header into this builder's own
	 * headers before taking a snapshot.
	 */
	public static class Builder implements Callable<WebResponse>
	{
		Builder()
		{
			headers = Immutables.multiMaps().builder();
		}

		public Builder body(InputStream body)
		{
			if (body == null)
			{
				// A null body is mapped to the empty stream, so call() sends no body at all.
				this.body = STREAMS.emptyStream();
			}
			else
			{
				this.body = body;
			}

			return this;
		}

		/**
		 * @return A request having this builder's attributes (body, method,
		 *         header information, etc.), configured with the client's
		 *         credentials.
		 */
		public WebRequest build()
		{
			// Credentials go into this builder first. Because setHeader replaces rather than adds,
			// building twice still yields one Authorization header.
			return client.configureCredentials(this).buildRequest();
		}

		@Override
		public WebResponse call() throws IOException
		{
			return build().call();
		}

		public Builder clearHeaders()
		{
			headers.clear();

			return this;
		}

		public Builder client(WebClient client)
		{
			this.client = client;

			return this;
		}

		public Builder headers(MultiMap<String, String> headers)
		{
			this.headers.add(headers);

			return this;
		}

		/**
		 * Set the method for the request. A <code>null</code> or empty method
		 * name is interpreted as "GET".
		 * 
		 * @param method
		 *            A string indicating the method (or verb) of the URI
		 *            requested.
		 */
		public Builder method(CharSequence method)
		{
			if (NullOrEmpty.nullOrEmpty(method))
			{
				this.method = GET;
			}
			else
			{
				// Method names are upper-cased, so "put" becomes "PUT", the form HttpURLConnection
				// expects.
				this.method = method.toString().toUpperCase();
			}

			return this;
		}

		public Builder requestUri(URI requestUri)
		{
			this.requestUri = requestUri;

			return this;
		}

		/**
		 * @param name
		 *            Header name to be set.
		 * @param value
		 *            Header value to be set for the given <tt>name</tt>. A
		 *            <code>null</code> value will clear any existing value for
		 *            the header <tt>name</tt>.
		 */
		public void setHeader(CharSequence name, CharSequence value)
		{
			if (value == null)
			{
				headers.remove(name.toString());
			}
			else
			{
				headers.set(name.toString(), value.toString());
			}
		}

		private WebRequest buildRequest()
		{
			return new WebRequest(client, method, requestUri, headers.build(), body);
		}

		private InputStream							body		= STREAMS.emptyStream();
		private WebClient							client;
		/**
		 * The reference is final, but its contents change through setHeader, clearHeaders and
		 * headers.
		 */
		private final ImmutableMultiMap.Builder<String, String>	headers;
		private String								method		= GET;
		private URI									requestUri;

	}

	/**
	 * Creates a builder for a request to <tt>requestUri</tt> made through
	 * <tt>client</tt>.
	 */
	static Builder request(WebClient client, URI requestUri)
	{
		return new Builder().client(client).requestUri(requestUri);
	}

	/**
	 * HTTP communication consists of request/response pairs. This class is the
	 * request portion of that pair.
	 * 
	 * @param client
	 *            Provides context for this HTTP request.
	 * @param requestUri
	 *            A URI to which the HTTP request will be directed.
	 * @param headers
	 *            Headers sent with the request.
	 * @param body
	 *            Body content for the HTTP request.
	 */
	private WebRequest(WebClient client, String method, URI requestUri, MultiMap<String, String> headers, InputStream body)
	{
		this.client = client;
		this.method = method;
		this.requestUri = requestUri;
		this.headers = headers;
		this.body = body;
	}

	@Override
	public WebResponse call() throws IOException
	{
		URL url = requestUri.toURL();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The method and headers must be set before getOutputStream opens the connection.
		// HttpURLConnection rejects these calls once it is connected.
		conn.setRequestMethod(method);

		// add all headers to the request
		for (Map.Entry<String, String> header : headers.entries())
		{
			conn.setRequestProperty(header.getKey(), header.getValue());
		}

		if (!STREAMS.isEmptyStream(body))
		{
			// Output mode is switched on only for a non-empty body, so a request without a body
			// never writes one.
			conn.setDoOutput(true);

			try ( OutputStream out = conn.getOutputStream())
			{
				STREAMS.copy(body, out);
			}
		}

		conn.connect();

		int statusCode = statusCode(conn);
		Map<String, List<String>> rawHeaders = conn.getHeaderFields();

		String statusReason = statusReason(conn);
		// For statuses 400 to 599, getInputStream throws, so the response body is read from the
		// error stream instead.
		InputStream body = isError(statusCode) ? conn.getErrorStream() : conn.getInputStream();

		ImmutableMultiMap.Builder<String, String> hdrs = Immutables.multiMaps().builder();
		for (Map.Entry<String, List<String>> hdr : rawHeaders.entrySet())
		{
			String name = hdr.getKey();

			// The status line is reported under a null key and is skipped here.
			if (name != null)
			{
				List<String> values = hdr.getValue();

				for (String value : values)
				{
					hdrs.add(name, value);
				}
			}
		}
		
		// Response headers are wrapped case-insensitively, so WebResponse.header("etag") finds
		// "ETag".
		return new WebResponse(statusCode, statusReason, Immutables.multiMaps().caseInsensitive(hdrs.build()), body);
	}

	private String statusReason(HttpURLConnection conn) throws IOException
	{
		try 
		{
			return conn.getResponseMessage();
		}
		catch(FileNotFoundException fnfe)
		{
			// This pairs with the 404 fallback in statusCode.
			return "Not Found";
		}
	}


	public WebClient client()
	{
		return client;
	}

	/**
	 * @return A builder object configured with this request's attributes.
	 *         Modifying the builder will not affect this request.
	 */
	public Builder modify()
	{
		return new Builder().client(client)
				.method(method)
				.requestUri(requestUri)
				.headers(headers)
				// the body stream is shared with this request
				.body(body);
	}

	public URI requestUri()
	{
		return requestUri;
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();

		b.append(method == null ? "GET" : method);
		b.append(SP);

		String requestTarget = requestUri.getRawPath();
		b.append(NullOrEmpty.nullOrEmpty(requestTarget) ? SLASH : requestTarget);
		b.append(' ');
		b.append(HTTP_VERSION);
		b.append(CRLF);

		b.append(HOST);
		b.append(HEADER_DELIMITER);
		b.append(SP);

		// The Host line comes from an explicit Host header if one was set, otherwise from the
		// URI's host.
		String hostHeader = headers.get(HOST);

		if (hostHeader == null)
		{
			String host = requestUri.getHost();
			b.append(host);
		}
		else
		{
			b.append(hostHeader);
		}
		b.append(CRLF);

		for (Map.Entry<String, String> header : headers.entries())
		{
			if (HOST.equals(header.getKey()))
			{
				continue;
			}
			b.append(header.getKey());
			b.append(HEADER_DELIMITER).append(SP);
			b.append(header.getValue());
			b.append(CRLF);
		}

		b.append(CRLF);

		return b.toString();
	}

	private boolean isError(int statusCode)
	{
		// Both ends are inclusive: 400 and 599 are errors, while 399 and 600 are not.
		return statusCode >= 400 && statusCode <= 599;
	}

	private int statusCode(HttpURLConnection conn) throws IOException
	{
		try
		{
			return conn.getResponseCode();
		}
		catch (FileNotFoundException exc)
		{
			// HttpURLConnection can report a 404 as a FileNotFoundException. It is turned back
			// into the status code instead of being raised.
			return 404;
		}
		catch (IOException exc)
		{
			// for any other failure, ask the connection once more
			return conn.getResponseCode();
		}
	}

	static final String			CRLF				= "\r\n";
	static final char			HEADER_DELIMITER	= ':';
	static final String			HTTP_VERSION		= "HTTP/1.1";

	static final char			SP					= ' ';

	static private final String	GET					= "GET";
	static private final String	HOST				= "Host";
	static private final char	SLASH				= '/';

	private final InputStream body;
	private final WebClient	client;
	private final MultiMap<String, String>	headers;

	private final String					method;

	private final URI					requestUri;

	private static final IOStreams STREAMS = IOStreamsProvider.getInstance();

}
