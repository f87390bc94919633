package oracle.dbtools.http.auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * A link of a chain of callback handlers: it handles the callbacks it knows and hands the others
 * to its parent; a callback no link knows is left unanswered.
 */
abstract class CallbackHandlerBase implements CallbackHandler {
	protected CallbackHandlerBase(final CallbackHandler parent) {
		this.parent = parent;
	}

	@Override
	public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		final List<Callback> others = new ArrayList<>();
		for (final Callback callback : callbacks) {
			if (!handle(callback)) {
				others.add(callback);
			}
		}
		if (!others.isEmpty() && parent != null) {
			parent.handle(others.toArray(new Callback[others.size()]));
		}
	}

	/**
	 * @return true when this link answered the callback
	 */
	protected abstract boolean handle(Callback callback);

	/**
	 * Asks the parent to answer callbacks.
	 *
	 * @return false when it could not
	 */
	protected boolean callback(final Callback... callbacks) {
		if (parent == null) {
			return false;
		}
		try {
			parent.handle(callbacks);
			return true;
		} catch (final IOException | UnsupportedCallbackException e) {
			return false;
		}
	}

	private final CallbackHandler parent;
}
