/*
 * Passes each response delegate call straight to the container's response, so that a normalized
 * response commits its status, headers and body to the real client.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * The {@link HttpServletResponseDelegate} over the container's response.
 */
class HttpServletResponseDelegateAdaptor implements HttpServletResponseDelegate {
	HttpServletResponseDelegateAdaptor(final HttpServletResponse response) {
		this.response = response;
	}

	@Override
	public void addHeader(final String name, final String value) {
		response.addHeader(name, value);
	}

	@Override
	public void flushBuffer() throws IOException {
		response.flushBuffer();
	}

	@Override
	public int getBufferSize() {
		return response.getBufferSize();
	}

	/**
	 * The buffer size asked for is set while nothing is committed yet.
	 */
	@Override
	public ServletOutputStream getOutputStream(final int bufferSize) throws IOException {
		// A size of zero or less keeps the container's buffer, and an equal size skips the call;
		// the size is only changed before commit, because the servlet API rejects setBufferSize
		// once content has been written or committed.
		if (bufferSize > 0 && bufferSize != response.getBufferSize() && !response.isCommitted()) {
			response.setBufferSize(bufferSize);
		}
		return response.getOutputStream();
	}

	@Override
	public boolean isCommitted() {
		return response.isCommitted();
	}

	@Override
	public void reset() {
		response.reset();
	}

	@Override
	public void resetBuffer() {
		response.resetBuffer();
	}

	@Override
	public void setStatus(final int status) {
		response.setStatus(status);
	}

	@Override
	public String toString() {
		return response.toString();
	}

	private final HttpServletResponse response;
}
