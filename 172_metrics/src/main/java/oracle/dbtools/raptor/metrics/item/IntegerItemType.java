/*
 * Defines integer items whose values are Long: it creates an IntegerItemInstance bound to itself
 * for each URI, and those instances convert raw data through this type's single IntegerType.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.IntegerType;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.JobType;

public class IntegerItemType extends PrimitiveItemType<Long> {
    
	private final IntegerType valueType = new IntegerType();

	public IntegerItemType(JobType jobType) {
		super(jobType);
	}

	@Override
	protected ItemInstance createItem(URI uri) {
		return new IntegerItemInstance(this, uri);
	}

	@Override
	protected Class<Long> getChangeClass() {
		return Long.class;
	}

	@Override
	protected IntegerType getValueType() {
		return valueType;
	}

}
