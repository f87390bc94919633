package oracle.dbtools.dbcart.config;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.raptor.utils.UserConfig;
import oracle.ide.xml.XMLUtil;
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

	/** Saves the settings to the file of the URL; each tool's config saves under its own root. */
	public void exportTo(URL url) throws IOException {
		super.exportTo(url, XMLUtil.toNamespaceURI("cart"), KEY);
	}
}
