package oracle.dbtools.common.util;

/**
 * A condition on items: apply answers whether an item is selected.
 */
public interface Selector<T> {
	Boolean apply(T item);
}
