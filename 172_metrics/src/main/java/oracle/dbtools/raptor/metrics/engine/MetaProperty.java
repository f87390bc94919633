/*
 * Describes a typed, named property with a label, a defining class and a hard default, while
 * subclasses supply string conversion and stepping. The special-value methods throw unless a
 * subclass overrides them together with hasSpecialValue.
 */
package oracle.dbtools.raptor.metrics.engine;

public abstract class MetaProperty<T> {

	private final Class<? extends AbstractTypeObject> definingClass;
	private final Class<T> type;
	private final String name;
	private final String label;
	private final T hardDefault;

	protected MetaProperty(Class<? extends AbstractTypeObject> definingClass, Class<T> type, String name, String label,
			T hardDefault) {
		this.definingClass = definingClass;
		this.type = type;
		this.name = name;
		this.label = label;
		this.hardDefault = hardDefault;
	}

	public Class<? extends AbstractTypeObject> getDefiningClass() {
		return definingClass;
	}

	public Class<T> getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public T getHardDefault() {
		return hardDefault;
	}

	public boolean hasSpecialValue() {
		return false;
	}

	/**
	 * Callers check hasSpecialValue first: the base reports false, and these three methods throw
	 * UnsupportedOperationException.
	 */
	public boolean hasSpecialValueHardDefault() {
		throw new UnsupportedOperationException();
	}

	public String getSpecialValueLabel() {
		throw new UnsupportedOperationException();
	}

	public T getSpecialValueEncoding() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Accepts every value by default; a subclass rejects a value by throwing
	 * IllegalArgumentException.
	 */
	public void validate(T value) throws IllegalArgumentException {
	}

	public abstract T increment(T value);

	public abstract T decrement(T value);

	public abstract T fromString(String value) throws IllegalArgumentException;

	public abstract String toString(T value);

}
