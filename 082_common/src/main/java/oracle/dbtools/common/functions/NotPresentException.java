package oracle.dbtools.common.functions;

/**
 * Carries a value that is not present out of a cache's loader, so that the cache does not keep it.
 */
class NotPresentException extends Exception {

	private static final long serialVersionUID = 1L;

	private final transient MaybeValid<?> value;

	NotPresentException(final MaybeValid<?> value) {
		super(String.valueOf(value.validity()), null, false, false);
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	<V> MaybeValid<V> value() {
		return (MaybeValid<V>) value;
	}
}
