package oracle.dbtools.rest.requests.marshal;

import java.util.ArrayDeque;
import java.util.Deque;

import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;
import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Base of the handlers that build a value of a request's JSON text: it keeps the open tokens
 * (objects, arrays, property names) of the value being built, which it also provides as the scope
 * of the handlers it delegates to, and the value produced.
 */
public abstract class JSONRequestUnmarshalEventHandler implements JSONUnmarshalEventHandler, JSONUnmarshalScopeProvider {
	/**
	 * @param allowFragment whether the value need not be a whole JSON text
	 */
	protected JSONRequestUnmarshalEventHandler(final boolean allowFragment) {
		this.allowFragment = allowFragment;
		this.scopeProvider = null;
	}

	/**
	 * @param scopeProvider the handler of the value enclosing this one
	 */
	protected JSONRequestUnmarshalEventHandler(final JSONUnmarshalScopeProvider scopeProvider) {
		this.allowFragment = true;
		this.scopeProvider = scopeProvider;
	}

	@Override
	public Acceptance accept(final JSONToken event) {
		return process(Acceptance.ACCEPTED, event);
	}

	@Override
	public void clear() {
		tokens.clear();
		result = null;
	}

	@Override
	public Object getResult() {
		return result;
	}

	@Override
	public JSONToken getScopeToken() {
		return tokens.peek();
	}

	@Override
	public JSONToken.Type getScopeTokenType() {
		final JSONToken token = getScopeToken();
		return token == null ? null : token.type();
	}

	/**
	 * @return whether the value need not be a whole JSON text
	 */
	protected boolean allowFragment() {
		return allowFragment;
	}

	/**
	 * @return the handler of the enclosing value, or null
	 */
	protected JSONUnmarshalScopeProvider scopeProvider() {
		return scopeProvider;
	}

	protected boolean hasToken() {
		return !tokens.isEmpty();
	}

	protected JSONToken popToken() {
		return tokens.pop();
	}

	/**
	 * @param acceptance the acceptance so far
	 * @param event the token
	 * @return the acceptance of the token
	 */
	protected abstract Acceptance process(Acceptance acceptance, JSONToken event);

	protected void pushToken(final JSONToken token) {
		tokens.push(token);
	}

	protected void setResult(final Object result) {
		this.result = result;
	}

	private final boolean allowFragment;
	private Object result;
	private final JSONUnmarshalScopeProvider scopeProvider;
	private final Deque<JSONToken> tokens = new ArrayDeque<>();
}
