package oracle.dbtools.raptor.controls.grid;

/**
 * Data structure that represents table like row structure.
 * {@link IterableRow} used as a subject of {@link IRowIterator} iterator to provide 
 * data for {@link IteratorTableModel}.
 * 
 *
 */
public interface IterableRow<T> extends Iterable<T> {

}
