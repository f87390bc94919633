package oracle.dbtools.conf;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Base of configurations: a password setting is read as any other setting, but one stored
 * concealed (prefixed with "@", as the pool files' passwords are written) is given back plain.
 */
public abstract class ConfigurationBase implements Configuration {
	protected ConfigurationBase() {
	}

	@Override
	public String getPassword(final String name) {
		final String value = get(name);
		if (value != null && value.startsWith("@") && value.length() >= 2) {
			return Passwords.comingIn(value.substring(1));
		}
		return value;
	}

	/**
	 * Configurations are equal when they hold the same settings with the same values (so a pool's
	 * configuration read again unchanged is seen as unchanged).
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigurationBase)) {
			return false;
		}
		return settings(this).equals(settings((ConfigurationBase) obj));
	}

	@Override
	public int hashCode() {
		return settings(this).hashCode();
	}

	private static java.util.Map<String, String> settings(final Configuration conf) {
		final java.util.Map<String, String> settings = new java.util.HashMap<>();
		for (final String name : conf.propertyNames()) {
			settings.put(name, conf.get(name));
		}
		return settings;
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
