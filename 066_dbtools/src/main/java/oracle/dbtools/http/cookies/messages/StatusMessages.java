package oracle.dbtools.http.cookies.messages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.cookies.HttpCookie;
import oracle.dbtools.http.cookies.HttpCookies;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes {@link StatusMessage}s, and reads and clears the cookie carrying one.
 */
@Provides
public class StatusMessages {
	public StatusMessages() {
	}

	public StatusMessage message(final StatusMessage.StatusType type, final Class<?> bundle, final String key,
			final String[] arguments) {
		return new StatusMessage(type, bundle.getName(), key, arguments);
	}

	/** @return the message of the request's cookie of that name, or null */
	public StatusMessage message(final HttpServletRequest request, final String cookieName) {
		final HttpCookie cookie = new HttpCookies().cookie(request, cookieName);
		return cookie == null || cookie.value().isEmpty() ? null : StatusMessage.parse(cookie.value());
	}

	public void clear(final HttpServletRequest request, final HttpServletResponse response, final String cookieName) {
		// set as add sets it: for the path of the page that set it
		new HttpCookies().cookie(cookieName).maxAge(0).build().add(response);
	}
}
