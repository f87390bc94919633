/*
 * Decides which body properties it takes by the keys of the data type map. Every JSON token goes
 * to a default unmarshal handler built from the same scope provider, so accept, clear and
 * getResult only forward to that inner handler. The data types themselves are looked up here only
 * by name and are never used to convert values.
 */
package oracle.dbtools.rest.resource.jdbc.marshal;

import java.util.Collections;
import java.util.Map;

import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.json.marshal.JSONUnmarshalScopeProvider;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.requests.marshal.JSONDefaultUnmarshalEventHandlerImpl;

/**
 * Builds the values of the request body's properties that name a handler parameter declared with a
 * database type (those of its data type map); the value is handed on as JSON gives it and bound as
 * the parameter's declared type.
 */
public class JSONDBUnmarshalEventHandlerImpl implements JSONDBUnmarshalEventHandler {
	/**
	 * The inner handler is built for each instance, so each handler keeps its own value state.
	 */
	private JSONDBUnmarshalEventHandlerImpl(final BuilderImpl builder) {
		this.dataTypes = builder.dataTypes;
		this.values = JSONDefaultUnmarshalEventHandlerImpl.builder().scopeProvider(builder.scopeProvider).build();
	}

	public static JSONDBUnmarshalEventHandler.Builder builder() {
		return new BuilderImpl();
	}

	@Override
	public Acceptance accept(final JSONToken event) {
		return values.accept(event);
	}

	@Override
	public boolean acceptsParameter(final String name) {
		// Only the map's keys count, so a builder given no map answers false for every name
		// because the map is then empty.
		return dataTypes.containsKey(name);
	}

	@Override
	public void clear() {
		values.clear();
	}

	@Override
	public Object getResult() {
		return values.getResult();
	}

	private final Map<String, DataType> dataTypes;
	private final JSONUnmarshalEventHandler values;

	private static final class BuilderImpl implements JSONDBUnmarshalEventHandler.Builder {
		@Override
		public JSONDBUnmarshalEventHandler build() {
			return new JSONDBUnmarshalEventHandlerImpl(this);
		}

		@Override
		public JSONDBUnmarshalEventHandler.Builder scopeProvider(final JSONUnmarshalScopeProvider scopeProvider) {
			this.scopeProvider = scopeProvider;
			return this;
		}

		/**
		 * The flag is ignored, and the inner handler is built without it.
		 */
		@Override
		public JSONDBUnmarshalEventHandler.Builder allowFragment(final boolean allowFragment) {
			return this;
		}

		@Override
		public JSONDBUnmarshalEventHandler.Builder dataTypeMap(final Map<String, DataType> dataTypeMap) {
			this.dataTypes = dataTypeMap;
			return this;
		}

		private Map<String, DataType> dataTypes = Collections.emptyMap();
		private JSONUnmarshalScopeProvider scopeProvider;
	}
}
