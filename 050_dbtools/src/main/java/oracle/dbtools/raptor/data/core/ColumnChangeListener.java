package oracle.dbtools.raptor.data.core;

import java.util.EventListener;

/** Told when a column of an import's target is changed on the column page. */
public interface ColumnChangeListener extends EventListener {
	void columnChanged(ColumnChangeEvent e);
}
