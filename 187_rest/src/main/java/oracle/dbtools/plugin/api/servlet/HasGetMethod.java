package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A resource whose GET representation can be rendered on its own, e.g. to compute its entity tag.
 */
public interface HasGetMethod {
	void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
