package oracle.dbtools.common.pools;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.di.DependencyConstraints;

/**
 * Says which products a schema holds; ORDS_AND_APEX answers true wherever either does.
 */
public enum SchemaType {
	
	UNKNOWN,
	ORDS,
	APEX,
	
	/**
	 * Schema contains both ORDS and APEX.
	 */
	ORDS_AND_APEX;

	public boolean hasPLSQLGateway() {
		return this == APEX || this == ORDS_AND_APEX;
	}
	
	public boolean hasCryptoKeys() {
		return this == ORDS || this == ORDS_AND_APEX;
	}

	/**
	 * The newer name of {@link #hasCryptoKeys()}.
	 */
	public boolean requiresCryptoKeys() {
		return hasCryptoKeys();
	}

	/**
	 * @return the constraints under which a connection to a schema of this type is injected into a
	 *         request's scope: the plain connection for a schema serving REST resources, the one
	 *         named {@code plsql} for a schema serving the PL/SQL gateway; none when the type is
	 *         not known
	 */
	public Set<DependencyConstraints> injectionConstraints() {
		final Set<DependencyConstraints> constraints = new LinkedHashSet<>();
		if (injectsConnection()) {
			constraints.add(DependencyConstraints.NO_CONSTRAINTS);
		}
		if (hasPLSQLGateway()) {
			constraints.add(DependencyConstraints.named(PLSQL_CONNECTION));
		}
		return constraints;
	}

	public boolean hasTenantIdentifier() {
		return this == APEX || this == ORDS_AND_APEX;
	}
	
	public boolean injectsConnection() {
		return this == ORDS || this == ORDS_AND_APEX;
	}
	
	/**
	 * Returns suitable for comparison textual value.
	 */
	public String value() {
		// UNKNOWN has no textual value and throws IllegalStateException.
		switch(this) {
			case ORDS_AND_APEX: return "BOTH";
			case ORDS: return "ORDS";
			case APEX: return "APEX";
			default: throw new IllegalStateException();
		}
	}
	
	/**
	 * Parses the textual value; {@code null} gives {@link #UNKNOWN}.
	 */
	private static final String PLSQL_CONNECTION = "plsql";

	public static SchemaType value(String text) {
		if(text == null) {
			return UNKNOWN;
		}
		else if(text.equals("ORDS")) {
			return ORDS;
		}
		else if(text.equals("APEX")) {
			return APEX;
		}
		else if(text.equals("BOTH") || text.equals("ORDS_AND_APEX")) {
			return ORDS_AND_APEX;
		}		
		throw new IllegalArgumentException(text);
	}
}
