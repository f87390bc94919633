package oracle.dbtools.http.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.entities.EntityHeadersBuilder;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A response that no client receives: what a servlet writes is kept, so that the program can read
 * the committed headers ({@link #getHeaders()}) and body ({@link #getBodyStream()}).
 */
public class SyntheticHttpResponse extends NormalizedServletResponse {

	SyntheticHttpResponse(final Log log, final HttpServletRequest request, final ContentTypes contentTypes) {
		this(log, request, contentTypes, new Delegate());
	}

	protected SyntheticHttpResponse(final Log log, final HttpServletRequest request, final ContentTypes contentTypes, final Delegate delegate) {
		super(log, request, contentTypes, delegate);
		this.kept = delegate;
	}

	/**
	 * @return the body written so far
	 */
	public InputStream getBodyStream() {
		flush();
		return new ByteArrayInputStream(kept.body.toByteArray());
	}

	/**
	 * @return the body written so far, as text in the response's character encoding
	 */
	public String getBody() {
		flush();
		final String encoding = getCharacterEncoding();
		return new String(kept.body.toByteArray(),
				encoding == null ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(encoding));
	}

	/**
	 * @return the headers committed so far
	 */
	public EntityHeaders getHeaders() {
		flush();
		return kept.headers();
	}

	/** Writes out what the servlet left buffered (its writer's text, the headers not yet committed). */
	private void flush() {
		try {
			flushBuffer();
		} catch (final IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Keeps the status, headers and body written to it.
	 */
	public static class Delegate implements HttpServletResponseDelegate {
		public Delegate() {
		}

		@Override
		public void addHeader(final String name, final String value) {
			headers.add(name, value);
		}

		@Override
		public void flushBuffer() {
			committed = true;
		}

		@Override
		public int getBufferSize() {
			return 8192;
		}

		@Override
		public ServletOutputStream getOutputStream(final int bufferSize) throws IOException {
			final OutputStream target = outputStream(bufferSize);
			return new ServletOutputStream() {
				@Override
				public void flush() throws IOException {
					target.flush();
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(final WriteListener writeListener) {
					throw new IllegalStateException("not asynchronous");
				}

				@Override
				public void write(final byte[] b, final int off, final int len) throws IOException {
					target.write(b, off, len);
				}

				@Override
				public void write(final int b) throws IOException {
					target.write(b);
				}
			};
		}

		@Override
		public boolean isCommitted() {
			return committed;
		}

		/** Drops the status, headers and body. */
		@Override
		public void reset() {
			headers.clear();
			status = HttpServletResponse.SC_OK;
			body.reset();
			committed = false;
		}

		/** Drops the body; the headers stay. */
		@Override
		public void resetBuffer() {
			body.reset();
		}

		@Override
		public void setStatus(final int status) {
			this.status = status;
		}

		/**
		 * @return the status set, 200 when none was
		 */
		public int status() {
			return status;
		}

		protected EntityHeaders headers() {
			return headers.build();
		}

		/**
		 * @return where the body is written
		 */
		protected OutputStream outputStream(final int bufferSize) throws IOException {
			return body;
		}

		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private boolean committed;
		private final EntityHeadersBuilder headers = Entities.headers();
		private int status = HttpServletResponse.SC_OK;
	}

	private final Delegate kept;
}
