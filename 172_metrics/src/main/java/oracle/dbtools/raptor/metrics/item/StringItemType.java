/*
 * Defines string items: it creates a StringItemInstance bound to itself for each URI, and those
 * instances convert raw data through this type's single StringType, built in the constructor.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.engine.StringType;

public class StringItemType extends PrimitiveItemType<String> {

	private final StringType valueType;

	public StringItemType(JobType jobType) {
		super(jobType);
		this.valueType = new StringType();
	}

	@Override
	protected ItemInstance createItem(URI uri) {
		return new StringItemInstance(this, uri);
	}

	@Override
	protected Class<String> getChangeClass() {
		return String.class;
	}

	@Override
	protected StringType getValueType() {
		return valueType;
	}

}
