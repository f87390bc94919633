/*
 * Writes one row, given as a column map, as a JSON object, sending each value through a plugin
 * obtained from JSONWriterPluginFactory. Columns named with a leading "$", other than names
 * starting "$.id", become hyperlinks whose rel is the name without the "$". Supported values
 * become properties, and anything else is logged and dropped. An optional ItemFilter trims columns
 * before this sorting and links after it. Properties are written first, then a "links" array with
 * each href resolved against the request.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.Hyperlink;
import oracle.dbtools.rest.resource.HyperlinkSet;
import oracle.dbtools.rest.resource.jdbc.writer.JSONItemWriterPlugin;
import oracle.dbtools.rest.resource.jdbc.writer.JSONWriterPluginFactory;

public class JSONItemWriter {

	/**
	 * Gives the plugin the writer's dependencies, its JSON output and this writer, so nested
	 * values go to the same output stream.
	 */
	private class ContextImpl implements JSONItemWriterPlugin.Context {

		@Override
		public Dependencies getDependencies() {
			return JSONItemWriter.this.deps;
		}

		@Override
		public JSONWriter getJSONWriter() {
			return JSONItemWriter.this.json;
		}

		@Override
		public JSONItemWriter getItemWriter() {
			return JSONItemWriter.this;
		}
	}

	private final JSONWriter json;
	private final Dependencies deps;
	private final Log log;
	private final UriRequest uri;
	private final JSONItemWriterPlugin topLevelWriter;

	JSONItemWriter(Dependencies deps, UriRequest uri, JSONWriter json) {
		this.deps = deps;
		this.log = deps.log;
		this.uri = uri;
		this.json = json;
		// The plugin is created last, after json and deps are assigned, because the context reads
		// those fields from this instance.
		this.topLevelWriter = JSONWriterPluginFactory.getInstance().getJSONItemWriterPlugin(new ContextImpl());
	}

	public void writeItem(Map<String, Object> item, HyperlinkSet links, ItemFilter itemFilter) throws SQLException {
		if (itemFilter != null) {
			// A filter that returns null leaves the original item in place.
			Map<String, Object> filteredItem = itemFilter.filterColumns(item);
			if (filteredItem != null) {
				item = filteredItem;
			}
		}

		ImmutableMap.Builder<String, Object> columns = Immutables.maps().builder();
		// Links passed in are copied into a builder so that column hyperlinks can be added
		// alongside them.
		HyperlinkSet.Builder hyperlinks = links.modify();

		json.startObject();
		for (Map.Entry<String, Object> column : item.entrySet()) {
			String name = column.getKey();
			Object value = column.getValue();
			String rel = isHyperlink(name);

			if (rel != null) {
				// this is a hyperlink
				String relPath = isSupportedHyperlinkValue(value) ? getHyperlinkValue(value) : null;
				if (relPath != null) {
					hyperlinks.add(rel, relPath);
				} else {
					// the value cannot be turned into a hyperlink
					log.fine("Column:" + rel + "cannot be used as a hyperlink - incompatible value");
				}
			} else if (isSupportedValue(value)) {
				columns.add(name, value);
			} else {
				log.fine("Ignoring column: " + name + " of unsupported type: " + value.getClass().getName());
			}
		}

		item = columns.build();
		links = hyperlinks.build();

		// The link filter sees the merged set: the given links plus those taken from columns.
		if (itemFilter != null) {
			HyperlinkSet filteredLinks = itemFilter.filterLinks(links);
			if (filteredLinks != null) {
				links = filteredLinks;
			}
		}

		write(item);
		write(links);
		json.endObject();
	}

	private void write(Map<String, Object> item) throws SQLException {
		for (Map.Entry<String, Object> column : item.entrySet()) {
			json.propertyName(column.getKey());
			this.topLevelWriter.writeValue(column.getValue());
		}
	}

	/**
	 * "$self" gives "self". "$.id" and any name starting "$.id" give null, as do names without a
	 * leading "$", so those are handled as ordinary columns.
	 */
	private String isHyperlink(String name) {
		if (name == null || (!name.startsWith("$")) || (name.startsWith("$.id"))) {
			return null;
		}

		return name.substring(1);
	}

	private boolean isSupportedValue(Object value) {
		return this.topLevelWriter.isSupportedValue(value);
	}

	private boolean isSupportedHyperlinkValue(Object value) {
		boolean supported = this.topLevelWriter.isSupportedHyperlinkValue(value);
		if (!supported) {
			String className = value != null ? value.getClass().getName() : "null";
			log.fine("Values of type: " + className + " cannot be used as a hyperlink");
		}
		return supported;
	}

	private String getHyperlinkValue(Object value) {
		return this.topLevelWriter.getHyperlinkValue(value);
	}

	/**
	 * Each entry becomes a string property. Only "href" is resolved to a location, and all other
	 * entries are written as they are.
	 */
	private void write(Hyperlink link) {
		json.startObject();
		for (Map.Entry<String, String> parameter : link.entrySet()) {
			String name = parameter.getKey();
			String value = parameter.getValue();
			if ("href".equals(name)) {
				value = uri.resolveLocation(value);
			}
			json.property(name, value);
		}
		json.endObject();
	}

	private void write(HyperlinkSet links) {
		// An empty set writes no "links" property at all.
		if (links.size() > 0) {
			json.propertyName("links");
			json.startArray();
			for (Hyperlink link : links.values()) {
				write(link);
			}
			json.endArray();
		}
	}
}
