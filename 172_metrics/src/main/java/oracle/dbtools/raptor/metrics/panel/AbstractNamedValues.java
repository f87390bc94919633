/*
 * Serves named values from a map that a subclass supplies through initValuesMap, which must be
 * called before any lookup or a NullPointerException follows.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class AbstractNamedValues.
 */
public abstract class AbstractNamedValues implements NamedValues {

	/** The values. */
	private Map<String,Object> values;
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.metrics.panel.NamedValues#getNames()
	 */
	@Override
	public Collection<String> getNames() {
		return values.keySet();
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.metrics.panel.NamedValues#get(java.lang.String)
	 */
	@Override
	public Object get(final String aName) {
		// A missing key logs a warning and returns null, while a key mapped to null returns null
		// silently.
		if (!values.containsKey(aName)) {
			Logger.getLogger(AbstractNamedValues.class.getName()).log(Level.WARNING, "marker value not found: ''{0}''", aName);
			return null;
		} else {
			return values.get(aName);
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.metrics.panel.NamedValues#get(java.lang.Class, java.lang.String)
	 */
	@Override
	public <T> T get(final Class<T> aType, final String aName) {
		Object theValue = get(aName);
		if (theValue != null) {
			// Accepts the exact type or any subtype; a value of another type is logged and treated
			// as absent.
			if (aType.isAssignableFrom(theValue.getClass())) {
				return aType.cast(theValue);
			} else {
				Logger.getLogger(AbstractNamedValues.class.getName()).log(Level.WARNING, "marker value of type ''{0}'' not found: ''{1}''", new Object[] {aType.getSimpleName(), aName});
			}
		}
		return null;
	}
	
	/**
	 * Inits the values map.
	 * 
	 * @param aMap
	 *            map.
	 */
	protected void initValuesMap(final Map<String, Object> aMap) {
		values = aMap;
	}

}
