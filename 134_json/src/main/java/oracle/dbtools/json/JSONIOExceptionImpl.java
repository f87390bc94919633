package oracle.dbtools.json;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A failure to read or write a JSON document's text.
 */
public class JSONIOExceptionImpl extends UncheckedIOException {
	public static JSONIOExceptionImpl wrap(final IOException e) {
		return new JSONIOExceptionImpl(e);
	}

	private JSONIOExceptionImpl(final IOException e) {
		super(e.getMessage(), e);
	}

	private static final long serialVersionUID = 1L;
}
