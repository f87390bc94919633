package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Writes the rows of a query resource (a {@code json/query} handler) as JSON objects: each column,
 * named in lower case, holds its value (numbers and booleans as such, dates as ISO-8601 text, large
 * text read out, anything else as its text), followed by the row's {@code links}; and the links of
 * the page ({@code first}, {@code next}, {@code prev}), each as {@code {"rel":..., "href":...}}.
 */
class LegacyJSONWriter {
	LegacyJSONWriter(final Log log, final JSONWriter json, final UriRequest uri, final LegacyResultSets resultSets) {
		this.log = log;
		this.json = json;
		this.uri = uri;
		this.resultSets = resultSets;
	}

	/**
	 * Writes the current row, less the ignored columns; self, when not null, is its own location.
	 */
	void writeItem(final ResultSet rs, final Set<String> ignored, final String self) throws SQLException {
		final Map<String, Object> columns = resultSets.columns(rs, ignored);
		json.startObject();
		for (final Map.Entry<String, Object> column : columns.entrySet()) {
			json.propertyName(column.getKey());
			value(column.getValue());
		}
		if (self != null) {
			writeLinks("self", self);
		}
		json.endObject();
	}

	/**
	 * Writes the {@code links} property of the links given as pairs of relation and location; a
	 * pair whose location is null is left out, and no property is written when all are.
	 */
	void writeLinks(final String... relsAndHrefs) {
		boolean started = false;
		for (int i = 0; i + 1 < relsAndHrefs.length; i = i + 2) {
			final String href = relsAndHrefs[i + 1];
			if (href != null) {
				if (!started) {
					json.propertyName("links");
					json.startArray();
					started = true;
				}
				json.startObject();
				json.property("rel", relsAndHrefs[i]);
				json.property("href", uri.resolveLocation(href));
				json.endObject();
			}
		}
		if (started) {
			json.endArray();
		}
	}

	private void value(final Object value) {
		if (value == null) {
			json.nullValue();
		} else if (value instanceof BigDecimal) {
			json.value((BigDecimal) value);
		} else if (value instanceof Number) {
			json.value((Number) value);
		} else if (value instanceof Boolean) {
			json.value((Boolean) value);
		} else if (value instanceof java.util.Date) {
			json.value(Timestamps.toString((java.util.Date) value));
		} else if (value instanceof Reader) {
			try {
				json.value((Reader) value);
			} finally {
				Closeables.close((Reader) value);
			}
		} else {
			log.finest("Writing the text of a value of type: " + value.getClass().getName());
			json.value(value.toString());
		}
	}

	private final JSONWriter json;
	private final Log log;
	private final LegacyResultSets resultSets;
	private final UriRequest uri;
}
