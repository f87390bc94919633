package oracle.dbtools.http.entities;

/**
 * One HTTP header: its name (as first written) and all its values.
 */
public interface EntityHeader extends Comparable<EntityHeader>, Iterable<String> {
	/**
	 * @return the value as a date in milliseconds, -1 when there is none
	 */
	long dateValue();

	/**
	 * @return the value as an integer, -1 when there is none
	 */
	int intValue();

	String name();

	/**
	 * @return the first value
	 */
	String value();

	Iterable<String> values();

	/** Whether the header has the name, ignoring case, as HTTP names compare. */
	default boolean matches(final CharSequence name) {
		return name().equalsIgnoreCase(name.toString());
	}
}
