package oracle.dbtools.common.config.db;

import java.util.Locale;
import java.util.logging.Level;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Typed access to the values of a named database configuration.
 *
 */
class ConfigurationValues{

	final private Configuration conf;
	final private String confName;
	final private Log log;
	
	ConfigurationValues(String confName, Configuration conf, Log log){
		this.confName=confName;
		this.conf=conf;
		this.log=log;
	}
	
	/**
	 * Convenience method to obtain a boolean value.
	 * @param name The name of the desired configuration property.
	 * @param def The value to return if the property is not
	 * defined.
	 * @return The value of the property.
	 */
	boolean booleanValue(String name, boolean def) {
		boolean value = def;
		String str = conf.get(name);
		if (str != null) {
			// A present value replaces the default even when it cannot be read as true; the result
			// depends on how PrimitiveTypes parses it.
			value = PrimitiveTypes.valueOf(str, Boolean.class);
		}
		return value;
	}															

	/**
	 * Convenience method to obtain a configuration property.
	 * This simply calls <code>Configuration.get(String)</code>.
	 * @param name The name of the desired configuration property.
	 * @return The value of the property.
	 */
	String get(String name) {
		return conf.get(name);
	} 
	
	
	/** Get a password configuration property.
	 * @param name name of configuration.
	 * @return the password value.
	 */

	String getPassword(String name) {
		return conf.getPassword(name);
	}

	/**
	 * Convenience method to obtain an integer value.
	 * @param name The name of the desired configuration property.
	 * @param def The value to return if the property is not
	 * defined.
	 * @return The value of the property.
	 */
	int intValue(Level logAdvisory, String name, int def) {
		int value = def;
		String str = conf.get(name);
		if (str != null) {
			// An unparsable value is not caught here, so a bad setting fails the call rather than
			// falling back to the default.
			value = PrimitiveTypes.valueOf(str,
					Integer.class);
		}
		if (!Level.OFF.equals(logAdvisory)) {
			// The advisory fires when the value is at or below the default, so an unset property
			// (value equals def) always triggers it, e.g. def 10 and unset logs 10.
			if (value <= def) {
				TranslatableMessage usingDefaultValue = new TranslatableMessage(DbCommonMessages.class,
						DbCommonMessages.ConfigurationValues_0,
						"*** {0} in configuration {1} is using the a value of {2}, this setting may not be sized adequately for a production environment ***",
						new Object[] { name, confName, value });
				// The message is rendered in the default locale before logging, so the log shows
				// translated text.
				String msg = usingDefaultValue.toString(Locale.getDefault());
				log(logAdvisory, msg);
			}
		}
		return value;
	}

	private void log(Level logAdvisory, String msg) {
		// Only WARNING actually logs; any other level except OFF still builds the message but
		// discards it.
		if (Level.WARNING.equals(logAdvisory)) {
			log.warning(msg);
		}
	}

	/**
	 * Convenience method to obtain a duration configuration value.
	 * @param name The name of the desired configuration property.
	 * @param def the default duration
	 * @return The value of the duration.
	 */
	TimeDuration duration(String name, TimeDuration def) {
		TimeDuration value = def;
		String str = conf.get(name);
		if (str != null) {
			// An unparsable duration string is not caught, so it propagates instead of using the
			// default.
			value = TimeDuration.parse(str);
		}
		return value;
	}

	/**
	 * Convenience method to obtain an integer value.
	 * @param name The name of the desired configuration property.
	 * @param def The value to return if the property is not
	 * defined.
	 * @return The value of the property.
	 */
	int intValue(String name, int def) {
		// Level.OFF suppresses the sizing advisory entirely.
		return intValue(Level.OFF, name, def);
	}

}
