package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * The query of an item resource gave no row: the item does not exist (404).
 */
public class JDBCItemDoesNotExistException extends NotFoundException {
	public JDBCItemDoesNotExistException() {
		super();
	}

	private static final long serialVersionUID = 1L;
}
