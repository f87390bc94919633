package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.Dependencies;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;

/**
 * Writes the column values of the kinds it supports as JSON, and gives the text of those that can
 * be a hyperlink (see {@link JSONWriterPluginFactory}).
 */
public interface JSONItemWriterPlugin {
	/**
	 * What a plugin writes with: the shared dependencies, the JSON writer and the item writer (for
	 * values that are items themselves).
	 */
	interface Context {
		Dependencies getDependencies();

		JSONItemWriter getItemWriter();

		JSONWriter getJSONWriter();
	}

	Context getContext();

	/**
	 * @return the text of a value this plugin supports as a hyperlink
	 */
	String getHyperlinkValue(Object value);

	boolean isSupportedHyperlinkValue(Object value);

	boolean isSupportedValue(Object value);

	void writeValue(Object value) throws SQLException;
}
