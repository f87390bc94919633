/*
 * Reads the global settings once, in the constructor, into a sorted map. The properties of
 * defaults.xml in the folder go in first, then each override whose value is not null, which
 * replaces a file setting of the same name. get and propertyNames read only that map, so names
 * come back in sorted order.
 */
package oracle.dbtools.conf.fs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationBase;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The global settings of a configuration folder: {@code defaults.xml} (a properties XML
 * file, which may be absent) with the overrides on top.
 */
public class LocalConfiguration extends ConfigurationBase {
	public LocalConfiguration(final Log log, final Path folder, final Wallet wallet, final Map<String, String> overrides)
			throws IOException {
		final Properties settings = new Properties();
		final Path file = folder.resolve(SETTINGS);
		ConfigFiles.load(settings, file.toFile());
		log.fine("Global settings: " + file);
		for (final String name : settings.stringPropertyNames()) {
			this.settings.put(name, settings.getProperty(name));
		}
		// A null override value is skipped rather than removing the setting: for example, {a=null}
		// leaves a as defaults.xml gave it.
		for (final Map.Entry<String, String> override : overrides.entrySet()) {
			if (override.getValue() != null) {
				this.settings.put(override.getKey(), override.getValue());
			}
		}
	}

	@Override
	public String get(final String name) {
		return settings.get(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		return settings.keySet();
	}

	private static final String SETTINGS = "defaults.xml";
	private final Map<String, String> settings = new TreeMap<>();
}
