/*
 * Holds one response cookie's settings and writes them as a servlet Cookie in add(); cookies read
 * from a request reuse it with a null path.
 */
package oracle.dbtools.http.cookies;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A cookie to be set on a response.
 */
public class HttpResponseCookie implements HttpCookie {
	HttpResponseCookie(final String name, final String value, final String path, final boolean secure, final int maxAge) {
		this.name = name;
		this.value = value;
		this.path = path;
		this.secure = secure;
		this.maxAge = maxAge;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String value() {
		return value;
	}

	public void add(final HttpServletResponse response) {
		final Cookie cookie = new Cookie(name, value);
		// A null path leaves the path to the container's default.
		if (path != null) {
			cookie.setPath(path);
		}
		cookie.setSecure(secure);
		// Every cookie written here is HttpOnly, so page scripts cannot read it.
		cookie.setHttpOnly(true);
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}

	private final String name;
	private final String value;
	private final String path;
	private final boolean secure;
	private final int maxAge;
}
