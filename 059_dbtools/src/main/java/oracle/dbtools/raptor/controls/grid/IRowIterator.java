package oracle.dbtools.raptor.controls.grid;

import java.util.Iterator;

/**
 * Iterator used to fill in grid table model.
 * 
 * This interface defines the operations that must be 
 * provided by iterator specific implemintations.
 * 
 *
 */
public interface IRowIterator<E extends Iterable> extends Iterator<E> {

	/**
	 * If more then one iterator can be used for populating one abstract table then 
	 * each instance of iterator should return unique name to distinguish then 
	 * in cache.
	 */
	public String getIteratorUniqueName();
	
	/**
	 * Field indexes run from 0 to getFieldCount() - 1. Every indexed method below uses the same
	 * range.
	 */
	public int getFieldCount();
	
	/**
	 * May return null. IteratorTableModel then uses the index as the column name.
	 */
	public String getFieldName(int index);

	public Object getFieldMetadata(int index);

	public Class<?> getFieldClass(int index);
	
	public boolean hasNext();
	
	public E next();

	public void remove();
}
