/*
 * Builds a composite JSON item writer that tries a chain of plugins in order. The extension
 * writer, JSONDataValueWriter by default and created reflectively, comes first, and
 * JSONDefaultWriter comes last. Each call asks the plugins in turn, and the first one that accepts
 * the value handles it. When none accepts it, null is passed to the default plugin.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;
import java.util.LinkedList;

public class JSONWriterPluginFactory {

	private static JSONWriterPluginFactory INSTANCE = null;
	/**
	 * Class of the plugin tried before the default one; it needs a constructor that takes a
	 * JSONItemWriterPlugin.Context.
	 */
	private Class<?> writerExtension = JSONDataValueWriter.class;

	private JSONWriterPluginFactory() {
	}

	public static JSONWriterPluginFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JSONWriterPluginFactory();
		}
		return INSTANCE;
	}

	private class JSONTopLevelWriter extends JSONAbstractWriterPlugin {
		private final LinkedList<JSONItemWriterPlugin> plugins;
		private final JSONItemWriterPlugin defaultPlugin;

		JSONTopLevelWriter(final JSONItemWriterPlugin.Context context) {
			super(context);
			defaultPlugin = new JSONDefaultWriter(context);
			// push adds at the head, so the extension pushed below ends up first and the default
			// plugin last.
			plugins = new LinkedList<JSONItemWriterPlugin>() {
				{
					push(defaultPlugin);
				}
			};
			try {
				if (writerExtension != null) {
					plugins.push((JSONItemWriterPlugin) writerExtension.getDeclaredConstructor(JSONItemWriterPlugin.Context.class).newInstance(context));
				}
			} catch (Exception e) {
				context.getDependencies().log.info("Failed to add JSONDataValueWriter plugin");
			}
		}

		@Override
		public boolean isSupportedValue( final Object value ) {
			for( JSONItemWriterPlugin plugin : plugins ) {
				if( plugin.isSupportedValue(value) )
					return true;
			}
			return false;
		}

		@Override
		public void writeValue( final Object value ) throws SQLException {
			for( JSONItemWriterPlugin plugin : plugins ) {
				if( plugin.isSupportedValue(value) ) {
					plugin.writeValue(value);
					return;
				}
			}
			// Reached only when no plugin accepts the value, and then null is handed to the
			// default plugin in its place.
			defaultPlugin.writeValue(null);
		}

		@Override
		public boolean isSupportedHyperlinkValue( Object value ) {
			for( JSONItemWriterPlugin plugin : plugins ) {
				if( plugin.isSupportedHyperlinkValue(value) ) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getHyperlinkValue( Object value ) {
			for( JSONItemWriterPlugin plugin : plugins ) {
				if( plugin.isSupportedHyperlinkValue(value) ) {
					return plugin.getHyperlinkValue(value);
				}
			}
			return defaultPlugin.getHyperlinkValue(null);
		}

	}

	public JSONItemWriterPlugin getJSONItemWriterPlugin(JSONItemWriterPlugin.Context context) {
		return new JSONTopLevelWriter(context);
	}
	
}
