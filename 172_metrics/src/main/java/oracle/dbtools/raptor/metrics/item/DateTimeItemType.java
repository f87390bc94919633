/*
 * Defines date-time items with LocalDateTime values: it creates a DateTimeItemInstance bound to
 * itself for each URI, and those instances convert raw data through this type's single
 * DateTimeType, built once per item type.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.time.LocalDateTime;

import oracle.dbtools.raptor.metrics.engine.DateTimeType;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.JobType;

public class DateTimeItemType extends PrimitiveItemType<LocalDateTime> {

	private final DateTimeType valueType = new DateTimeType();

	public DateTimeItemType(JobType jobType) {
		super(jobType);
	}

	@Override
	protected ItemInstance createItem(URI uri) {
		return new DateTimeItemInstance(this, uri);
	}

	@Override
	protected Class<LocalDateTime> getChangeClass() {
		return LocalDateTime.class;
	}

	@Override
	protected DateTimeType getValueType() {
		return valueType;
	}

}
