/*
 * Pairs a property's metadata with its value and an overridden flag, all fixed at construction.
 * EngineObjectChange.toString prints each non-null value as its metadata name = value.
 */
package oracle.dbtools.raptor.metrics.listener;

import oracle.dbtools.raptor.metrics.engine.MetaProperty;

public class PropertyValue<T> {

	//
	// final fields
	//

	private final MetaProperty<T> meta;
	private final T value;
	private final boolean overridden;

	//
	// constructors
	//

	public PropertyValue(MetaProperty<T> meta, T value, boolean overridden) {
		this.meta = meta;
		this.value = value;
		this.overridden = overridden;
	}

	//
	// methods
	//

	public MetaProperty<T>	getMeta() {
		return meta;
	}

	public T		getValue() {
		return value;
	}

	public boolean	isOverridden() {
		return overridden;
	}
}
