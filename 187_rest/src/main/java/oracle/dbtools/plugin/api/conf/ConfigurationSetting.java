package oracle.dbtools.plugin.api.conf;

/**
 * A setting that a component reads from the configuration, injected under its name.
 */
public interface ConfigurationSetting {
	/**
	 * @return the value used when the configuration does not set it
	 */
	Object defaultValue();

	/**
	 * @return true if the value is read as a password
	 */
	boolean isSecure();

	/**
	 * @return the type the text value is converted to
	 */
	Class<?> type();
}
