/*
 * Base for JSON item writer plugins that keeps the plugin context and sends item writing to the
 * context's item writer, so subclasses only supply value handling.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.rest.resource.HyperlinkSet;
import oracle.dbtools.rest.resource.jdbc.ItemFilter;

public abstract class JSONAbstractWriterPlugin implements JSONItemWriterPlugin{

	private final JSONItemWriterPlugin.Context context;
	/**
	 * Empty link set, built once per plugin from the context's link dependency and used when an
	 * item is written without links.
	 */
	protected final HyperlinkSet NOLINKS;
	
	public JSONAbstractWriterPlugin(final JSONItemWriterPlugin.Context context) {
		this.context = context;
		NOLINKS = context.getDependencies().links.setBuilder().build();
	}

	protected final void writeItem(Map<String, Object> item, HyperlinkSet links, ItemFilter itemFilter) throws SQLException {
		context.getItemWriter().writeItem(item, links, itemFilter);
	}
	/**
	 * Writes the item with NOLINKS and a null item filter.
	 */
	protected final void writeItem(Map<String, Object> item ) throws SQLException {
		context.getItemWriter().writeItem(item, NOLINKS, null);
	}

	
	@Override
	public final JSONItemWriterPlugin.Context getContext() {
		return context;
	}
}
