package oracle.dbtools.json.marshal;

import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Tells a handler building a value inside a larger one what encloses it: the innermost open
 * token (the name of the property being read, or the start of an object or array).
 */
public interface JSONUnmarshalScopeProvider {
	/**
	 * @return the innermost open token, or null at the top
	 */
	JSONToken getScopeToken();

	/**
	 * @return the type of the innermost open token, or null at the top
	 */
	JSONToken.Type getScopeTokenType();
}
