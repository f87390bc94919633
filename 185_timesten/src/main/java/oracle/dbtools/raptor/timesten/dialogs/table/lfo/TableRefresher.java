/*
 * Callback for asking a table view to redraw all rows or one row by index.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

public interface TableRefresher {
	public void refreshTheCompleteTable();
	public void refreshRow(final int index);
}
