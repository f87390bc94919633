/*
 * Builds one JSON value from tokens given one per accept call. Two stacks move in step: the base
 * class's token stack holds the open object, array and property-name tokens, and the values deque
 * holds the maps and lists being filled. Each finished value goes through rollup into whatever
 * encloses it, and the outermost one becomes the result, returned as PRODUCED. A closing token
 * that doesn't match its opener, or a property name outside an object, is REJECTED.
 */
package oracle.dbtools.rest.requests.marshal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;
import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Builds any JSON value: an object as a {@code Map<String,Object>}, an array as a
 * {@code List<Object>}, a string as a {@code String}, a number as a {@code BigDecimal}, a boolean
 * as a {@code Boolean}, null as null.
 */
public class JSONDefaultUnmarshalEventHandlerImpl extends JSONRequestUnmarshalEventHandler {
	protected JSONDefaultUnmarshalEventHandlerImpl(final boolean allowFragment) {
		super(allowFragment);
	}

	protected JSONDefaultUnmarshalEventHandlerImpl(final JSONUnmarshalScopeProvider scopeProvider) {
		super(scopeProvider);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void clear() {
		super.clear();
		// Also drops any half-built containers, so a reused handler starts empty.
		values.clear();
	}

	@Override
	protected Acceptance process(final Acceptance acceptance, final JSONToken event) {
		switch (event.type()) {
		case START_OBJECT:
			// The token and its container are pushed together and popped together on the closing
			// token, so both stacks keep the same depth.
			pushToken(event);
			values.push(new LinkedHashMap<String, Object>());
			return Acceptance.ACCEPTED;
		case START_ARRAY:
			pushToken(event);
			values.push(new ArrayList<Object>());
			return Acceptance.ACCEPTED;
		case PROPERTY_NAME:
			// A name is valid only directly inside an object, not while an earlier name still
			// waits for its value. For example, {"a" "b"} is rejected here.
			if (getScopeTokenType() != JSONToken.Type.START_OBJECT) {
				return Acceptance.REJECTED;
			}
			pushToken(event);
			return Acceptance.ACCEPTED;
		case END_OBJECT:
			if (getScopeTokenType() != JSONToken.Type.START_OBJECT) {
				return Acceptance.REJECTED;
			}
			popToken();
			// The finished container is itself a value, so it rolls up into its parent, or becomes
			// the result at top level.
			return rollup(values.pop());
		case END_ARRAY:
			if (getScopeTokenType() != JSONToken.Type.START_ARRAY) {
				return Acceptance.REJECTED;
			}
			popToken();
			return rollup(values.pop());
		case STRING_VALUE:
			return rollup(event.stringValue());
		case NUMERIC_VALUE:
			return rollup(event.numberValue());
		case BOOLEAN_VALUE:
			return rollup(event.booleanValue());
		case NULL_VALUE:
			return rollup(null);
		default:
			return Acceptance.REJECTED;
		}
	}

	/**
	 * Puts a complete value where it belongs: under the open property name, at the end of the open
	 * array, or, with nothing open, as the result.
	 */
	@SuppressWarnings("unchecked")
	private Acceptance rollup(final Object value) {
		final JSONToken.Type scope = getScopeTokenType();
		if (scope == JSONToken.Type.PROPERTY_NAME) {
			// Trace of {"a":1}: the map and name are pushed, then 1 arrives with scope
			// PROPERTY_NAME. Popping the name puts a=1 and returns the scope to the object, so
			// END_OBJECT then pops it and rolls the map up as the result.
			final String name = popToken().propertyName();
			((Map<String, Object>) values.peek()).put(name, value);
			return Acceptance.ACCEPTED;
		} else if (scope == JSONToken.Type.START_ARRAY) {
			((List<Object>) values.peek()).add(value);
			return Acceptance.ACCEPTED;
		} else if (scope == null) {
			setResult(value);
			return Acceptance.PRODUCED;
		}
		// Reached when scope is START_OBJECT: a value inside an object with no property name
		// before it.
		return Acceptance.REJECTED;
	}

	private final Deque<Object> values = new ArrayDeque<>();

	public static class Builder implements JSONUnmarshalEventHandler.Builder {
		Builder() {
		}

		@Override
		public JSONDefaultUnmarshalEventHandlerImpl build() {
			// With a scope provider, the base class allows fragments. Otherwise the builder's
			// allowFragment flag applies, which is false unless set.
			return scopeProvider == null ? new JSONDefaultUnmarshalEventHandlerImpl(allowFragment)
					: new JSONDefaultUnmarshalEventHandlerImpl(scopeProvider);
		}

		@Override
		public Builder scopeProvider(final JSONUnmarshalScopeProvider scopeProvider) {
			this.scopeProvider = scopeProvider;
			return this;
		}

		@Override
		public Builder allowFragment(final boolean allow) {
			this.allowFragment = allow;
			return this;
		}

		private boolean allowFragment;
		private JSONUnmarshalScopeProvider scopeProvider;
	}
}
