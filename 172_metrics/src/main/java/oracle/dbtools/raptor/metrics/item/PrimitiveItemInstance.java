/*
 * Keeps the latest single value of a primitive item and marks the instance changed when a data
 * refresh yields a different value. Each update converts the first element of the mapped column
 * through the item type, compares it with the stored value, then replaces it.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.engine.DataMap;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;

abstract class PrimitiveItemInstance<T extends Comparable<?>> extends ItemInstance {

	/**
	 * Sentinel start value: no value of the item types here, nor null, equals it, so the first
	 * update with data always marks a change.
	 */
	private static final Comparable<?> initValue = new Comparable<Object>() {
		@Override
		public int compareTo(Object o) {
			return -1;
		}
	};

	private T value;

	PrimitiveItemInstance(URI uri) {
		super(uri);
		this.value = (T) initValue;
	}

	@Override
	public abstract PrimitiveItemType<T> getItemType();

	@Override
	protected T getChangeObject() {
		return value;
	}

	@Override
	protected void update(ValueConverter converter, DataMap dataMap) {
		boolean changed;

		List mapTo = getItemType().getMapTo();
		List columnValue = dataMap.getColumnValue(mapTo);
		if (columnValue != null && columnValue.size() > 0) {
			T newValue;
			try {
				newValue = getValue(converter, columnValue.get(0));
			} catch (Exception e) {
				getLogger().log(Level.WARNING,
						"Unable to convert '" + mapTo + " from type '" + columnValue.get(0).getClass().getName()
								+ "' to type '" + getItemType().getChangeClass().getName() + "'",
						e);
				newValue = null;
			}
			// Example: stored 5 and new 5 marks nothing; new null after 5 marks a change; null
			// after null does not.
			if (newValue != null) {
				changed = !newValue.equals(value);
			} else {
				changed = value != null;
			}
			value = newValue;
			if (changed) {
				markChanged();
			}
		} else {
			getLogger().log(Level.WARNING, "Zero length array received for column ''{0}''", mapTo);
		}
	}

	protected T getValue(ValueConverter converter, Object raw) {
		return getItemType().rawToGeneric(converter, raw);
	}
}
