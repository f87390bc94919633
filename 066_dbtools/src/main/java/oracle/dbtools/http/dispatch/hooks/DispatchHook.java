package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Runs before a chosen servlet serves a request: it may check or change the request, answer it
 * itself, or refuse it.
 */
public interface DispatchHook {
    /**
     * @return the request to go on with, or null if the hook has answered the request itself and
     *         the servlet must not be run
     * @throws ServletResponseException to refuse the request with an error response
     */
    HttpServletRequest before(Servlet servlet, HttpServletRequest request, HttpServletResponse response)
            throws ServletResponseException, IOException;
}
