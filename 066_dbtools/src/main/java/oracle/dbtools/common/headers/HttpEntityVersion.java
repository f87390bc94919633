package oracle.dbtools.common.headers;

import java.time.Instant;

/**
 * The version of an HTTP entity: its entity tag and its last modification time, either may be
 * null.
 */
public final class HttpEntityVersion {
	public HttpEntityVersion(final String etag, final Instant lastModified) {
		this.etag = etag;
		this.lastModified = lastModified;
	}

	public String etag() {
		return etag;
	}

	public Instant lastModified() {
		return lastModified;
	}

	@Override
	public String toString() {
		return "[etag=" + etag + ", lastModified=" + lastModified + "]";
	}

	private final String etag;
	private final Instant lastModified;
}
