/*
 * Pairs a body stream with its headers as given. close closes only the body, through
 * Closeables.close.
 */
package oracle.dbtools.http.entities;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.util.Closeables;

/**
 * The {@link Entity} that {@link Entities#entity(InputStream, EntityHeaders)} makes.
 */
class EntityImpl implements Entity {

	EntityImpl(InputStream body, EntityHeaders headers) {
		this.body = body;
		this.headers = headers;
	}

	@Override
	public InputStream body() throws IOException {
		return body;
	}

	@Override
	public void close() throws IOException {
		Closeables.close(body);
	}

	@Override
	public EntityHeaders headers() {
		return headers;
	}

	@Override
	public String toString() {
		// The body part is the stream's own toString, not its content, so printing never reads the
		// stream.
		return headers.toString() + "\r\n" + body.toString();
	}

	private final InputStream body;

	private final EntityHeaders headers;
}
