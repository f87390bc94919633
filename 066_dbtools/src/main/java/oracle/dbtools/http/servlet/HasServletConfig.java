package oracle.dbtools.http.servlet;

import javax.servlet.ServletConfig;

/**
 * A request that knows the configuration of the servlet serving it.
 */
public interface HasServletConfig {
	ServletConfig getServletConfig();
}
