/*
 * Declares two global on/off configuration settings, both off unless configured, and the public
 * names that other code looks them up by and that the @Named annotations bind each setting to.
 */
package oracle.dbtools.common.config.db;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The global settings that {@link DataSourceConfigurationsProvider} reads the pools' configuration
 * with.
 */
@Provides
public abstract class DataSourceConfigurationSettings {
	public static final String CONF_USE_WALLET = "conf.use.wallet";
	public static final String RESOURCE_TEMPLATES_ENABLED = "resource.templates.enabled";

	@Named(CONF_USE_WALLET)
	private static final ConfigurationSetting _CONF_USE_WALLET = ConfigurationSetting.setting(false).modify()
			.global(true).build();

	@Named(RESOURCE_TEMPLATES_ENABLED)
	private static final ConfigurationSetting _RESOURCE_TEMPLATES_ENABLED = ConfigurationSetting.setting(false)
			.modify().global(true).build();

	/**
	 * With the constructor private, no instance can be made outside the class; the settings live
	 * only in its static fields.
	 */
	private DataSourceConfigurationSettings() {
	}
}
