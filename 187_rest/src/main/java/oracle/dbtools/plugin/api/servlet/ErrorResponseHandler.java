package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that renders its own error responses: the dispatcher hands it an error status raised
 * while it served a request, before the status page is rendered.
 */
public interface ErrorResponseHandler {
	/**
	 * @return true if the response was written here, false to leave it to the status page
	 */
	boolean onError(HttpServletRequest request, HttpServletResponse response, int statusCode,
			Throwable cause) throws ServletException, IOException;
}
