package oracle.dbtools.http.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Something that can answer a request by writing to its response.
 */
public interface HasServletResponse {
	/**
	 * Applies this to the response.
	 *
	 * @return true if a response body was written, false if the body is left to the caller
	 */
	boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException;
}
