package oracle.dbtools.common.util;

/**
 * The order of the entries of a collection: as inserted, or sorted.
 */
public enum Ordering {
	INSERTION, SORTED
}
