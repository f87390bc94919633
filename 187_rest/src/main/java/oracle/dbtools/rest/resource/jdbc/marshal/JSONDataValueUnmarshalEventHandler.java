/*
 * Declares a JSON unmarshal event handler tied to a single DataType, with a chaining builder that
 * sets the scope provider, the fragment flag and the target data type before build.
 */
package oracle.dbtools.rest.resource.jdbc.marshal;

import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;
import oracle.dbtools.raptor.datatypes.DataType;

public interface JSONDataValueUnmarshalEventHandler extends JSONUnmarshalEventHandler {

	public interface Builder extends JSONUnmarshalEventHandler.Builder {

		public JSONDataValueUnmarshalEventHandler build();

		public Builder scopeProvider(final JSONUnmarshalScopeProvider scopeProvider);

		public Builder allowFragment(boolean allowFragment);

		public Builder datatype(DataType datatype);

	}

}
