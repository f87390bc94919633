/*
 * Describes a kind of job: its item types keyed by path, an optional minimum-interval property, a
 * disabled property and a data transformer, all filled in through package-private setters. newJob
 * asks the source to create the instance and starts it with instance properties built from this
 * type, and newPartition is the factory JobInstance uses for its partitions. enumerateProperties
 * lists the type's properties, leaving out the minimum interval when it was never set.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.JobTypeChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class JobType extends RunnableType {

	private final Map<String, ItemType> itemTypeMap = new HashMap<>();

	private ContainerTypeObject.Property<Double> minimumIntervalProperty;
	private ContainerTypeObject.Property<Boolean> disabledProperty;

	private DataTransformer transformer;

	protected JobType() {
	}

	public DataTransformer getTransformer() {
		return transformer;
	}

	public Set<String> getItemTypeNames() {
		return itemTypeMap.keySet();
	}

	public ItemType getItemType(String path) {
		return itemTypeMap.get(path);
	}

	/**
	 * Returns the item type cast to cls only when it is an instance of that class; an unknown path
	 * or a different class gives null.
	 */
	public <T extends ItemType> T getItemType(String path, Class<T> cls) {
		ItemType itemType = itemTypeMap.get(path);
		return itemType != null && cls.isAssignableFrom(itemType.getClass()) ? cls.cast(itemType) : null;
	}

	@Override
	public String getCategoryName() {
		return "Job";
	}

	protected Map<String, ItemType> itemTypeMap() {
		return itemTypeMap;
	}

	ContainerTypeObject.Property<Double> getMinimumInterval() {
		return minimumIntervalProperty;
	}

	ContainerTypeObject.Property<Boolean> getDisabled() {
		return disabledProperty;
	}

	@Override
	protected void enumerateProperties(List<TypeProperty<?>> typeProperties) {
		if (minimumIntervalProperty != null) {
			typeProperties.add(minimumIntervalProperty);
		}
		// Only the minimum interval is optional; the disabled property is always listed.
		typeProperties.add(disabledProperty);
	}

	JobInstance newJob(SourceInstance source, String path) {
		JobInstance job = source.newJob(path);
		if (job != null) {
			// A null from the source means nothing is started and null is returned.
			job.start(getContext(), createInstanceProperties(job));
		}
		return job;
	}

	JobPartition newPartition(JobInstance job, Map<String, String> parameters) {
		return new JobPartition(job, parameters);
	}

	@Override
	JobInstance findInstance(ObjectManager objectManager, Handle handle) {
		// Looks the job up by path in the source that encloses the handle, giving null when there
		// is no such source.
		SourceInstance source = objectManager.getEnclosingSourceInstance(handle);
		return (source != null) ? source.getJob(handle.getPath()) : null;
	}

	void setHardDefaultDisabled(boolean hardDefault) {
		disabledProperty = new ContainerTypeObject.Property<>(new BooleanMetaProperty(getClass(), "disabled",
				MetricsResources.getString("METRICS_PROPERTY_DISABLED"), hardDefault));
	}

	void setHardDefaultMinimumInterval(double hardDefault) {
		// A negative hard default leaves the property unset, which turns the minimum interval off
		// for this type and its instances.
		if (hardDefault >= 0.0) {
			minimumIntervalProperty = new ContainerTypeObject.Property<>(
					new DoubleMetaProperty(getClass(), "minimumInterval",
							MetricsResources.getString("METRICS_PROPERTY_MINIMUM_JOB_INTERVAL"), hardDefault));
		}
	}

	void setTransformerClass(DataTransformer transformer) {
		this.transformer = transformer;
	}

	void setItemTypes(List<ItemType> itemTypes) {
		// An item type with a path already present replaces the earlier one.
		for (ItemType itemType : itemTypes) {
			itemTypeMap.put(itemType.getPath(), itemType);
		}
	}

	@Override
	protected JobTypeChange createChangeObject(ChangeType type, List<PropertyValue<?>> values) {
		return new JobTypeChange(type, getTypeId(), getSourceType().getTypeId(), values);
	}

}
