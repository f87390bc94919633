package oracle.dbtools.query.filtering.impl;

import java.util.Map;

/**
 * A query narrowed by a JSON filter: its text, whose filter values are named parameters, and those
 * values by name.
 */
public class FilteredSQLQuery {
	public FilteredSQLQuery(final String query, final Map<String, Object> values) {
		this.query = query;
		this.values = values;
	}

	public String query() {
		return query;
	}

	public Map<String, Object> values() {
		return values;
	}

	@Override
	public String toString() {
		return query + " " + values;
	}

	private final String query;
	private final Map<String, Object> values;
}
