/*
 * Meta property for Long values: it steps by one, parses with Long.parseLong and prints null as an
 * empty string.
 */
package oracle.dbtools.raptor.metrics.engine;

public class LongMetaProperty extends MetaProperty<Long> {

	public LongMetaProperty(Class<? extends ContainerTypeObject> definingClass, String name, String label,
			Long hardDefault) {
		super(definingClass, Long.class, name, label, hardDefault);
	}

	@Override
	public Long increment(Long current) {
		return current + 1L;
	}

	@Override
	public Long decrement(Long current) {
		return current - 1L;
	}

	@Override
	public Long fromString(String value) throws IllegalArgumentException {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			// Rethrown as a plain IllegalArgumentException that carries the parse error as its
			// cause.
			throw new IllegalArgumentException(ex);
		}
	}

	@Override
	public String toString(Long value) {
		return (value != null) ? value.toString() : "";
	}

}
