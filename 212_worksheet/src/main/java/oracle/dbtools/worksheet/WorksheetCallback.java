package oracle.dbtools.worksheet;

/**
 * What a worksheet lets its actions do to it while they run: the worksheet GUI installs one on
 * each {@link WorksheetContext}.
 */
public interface WorksheetCallback {
	/**
	 * Enables the worksheet again, or disables it (with a wait cursor) while an action runs.
	 */
	void setEnabled(boolean enabled);
}
