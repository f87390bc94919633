/*
 * Registers migration plugins declared in extension XML under the sqldev-migration-plugin element.
 * Creating the shared instance attaches a listener to the extension registry hook for that
 * element. The registry then sends the combined structure when the listener is attached, and each
 * newly visited element afterwards. Both paths read every plugin entry into a PluginDescriptor,
 * with its class as a MetaClass and up to three platforms. They then register it with
 * MigrationAddin and log it.
 */
package oracle.dbtools.migration.workbench.core;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;

public class MigrationHook {

	private static MigrationHook INSTANCE;
	private final static Logger LOGGER = Logger.getLogger(MigrationHook.class.getName());

	private final static String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-migration-plugin";

	public static final String DESCRIPTOR_ID = "plugin";
	public static final String PLUGIN_NAME = "name";
	public static final String PLUGIN_JDBCNAME = "jdbcname";
	public static final String PLUGIN_CLASS = "clazz";
	public static final String PLUGIN_VERSION = "version";
	public static final String PLUGIN_JDBCVERSION = "jdbcversion";
	public static final String PLUGIN_OFFLINE = "offline";
	public static final String PLUGIN_PLATFORM = "platform";
	public static final String PLUGIN_PLATFORM2 = "platform2";
	public static final String PLUGIN_PLATFORM3 = "platform3";

	// used to identify the XML elements to extend the registration
	public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-" + "migration" + "-plugin");

	/**
	 * Lazily creates the single shared instance. The method is synchronized so concurrent first
	 * calls create and attach only one listener.
	 */
	public static synchronized MigrationHook getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MigrationHook();
		}
		return INSTANCE;
	}

	/**
	 * The constructor is public, so each new instance attaches its own listener. Only getInstance
	 * shares one.
	 */
	public MigrationHook() {
		// establish a listener on the extension
		initListener();

	}

	private HashStructureHookListener s_listener;

	private synchronized void initListener() {
		// The null check stops a second call on the same instance from adding a second listener.
		if (s_listener == null) {
			HashStructureHook hook = (HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_NAME);
			s_listener = new Listener();
			hook.addHashStructureHookListener(s_listener);
		}
	}

	private final class Listener implements HashStructureHookListener {

		@Override
		public void elementVisited(HashStructureHookEvent e) {
			processPlugins(e.getNewElementHashStructure());
		}

		private void processPlugins(HashStructure hs) {

			// Each "plugin" child is one plugin declaration. The logged message receives the
			// number of entries found.
			List plugins = hs.getAsList(DESCRIPTOR_ID);

			LOGGER.info(MessageFormat.format(Messages.getString("MigrationHook.0"), plugins.size())); //$NON-NLS-1$

			for (Iterator it = plugins.iterator(); it.hasNext();) {

				hs = (HashStructure) it.next();
				String pluginName = hs.getString(PLUGIN_NAME);
				String jdbcName = hs.getString(PLUGIN_JDBCNAME);
				String pluginClassName = hs.getString(PLUGIN_CLASS);
				String version = hs.getString(PLUGIN_VERSION);
				String jdbcversion = hs.getString(PLUGIN_JDBCVERSION);
				String offline = hs.getString(PLUGIN_OFFLINE);
				String platform = hs.getString(PLUGIN_PLATFORM);
				String platform2 = hs.getString(PLUGIN_PLATFORM2);
				String platform3 = hs.getString(PLUGIN_PLATFORM3);
				// The MetaClass is taken from the clazz attribute, and the plugin class name
				// string is passed along separately to the descriptor.
				LazyClassAdapter adapter = LazyClassAdapter.getInstance(hs);

				MetaClass<? extends MigrationPlugin> metaClass = adapter.getMetaClass(PLUGIN_CLASS);
				PluginDescriptor pd = createDescriptor(pluginName, jdbcName, pluginClassName, metaClass, version,
						jdbcversion, offline, platform, platform2, platform3);
				MigrationAddin.registerPlugin(pd);
				LOGGER.info(MessageFormat.format(Messages.getString("MigrationHook.1"), //$NON-NLS-1$
						pluginName, version));
			}

		}

		private PluginDescriptor createDescriptor(String pluginName, String jdbcName, String pluginClassName,
				MetaClass<? extends MigrationPlugin> metaClass, String version, String jdbcVersion, String offline,
				String platform, String platform2, String platform3) {
			PluginDescriptor pd = new PluginDescriptor(pluginName, jdbcName, pluginClassName, metaClass, version,
					jdbcVersion, offline);
			// All three platform attributes are passed to addPlatform, including ones the entry
			// did not declare.
			pd.addPlatform(platform);
			pd.addPlatform(platform2);
			pd.addPlatform(platform3);
			return pd;
		}

		@Override
		public void listenerAttached(HashStructureHookEvent e) {
			// On attach, the combined structure holds all registrations made so far, so plugins
			// declared before the listener existed are still registered.
			processPlugins(e.getCombinedHashStructure());
		}
	}

}
