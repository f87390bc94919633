package oracle.dbtools.rt.entity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import oracle.dbtools.common.util.Iterables;

public abstract class EntityHeaderBase implements EntityHeader {

	/**
	 * Create a header
	 * 
	 * @param name
	 *            Cannot be null
	 */
	protected EntityHeaderBase(CharSequence name) {
		super();
		this.name = name.toString();
	}

	/**
	 * Return a negative integer, zero, or a positive integer as this entity header
	 * is less than, equal to, or greater than the specified entity header.
	 * 
	 * @param eh2
	 *            The header to be compared
	 */
	@Override
	public int compareTo(EntityHeader eh2) {
		return Entities.compareTo(this, eh2);
	}

	@Override
	public long dateValue() {
		return toDateLong(value());
	}

	@Override
	public int intValue() {
		return toInt(value());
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
	abstract public Iterable<String> values();

	static long toDateLong(String value) {
		try {
			if (null == value) {
				return -1;
			}
			Date d;
			synchronized (RFC_822_FORMAT) {
				d = RFC_822_FORMAT.parse(value);
			}
			return d.getTime();
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	static int toInt(String value) {
		if (value == null) {
			return -1;
		}
		return Integer.parseInt(value);
	}

	/**
	 * The header name. Never null
	 */
	private final String name;

	private static final DateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
}
