/*
 * Base for headers whose subclass supplies the values. The first value stands for the header's
 * value, and dateValue and intValue parse it, each giving -1 when there is no value.
 */
package oracle.dbtools.http.entities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import oracle.dbtools.common.util.Iterables;

/**
 * An {@link EntityHeader} whose values are given by the subclass.
 */
public abstract class EntityHeaderBase implements EntityHeader {

	/**
	 * @param name cannot be null
	 */
	protected EntityHeaderBase(CharSequence name) {
		this.name = name.toString();
	}

	@Override
	public int compareTo(EntityHeader other) {
		return Entities.compareTo(this, other);
	}

	@Override
	public long dateValue() {
		final String value = value();
		if (value == null) {
			return -1;
		}
		try {
			// Parses the HTTP date form in US English: day name, day, month, year, time and zone.
			// Any other text throws IllegalArgumentException rather than returning -1.
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(value).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(value, e);
		}
	}

	@Override
	public int intValue() {
		final String value = value();
		// Surrounding spaces are trimmed first. A non-numeric value throws NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	@Override
	public Iterator<String> iterator() {
		return values().iterator();
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return Entities.string(this);
	}

	@Override
	public String value() {
		return Iterables.first(values());
	}

	@Override
	public abstract Iterable<String> values();

	private final String name;
}
