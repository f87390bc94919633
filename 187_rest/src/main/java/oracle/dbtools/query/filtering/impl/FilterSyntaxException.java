package oracle.dbtools.query.filtering.impl;

/**
 * A JSON filter that cannot be read, or that names what cannot be filtered on.
 */
public class FilterSyntaxException extends Exception {
	public FilterSyntaxException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public FilterSyntaxException(final String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
