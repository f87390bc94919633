/*
 * Carries the status code, reason phrase, headers and unread body stream that WebRequest.call
 * produces. The entity version is taken once, at construction, from the Last-Modified and ETag
 * headers. The body is a single stream: read it through body() or bodyAsString(), but not both.
 */
package oracle.dbtools.common.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

import oracle.dbtools.common.headers.HasHttpEntityVersion;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.io.IOStreams;

public class WebResponse implements HasHttpEntityVersion
{
	
	WebResponse(int statusCode, String statusReason, MultiMap<String, String> headers, InputStream body) {
		this.status = statusCode;
		this.reason = statusReason;
		this.headers = headers;
		this.body = body;
		// Derived eagerly, so entityVersion() never parses headers again.
		this.entityVersion = entityVersion(headers);
	}
	
	public InputStream body()
	{
		return body;
	}

	public String bodyAsString() throws IOException {
		// The try-with-resources closes the stream after reading, so the body can be read only
		// once through either accessor.
		try (InputStream body = this.body) {
			return STREAMS.asString(body);
		}
	}

	@Override
	public HttpEntityVersion entityVersion()
	{
		return entityVersion;
	}

	public String header(CharSequence name)
	{
		// Whether lookup ignores case depends on the map given to the constructor; WebRequest.call
		// passes a case-insensitive one.
		return headers.get(name);
	}

	public String reason() {
		return reason;
	}

	public int status() {
		return status;
	}

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();

		// The status line is always written as HTTP/1.1, whatever version the server used.
		b.append("HTTP/1.1");
		b.append(' ');
		b.append(status());
		b.append(' ');
		b.append(reason());
		b.append("\r\n");

		for (Map.Entry<String, String> header : headers.entries())
		{
			b.append(header.getKey());
			b.append(':').append(' ');
			b.append(header.getValue());
			b.append("\r\n");
		}

		b.append("\r\n");

		return b.toString();
	}

	private static HttpEntityVersion entityVersion(MultiMap<String, String> headers)
	{
		String lastModifiedText = headers.get("Last-Modified");
		Instant lastModified = null;
		if (lastModifiedText != null)
		{
			try
			{
				// Only the RFC 1123 date format is accepted; any other text is discarded below.
				lastModified = ZonedDateTime.parse(lastModifiedText, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
			}
			catch (DateTimeParseException e)
			{
				// an unparseable date is treated as absent
				lastModified = null;
			}
		}
		String etag = headers.get("ETag");

		// Either value may be null when its header is absent, or when the date cannot be parsed.
		return new HttpEntityVersion(etag, lastModified);
	}

	private final HttpEntityVersion entityVersion;

	private final MultiMap<String, String> headers;

	private final InputStream body;

	private final String reason;

	private final int status;
	
	private static final IOStreams STREAMS = IOStreamsProvider.getInstance();
}
