package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;

/**
 * Same lookups as NamedValues, with a typed overload that takes a default value.
 */
public interface FXMLNamespace {
	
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
	
	<T> T get(final Class<T> aType, final String aName);
	
	<T> T get(final Class<T> aType, final String aKey, T aDefaultValue);
}
