package oracle.dbtools.common.functions;

/**
 * Supplies a value, or fails with a checked exception.
 *
 * @param <T> the type of the value
 */
@FunctionalInterface
public interface CheckedSupplier<T> {

	/**
	 * @return the value
	 * @throws Exception if the value cannot be had
	 */
	T get() throws Exception;
}
