package oracle.dbtools.json.marshal;

import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Builds a value from the tokens of a JSON text, one token at a time: each token is accepted (the
 * value is not complete yet), completes the value (produced: {@link #getResult()} holds it) or is
 * rejected.
 */
public interface JSONUnmarshalEventHandler {
	enum Acceptance {
		ACCEPTED, PRODUCED, REJECTED
	}

	Acceptance accept(JSONToken event);

	/**
	 * Forgets the value being built and the one produced, so the handler can be used again.
	 */
	void clear();

	/**
	 * @return the value produced last
	 */
	Object getResult();

	interface Builder {
		JSONUnmarshalEventHandler build();

		/**
		 * The handler builds a value inside a larger one, whose handler tells what encloses it.
		 */
		Builder scopeProvider(JSONUnmarshalScopeProvider scopeProvider);

		/**
		 * Whether the handler builds a value that is not a whole JSON text.
		 */
		Builder allowFragment(boolean allow);
	}
}
