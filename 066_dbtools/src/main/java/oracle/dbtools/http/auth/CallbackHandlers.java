package oracle.dbtools.http.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.HttpServletRequestCallback;

/**
 * Answers authenticators' callbacks from a request, through a chain of handlers.
 */
class CallbackHandlers implements CallbackHandler {
	CallbackHandlers(final CallbackHandler handler) {
		this.handler = handler;
	}

	@Override
	public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		handler.handle(callbacks);
	}

	/**
	 * @return the handlers of what the request itself gives: its headers, the request itself, its identity domain
	 */
	static CallbackHandler handlers(final HttpServletRequest request) {
		return new IdentityDomainCallbackHandler(new CallbackHandlerBase(null) {
			@Override
			protected boolean handle(final Callback callback) {
				if (callback instanceof HeaderCallback) {
					final HeaderCallback header = (HeaderCallback) callback;
					header.setValue(request.getHeader(header.getName()));
					return true;
				}
				if (callback instanceof HttpServletRequestCallback) {
					((HttpServletRequestCallback) callback).setRequest(request);
					return true;
				}
				return false;
			}
		});
	}

	private final CallbackHandler handler;
}
