package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path with its query string ({@code path?name=value&...}), whose fields can be removed. The
 * fields keep their order and are written back as they were given.
 */
public final class QueryString implements Iterable<String> {
	private QueryString(final String path, final List<String> fields) {
		this.path = path;
		this.fields = Collections.unmodifiableList(fields);
	}

	/**
	 * @param text a path, optionally followed by {@code ?} and a query
	 */
	public static QueryString parse(final String text) {
		final int q = text.indexOf('?');
		final List<String> fields = new ArrayList<>();
		if (q >= 0) {
			for (final String field : text.substring(q + 1).split("&")) {
				if (!field.isEmpty()) {
					fields.add(field);
				}
			}
		}
		return new QueryString(q < 0 ? text : text.substring(0, q), fields);
	}

	/**
	 * @return a copy without the fields named name
	 */
	public QueryString remove(final String name) {
		final List<String> kept = new ArrayList<>();
		for (final String field : fields) {
			final int eq = field.indexOf('=');
			if (!name.equals(URLEncoding.decode(eq < 0 ? field : field.substring(0, eq)))) {
				kept.add(field);
			}
		}
		return new QueryString(path, kept);
	}

	/**
	 * @return the names of the fields (decoded), each once, in order
	 */
	@Override
	public java.util.Iterator<String> iterator() {
		final java.util.Set<String> names = new java.util.LinkedHashSet<>();
		for (final String field : fields) {
			final int eq = field.indexOf('=');
			names.add(URLEncoding.decode(eq < 0 ? field : field.substring(0, eq)));
		}
		return names.iterator();
	}

	/**
	 * @return the values (decoded) of the fields named name, in order; a field without a value gives ""
	 */
	public Iterable<String> values(final String name) {
		final List<String> values = new ArrayList<>();
		for (final String field : fields) {
			final int eq = field.indexOf('=');
			if (name.equals(URLEncoding.decode(eq < 0 ? field : field.substring(0, eq)))) {
				values.add(eq < 0 ? "" : URLEncoding.decode(field.substring(eq + 1)));
			}
		}
		return values;
	}

	/**
	 * @return the path before the query
	 */
	public String path() {
		return path;
	}

	/**
	 * @return the path, followed by the query when fields remain
	 */
	@Override
	public String toString() {
		return fields.isEmpty() ? path : path + "?" + String.join("&", fields);
	}

	private final List<String> fields;
	private final String path;
}
