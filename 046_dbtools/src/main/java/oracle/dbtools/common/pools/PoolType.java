/*
 * Pool kinds told apart by a name suffix: poolType reads the kind from a pool name, and poolName
 * rebuilds a name for a given kind.
 */
package oracle.dbtools.common.pools;

import java.util.Arrays;
import java.util.List;

public enum PoolType {

	/**
	 * Primary connection pool.
	 */
	PLSQL(""),

	APEX_LISTENER("_al"),

	/**
	 * REST public user pool.
	 */
	APEX_REST_PUBLIC_USER("_rt"),

	ORDS_PUBLIC_USER("_pu");

	private static final List<String> SUFFIXES = Arrays.asList("_al", "_rt", "_pu");

	private final String suffix;

	PoolType(String suffix) {
		this.suffix = suffix;
	}

	public String suffix() {
		return suffix;
	}

	public static PoolType poolType(String name) {
		// The text from the last underscore, such as "_rt" in "apex_rt", is matched against the
		// suffixes. PLSQL's empty suffix never matches, so a name like "my_pool" falls back to
		// PLSQL.
		int suffix = name.lastIndexOf('_');
		if (suffix != -1) {
			String text = name.substring(suffix);
			for (PoolType poolType : values()) {
				if (poolType.suffix().equals(text))
					return poolType;
			}
		}
		return PLSQL;
	}

	public String poolName(String name) {
		String basePool = name;
		StringBuilder b = new StringBuilder(name.length());
		int suffix = name.lastIndexOf('_');
		if(suffix != -1) {
			String text = name.substring(suffix);
			// Only a listed suffix is stripped, so APEX_LISTENER.poolName("Apex_rt") gives
			// "apex_al", while "my_pool" gives "my_pool_al".
			if(SUFFIXES.contains(text)) {
					basePool = name.substring(0, suffix);
			}
		}
		b.append(basePool.toLowerCase()).append(this.suffix);
		return b.toString();
	}
}
