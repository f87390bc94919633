package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * A request made by {@link HttpServletRequestBuilder}: it is changed by building a modified copy.
 */
public interface ImmutableHttpServletRequest extends HttpServletRequest {
	/**
	 * @return a builder starting from this request
	 */
	HttpServletRequestBuilder modify();
}
