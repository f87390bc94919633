package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

/**
 * A {@link ServletInputStream} reading a plain {@link InputStream}, for request bodies that don't
 * come from the container.
 */
final class ServletInStream extends ServletInputStream {
	private ServletInStream(InputStream in) {
		this.in = in;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public int read() throws IOException {
		final int b = in.read();
		finished = b < 0;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		final int n = in.read(b, off, len);
		finished = n < 0;
		return n;
	}

	@Override
	public void setReadListener(ReadListener readListener) {
		throw new IllegalStateException("not asynchronous");
	}

	/**
	 * @return the stream itself when it is already a servlet stream
	 */
	static ServletInputStream servletStream(InputStream in) {
		if (in instanceof ServletInputStream) {
			return (ServletInputStream) in;
		}
		return new ServletInStream(in);
	}

	private final InputStream in;
	private boolean finished;
}
