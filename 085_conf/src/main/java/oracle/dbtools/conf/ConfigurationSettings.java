package oracle.dbtools.conf;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.di.DependencyConstraints;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Utility class that can be used by service provider modules to inject configuration settings.
 * Each named {@link ConfigurationSetting} provider is resolved against the supplied
 * configuration, and the resulting values are added to the scope as named entries.
 */
public class ConfigurationSettings {
    /**
     * Local logger, or null.
     */
    private final Log log;
    /**
     * Configuration access from which setting queries will be resolved.
     */
    private final Configuration conf;
    /**
     * Create a {@link ConfigurationSettings} without any logger.
     * @param conf Configuration source
     */
    public ConfigurationSettings(final Configuration conf) {
        this(null, conf);
    }
    /**
     * Create a {@link ConfigurationSettings}.
     * @param log Log output or null
     * @param conf Configuration source
     */
    public ConfigurationSettings(final Log log, final Configuration conf) {
        this.log = log;
        this.conf = conf;
    }
    /**
     * Continue building the supplied services builder with the configuration
     * settings defined by the supplied programmatic configuration. The configuration
     * must be supplied. See {@link ConfigurationContext} and {@link ConfigurationMap}.
     * @param scope Scope builder to continue injecting configuration properties
     * @return Builder for scope containing global setting definitions.
     */
    public Services.Builder inject(final Services.Builder scope) {
        //
        // build a scope before the settings are injected:
        // we will use this scope to dynamically look
        // up providers for global settings: at this
        // point the settings are undefined
        //
        Services beforeInjection = scope.build("beforeConfInjection");
        // Setting providers are found in a snapshot taken before injection, so settings injected
        // below cannot show up as providers themselves.
        Iterable<ConfigurationSetting> settings
        	= beforeInjection.acquireAll(ConfigurationSetting.class, DependencyConstraints.ANY_CONSTRAINTS);
        // The configuration is registered in the live builder after the snapshot, so it is absent
        // from beforeInjection.
        scope.set(Configuration.class, conf, DependencyConstraints.NO_CONSTRAINTS);
        // A remote configuration is also registered under its concrete type, so it can be looked
        // up as a RemoteConfiguration.
        if (conf instanceof RemoteConfiguration) {
        	scope.set(RemoteConfiguration.class, conf, DependencyConstraints.NO_CONSTRAINTS);
        }
        
        // With no providers there is only a warning; the configuration itself is still registered.
        if (Iterables.size(settings) == 0) {
            if (log != null) {
                log.warning("No disoverable ConfigurationSettings found");
            }
        } else {
            Map<String, Object> confSettings = new LinkedHashMap<>();
            Iterable<Map.Entry<DependencyConstraints, ConfigurationSetting>> configurationSettings
            	= beforeInjection.providersByConstraint(ConfigurationSetting.class);
            for (Map.Entry<DependencyConstraints, ConfigurationSetting> match : configurationSettings) {
                DependencyConstraints constraints = match.getKey();
                String name = named(constraints);
                // Providers without a name constraint are skipped, since the name is the
                // configuration key.
                if (name != null) {
                    ConfigurationSetting setting = match.getValue();
                    // Secure settings are read through getPassword, so wallet-protected values
                    // come back usable, and their value is masked in the log below.
                    String text = setting.isSecure() ? conf.getPassword(name) : conf.get(name);
                    // A missing entry falls back to the setting's default; a null result, from the
                    // default or from parsing, is left out rather than injected as null.
                    Object value = text == null ? setting.defaultValue() : valueOf(name, setting, text);
                    if (value != null) {
                        if (log != null) {
                            log.fine("Injecting setting: " + name + " = " + (setting.isSecure() ? "********" : value));
                        }
                        confSettings.put(name, value);
                    }
                }
            }
            // name entries according to the constraints
            // for each configuration setting
            scope.named(confSettings);
        }
        return scope;
    }

    private String named(DependencyConstraints constraints) {
        return constraints.named();
    }

    private Object valueOf(final String name, final ConfigurationSetting setting, final String text) {
        Class<?> type = setting.type();
        if (Enum.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<Enum> enumType = (Class<Enum>)type;
                // Enum text is upper-cased first, so "lax" matches a constant LAX; text that
                // matches no constant makes Enum.valueOf throw and ends the injection.
                Object enumValue = Enum.valueOf(enumType, text.toUpperCase());
            return enumValue;
        } else if (TimeDuration.class == type) {
        	try {
        		return TimeDuration.parse(text);
        	} catch (IllegalArgumentException e) {
        		// textual problem
        		if ("-1".equals(text)) {
        			return null;
        		} else {
        			if (log != null) {
        				log.warning("Ignoring syntactically incorrect time duration value for setting: " + name);
        			}
        			return null;
        		}
        	}
        } else {
                return PrimitiveTypes.valueOf(text, type);
        }
    }
    /**
     * Augment a services builder with the configuration settings defined by
     * the supplied configuration. The supplied scope is modified and returned.
     * @param scope Scope to inject the settings into.
     * @param conf Configuration
     * @return Service builder containing resolved global setting injections.
     */
    public static Services.Builder inject(final Services.Builder scope, final Configuration conf) {
    	ConfigurationSettings settings = new ConfigurationSettings(FallbackLog.log(), conf);
		// Registering the configuration here repeats what the instance method does; the later set
		// for the same type applies the same value.
		scope.set(Configuration.class, conf, DependencyConstraints.NO_CONSTRAINTS);
        Services.Builder withConfigurationSettingValues = settings.inject(scope);
        return withConfigurationSettingValues;
    }
}
