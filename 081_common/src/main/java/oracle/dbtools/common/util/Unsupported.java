package oracle.dbtools.common.util;

/**
 * Marks a path of the code that the program does not take: reaching it fails.
 */
public final class Unsupported {
	private Unsupported() {
	}

	/**
	 * Fails: the operation reached is not supported.
	 * @throws UnsupportedOperationException always
	 */
	public static void unsupported() {
		throw new UnsupportedOperationException();
	}
}
