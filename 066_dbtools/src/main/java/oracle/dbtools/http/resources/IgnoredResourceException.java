package oracle.dbtools.http.resources;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * A path an {@code ignore} rule matches is not served: answers 404.
 */
class IgnoredResourceException extends NotFoundException {
	IgnoredResourceException(final ContentRule rule, final String path) {
		super();
	}

	private static final long serialVersionUID = 1L;
}
