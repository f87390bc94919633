/*
 * Entity that keeps the body stream and headers it was given and returns those same objects on
 * each call.
 */
package oracle.dbtools.rt.entity;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.util.Closeables;

class EntityImpl implements Entity {

	EntityImpl(InputStream body, EntityHeaders headers) {
		super();
		this.body = body;
		this.headers = headers;
	}

	@Override
	public InputStream body() throws IOException {
		return body;
	}

	@Override
	public void close() throws IOException {
		// Closing the entity releases the headers first and then the body.
		Closeables.close(headers);
		Closeables.close(body);
	}

	@Override
	public EntityHeaders headers() {
		return headers;
	}

	@Override
	public String toString() {
		return headers.toString() + "\r\n" + body.toString();
	}

	/**
	 * The body. Never null.
	 */
	private final InputStream body;

	/**
	 * The headers. Always non null.
	 */
	private final EntityHeaders headers;

}
