package oracle.dbtools.conf;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Base of configurations: a password setting is read as any other setting.
 */
public abstract class ConfigurationBase implements Configuration {
	protected ConfigurationBase() {
	}

	@Override
	public String getPassword(final String name) {
		return get(name);
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("{");
		for (final String name : propertyNames()) {
			if (b.length() > 1) {
				b.append(", ");
			}
			b.append(name).append('=').append(get(name));
		}
		return b.append('}').toString();
	}
}
