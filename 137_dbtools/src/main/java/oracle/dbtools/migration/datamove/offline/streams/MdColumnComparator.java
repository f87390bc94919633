/*
 * Sorts MdColumn objects by ascending column order.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import java.util.Comparator;

import oracle.dbtools.metadata.persistence.MdColumn;

/* orders columns by their column order */
public class MdColumnComparator implements Comparator<MdColumn>{

	@Override
	public int compare(MdColumn first, MdColumn second) {
		// The difference sets the order; for orders 3 and 1 it is 2, so the first column sorts
		// after the second.
		return first.getColumnOrder()-second.getColumnOrder();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MdColumnComparator;
	}
}
