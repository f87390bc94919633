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

	/** Shows panel among the worksheet's result tabs. */
	void showResultPanel(WorksheetResultPanel panel);

	/** Selects the tab of panel, when it is one of the worksheet's result tabs. */
	void focusPanel(WorksheetResultPanel panel);

	/** Writes message (and the exception's, if any) to the worksheet's log page. */
	void setStatusMessage(String message, Exception ex);
}
