/*
 * Reads cookies off a request and builds response cookies through a Builder; clear() uses that
 * builder to overwrite a cookie with an empty, expired one carrying the path and secure flag the
 * request gives.
 */
package oracle.dbtools.http.cookies;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Reads the cookies of a request and makes those of a response (scoped to the request's context
 * path).
 */
@Provides
public class HttpCookies {
	public HttpCookies() {
	}

	public Builder cookie(final String name) {
		return new Builder(name);
	}

	/** @return the request's cookie of that name, or null */
	public HttpCookie cookie(final HttpServletRequest request, final String name) {
		// The servlet API returns null when the request sent no cookies, which makes this method
		// return null.
		final Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (final Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					// A request only sends name and value, so the returned cookie has no path and
					// a max age of -1.
					return new HttpResponseCookie(name, cookie.getValue(), null, false, -1);
				}
			}
		}
		return null;
	}

	public void clear(final HttpServletRequest request, final HttpServletResponse response, final String name) {
		// Max age 0 tells the browser to delete the cookie; forRequest gives it the same path a
		// cookie built through forRequest had, which the deletion has to match.
		cookie(name).forRequest(request).value("").maxAge(0).build().add(response);
	}

	public static final class Builder {
		Builder(final String name) {
			this.name = name;
		}

		public Builder forRequest(final HttpServletRequest request) {
			// A context path of "/app" gives "/app/"; the root context, whose path is empty, gives
			// "/".
			path = request.getContextPath() + "/";
			secure = request.isSecure();
			return this;
		}

		public Builder value(final String value) {
			this.value = value;
			return this;
		}

		public Builder maxAge(final int seconds) {
			maxAge = seconds;
			return this;
		}

		public HttpResponseCookie build() {
			return new HttpResponseCookie(name, value, path, secure, maxAge);
		}

		private final String name;
		/**
		 * Stays null unless forRequest is called.
		 */
		private String path;
		private boolean secure;
		private String value = "";
		/**
		 * A max age of -1 makes a cookie that ends with the browser session.
		 */
		private int maxAge = -1;
	}
}
