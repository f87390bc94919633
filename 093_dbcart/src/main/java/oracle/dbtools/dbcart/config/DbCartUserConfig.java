package oracle.dbtools.dbcart.config;

import oracle.dbtools.raptor.utils.UserConfig;
import oracle.javatools.data.HashStructure;

/**
 * Common base for the cart tool configs. Each subclass chooses its own namespace and root tag for
 * export and import.
 */
public class DbCartUserConfig extends UserConfig {
	public static final String KEY = "DbCartUserConfig";

	public DbCartUserConfig() {
		super();
	}

	public DbCartUserConfig(HashStructure hashStructure) {
		super(hashStructure);
	}
}
