/*
 * Base for item types with a single comparable value; subclasses supply its change class and value
 * type. Conversion of raw data goes through rawToGeneric, so a failing conversion is logged as
 * severe and becomes null instead of an exception.
 */
package oracle.dbtools.raptor.metrics.item;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.engine.ItemType;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;
import oracle.dbtools.raptor.metrics.engine.ValueType;

public abstract class PrimitiveItemType<T extends Comparable> extends ItemType {

	protected PrimitiveItemType(JobType jobType) {
		super(jobType);
	}

	@Override
	protected abstract Class<T> getChangeClass();

	@SuppressWarnings("unchecked")
	protected T rawToGeneric(ValueConverter converter, Object raw) {
		T newValue;
		try {
			newValue = getValueType().rawToGeneric(converter, raw);
		} catch (RuntimeException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE,
					"unable to convert data '" + raw + "' for item '" + getPath() + "'", e);
			newValue = null;
		}
		return newValue;
	}
	

    /**
     * Items of these types always report that they require a column.
     */
    @Override
    protected boolean isColumnRequired() {
        return true;
    }
    
	protected abstract ValueType<T> getValueType();

}
