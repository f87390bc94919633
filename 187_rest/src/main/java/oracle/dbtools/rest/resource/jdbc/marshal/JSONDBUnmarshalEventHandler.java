/*
 * Declares an unmarshal event handler for JSON parameters, plus a fluent builder whose setters
 * each return the builder, so the scope provider, fragment flag and a name-to-DataType map can be
 * chained before build.
 */
package oracle.dbtools.rest.resource.jdbc.marshal;

import java.util.Map;

import oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;
import oracle.dbtools.raptor.datatypes.DataType;

public interface JSONDBUnmarshalEventHandler extends JSONParameterUnmarshalEventHandler {

	public interface Builder extends JSONParameterUnmarshalEventHandler.Builder {

		public JSONDBUnmarshalEventHandler build();

		public Builder scopeProvider(final JSONUnmarshalScopeProvider scopeProvider);

		public Builder allowFragment(boolean allowFragment);

		public Builder dataTypeMap(final Map<String, DataType> dataTypeMap);

	}

}
