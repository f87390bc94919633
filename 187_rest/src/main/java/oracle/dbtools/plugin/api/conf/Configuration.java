package oracle.dbtools.plugin.api.conf;

/**
 * Named text settings.
 */
public interface Configuration {
	/**
	 * @return the value of the setting, or null if it is not set
	 */
	String get(String name);

	/**
	 * @return the value of the setting, or defaultValue if it is not set
	 */
	default String get(final String name, final String defaultValue) {
		final String value = get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * @return the value of a secure setting, or null if it is not set
	 */
	String getPassword(String name);

	Iterable<String> propertyNames();
}
