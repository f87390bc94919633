package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;

/**
 * The Interface NamedValues provides named values as method parameters.
 */
public interface NamedValues {

	/**
	 * Gets the names.
	 *
	 * @return the names
	 */
	Collection<String> getNames();

	/**
	 * Gets the value identified by the specified name.
	 *
	 * @param aName
	 *            a name
	 * @return the value
	 */
	Object get(String aName);

	/**
	 * Gets the value identified by the specified name, if it is of the specified type.
	 *
	 * @param aName
	 *            a name
	 * @param aType
	 *            the type
	 * @return the value
	 */
	<T> T get(final Class<T> aType, final String aName);
}
