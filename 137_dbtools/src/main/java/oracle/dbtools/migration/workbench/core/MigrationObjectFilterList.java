package oracle.dbtools.migration.workbench.core;

import java.util.Hashtable;

/**
 *A Group of MigrationObjectFilter objects.
 */
public class MigrationObjectFilterList {
	
	/**
	 * Keyed by object type, so the list holds at most one filter per type. Hashtable rejects null
	 * keys, so a filter whose object type is null throws NullPointerException when added.
	 */
	private Hashtable<String, MigrationObjectFilter> m_filters = new Hashtable<String, MigrationObjectFilter>();
	
	public MigrationObjectFilterList() {
		super();
	}

	/**
	 * Adds a new filter to this list.
	 * @param filter The MigrationObjectFilter
	 */
	public void addFilter(MigrationObjectFilter filter){
		// A later filter for an existing type is silently ignored, and the first one is kept.
		if(!m_filters.containsKey(filter.getObjectType())){
			m_filters.put(filter.getObjectType(), filter);
		}
	}

	/**
	 * Adds a new filter to this list, replacing any existing filter
	 * for the same object type.
	 * @param filter The MigrationObjectFilter
	 */
	public void addOrReplaceFilter(MigrationObjectFilter filter){
		// Removes any existing entry first so that addFilter's keep-first rule lets the new filter
		// in.
		if(m_filters.containsKey(filter.getObjectType())){
			m_filters.remove(filter.getObjectType());
		}

		addFilter(filter);
	}

	/**
	 * Returns an array containing all of the filters in this list.
	 * @return
	 */
	public MigrationObjectFilter[] getFilters(){
		// The order of the array follows the Hashtable's iteration order, not the order in which
		// filters were added.
		return m_filters.values().toArray(new MigrationObjectFilter[m_filters.size()]);
	}
	
	/**
	 * Returns a filter by the object type. If no filter is defined for a particular
	 * type, null is returned.
	 * @param objectType The object type ( MD_* table name)
	 * @return
	 */
	public MigrationObjectFilter getFilterForType(String objectType){
		MigrationObjectFilter filter = m_filters.get(objectType);
		return filter;	
	}
	
	public int size(){
		return m_filters.size();
	}
}
