/*
 * Links into a callback handler chain and answers one kind of question: an EnumCallback asking for
 * an AuthenticationScope gets the scope given at construction. Any other callback returns false
 * here, so the base class passes it on to the parent.
 */
package oracle.dbtools.http.auth;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationScope;
import oracle.dbtools.auth.EnumCallback;

/**
 * Answers the {@link AuthenticationScope} of an authentication.
 */
class AuthenticationScopeHandler extends CallbackHandlerBase {
	AuthenticationScopeHandler(final AuthenticationScope scope, final CallbackHandler parent) {
		super(parent);
		this.scope = scope;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean handle(final Callback callback) {
		if (callback instanceof EnumCallback && ((EnumCallback<?>) callback).type() == AuthenticationScope.class) {
			((EnumCallback<AuthenticationScope>) callback).set(scope);
			return true;
		}
		return false;
	}

	private final AuthenticationScope scope;
}
