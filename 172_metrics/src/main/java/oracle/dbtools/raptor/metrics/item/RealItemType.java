/*
 * Defines real-number items whose values are Double: it creates a RealItemInstance bound to itself
 * for each URI, and those instances convert raw data through this type's single RealType.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.engine.RealType;

public class RealItemType extends PrimitiveItemType<Double> {

	private final RealType valueType;

	public RealItemType(JobType jobType) {
		super(jobType);
		this.valueType = new RealType();
	}

	@Override
	protected ItemInstance createItem(URI uri) {
		return new RealItemInstance(this, uri);
	}

	@Override
	protected Class<Double> getChangeClass() {
		return Double.class;
	}

	@Override
	protected RealType getValueType() {
		return valueType;
	}

}
