package oracle.dbtools.common.functions;

/**
 * A value that may be missing or have failed to load: its {@link Validity}, and the error when it
 * is not valid.
 *
 * @param <T> the type of the value
 */
public interface HasValidity<T> extends CheckedSupplier<T> {

	Validity validity();

	/**
	 * @return the error that made the value not valid, or null when it is valid
	 */
	Throwable error();

	/**
	 * @param type the type the error is known to be
	 * @return the error, as that type
	 * @throws ClassCastException when the error is of another type
	 */
	default <E extends Throwable> E errorAs(final Class<E> type) {
		return type.cast(error());
	}

	/**
	 * @return true when the value loaded
	 */
	default boolean isValid() {
		return validity().isValid();
	}
}
