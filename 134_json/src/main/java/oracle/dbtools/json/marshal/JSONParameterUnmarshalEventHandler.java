/*
 * Unmarshal event handler that also reports whether it accepts a named parameter; its Builder
 * narrows each return type to this handler type for chaining.
 */
package oracle.dbtools.json.marshal;

public interface JSONParameterUnmarshalEventHandler extends JSONUnmarshalEventHandler {
	
	boolean acceptsParameter(String name);
	
	public static interface Builder extends JSONUnmarshalEventHandler.Builder {
		@Override
		JSONParameterUnmarshalEventHandler build();
		
		@Override
		JSONParameterUnmarshalEventHandler.Builder scopeProvider(JSONUnmarshalScopeProvider scopeProvider);
		
		@Override
		JSONParameterUnmarshalEventHandler.Builder allowFragment(boolean allow);
	}
	
}
