package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Component;

import oracle.dbtools.raptor.timesten.TimesTenPassthrough;

/**
 * Callbacks the table loader uses to read index settings and report progress while a load runs.
 */
public interface LoaderPanel {

	public String getIndexCreationPolicy();

	public void refreshRow(int rowIdx);

	public void refreshStatusCell(int rowIdx);

	public boolean createIndexesOnlyWhenNoErrors();

	public TimesTenPassthrough getPassthrough();

	/**
	 * Called when loading ends. It leaves only Finish enabled and makes the table read-only.
	 */
	public void enableFinish();

	/**
	 * Returns the loader panel component with the table.
	 *
	 * @return Component The component with the table loads
	 */
	public Component getLoadComponent();
}
