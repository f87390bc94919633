package oracle.dbtools.common.functions;

import java.util.concurrent.Callable;

/**
 * Turns the JDK's functional types into this package's.
 */
public final class Functions {

	private Functions() {
	}

	/**
	 * @return a supplier that calls the callable
	 */
	public static <T> CheckedSupplier<T> checked(final Callable<T> callable) {
		return callable::call;
	}
}
