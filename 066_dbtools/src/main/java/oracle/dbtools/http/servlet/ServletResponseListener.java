package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.entities.EntityHeaders;

/**
 * Told when a {@link ServletResponseState} commits its headers.
 */
public interface ServletResponseListener {
	/**
	 * @return the headers to commit instead, or null to keep them
	 */
	EntityHeaders onCommitHeaders(HttpServletRequest request, EntityHeaders headers);
}
