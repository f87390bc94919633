package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * Where a {@link NormalizedServletResponse} writes its status, headers and body once they are
 * committed: the container's response, or a buffer for a synthetic response.
 */
interface HttpServletResponseDelegate {
	void addHeader(String name, String value);

	void flushBuffer() throws IOException;

	int getBufferSize();

	ServletOutputStream getOutputStream(int bufferSize) throws IOException;

	boolean isCommitted();

	void reset();

	void resetBuffer();

	void setStatus(int status);
}
