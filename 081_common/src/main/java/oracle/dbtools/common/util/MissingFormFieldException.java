package oracle.dbtools.common.util;

/**
 * A form lacks a field that must be given.
 */
public class MissingFormFieldException extends Exception {
	public MissingFormFieldException(final String field) {
		super("Missing form field: " + field);
		this.field = field;
	}

	public String field() {
		return field;
	}

	private final String field;
	private static final long serialVersionUID = 1L;
}
