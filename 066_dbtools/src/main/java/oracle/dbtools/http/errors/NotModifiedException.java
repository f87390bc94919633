/*
 * Signals a 304 Not Modified answer. After the base class handles the response, it echoes the
 * entity tag as the ETag header.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * Answers 304 Not Modified: the client's copy, tagged with the entity tag, is current.
 */
public class NotModifiedException extends ServletResponseException {
	public NotModifiedException(final CharSequence entityTag) {
		super(HttpURLConnection.HTTP_NOT_MODIFIED);
		this.entityTag = entityTag;
	}

	@Override
	public boolean service(final ServletRequest request, final ServletResponse response) throws ServletException, IOException {
		final boolean hasBody = super.service(request, response);
		// A null tag is allowed: the 304 is still sent, only without an ETag header.
		if (entityTag != null) {
			((HttpServletResponse) response).setHeader(HttpHeader.ETAG.text(), entityTag.toString());
		}
		return hasBody;
	}

	private final CharSequence entityTag;
	private static final long serialVersionUID = 1L;
}
