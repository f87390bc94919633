package oracle.dbtools.http.servlet;

/**
 * Marks a member that this package does not support.
 */
final class Unimplemented {
	private Unimplemented() {
	}

	/**
	 * @throws UnsupportedOperationException always
	 */
	static void unimplemented() {
		throw new UnsupportedOperationException("not supported");
	}
}
