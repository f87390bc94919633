package oracle.dbtools.http.resources;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * No resource stands at the path: answers 404.
 */
class ResourceNotFoundException extends NotFoundException {
	ResourceNotFoundException(final String path) {
		super();
	}

	private static final long serialVersionUID = 1L;
}
