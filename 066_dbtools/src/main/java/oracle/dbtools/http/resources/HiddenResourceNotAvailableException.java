package oracle.dbtools.http.resources;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * A path with a segment starting with '.' is not served: answers 404.
 */
class HiddenResourceNotAvailableException extends NotFoundException {
	HiddenResourceNotAvailableException(final String path) {
		super();
	}

	private static final long serialVersionUID = 1L;
}
