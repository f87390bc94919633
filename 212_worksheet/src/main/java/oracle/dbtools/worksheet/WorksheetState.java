package oracle.dbtools.worksheet;

/**
 * Where a worksheet result panel stands: closed until its worksheet shows it, open while shown.
 */
public enum WorksheetState {
	CLOSED, OPEN
}
