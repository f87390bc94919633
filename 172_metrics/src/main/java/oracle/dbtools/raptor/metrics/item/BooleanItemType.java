/*
 * Defines boolean items: it creates a BooleanItemInstance bound to itself for each URI, and those
 * instances convert raw data through this type's single BooleanType, built once per item type.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.BooleanType;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.JobType;

public class BooleanItemType extends PrimitiveItemType<Boolean> {

	private final BooleanType valueType = new BooleanType();

	public BooleanItemType(JobType jobType) {
		super(jobType);
	}

	@Override
	protected ItemInstance createItem(URI uri) {
		return new BooleanItemInstance(this, uri);
	}

	@Override
	protected Class<Boolean> getChangeClass() {
		return Boolean.class;
	}

	@Override
	protected BooleanType getValueType() {
		return valueType;
	}

}
