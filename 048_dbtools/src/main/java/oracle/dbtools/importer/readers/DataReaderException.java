package oracle.dbtools.importer.readers;

/**
 * A data file (or other source of rows) of an import could not be opened or read.
 */
public class DataReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataReaderException(String message) {
		super(message);
	}
}
