package oracle.dbtools.conf;

import java.io.IOException;

import oracle.dbtools.common.version.Version;

/**
 * A configuration is required, but neither a configuration folder nor a configuration URL was
 * given.
 */
public class ConfigurationNotSpecifiedException extends IOException {
	private static final long serialVersionUID = 1L;

	public ConfigurationNotSpecifiedException(final Version version) {
		super("The location of the " + version.getProductName() + " configuration is not specified: set "
				+ ConfigurationContext.CONFIG_DIR_PROP + " or " + ConfigurationContext.CONFIG_URL_PROP);
	}
}
