/*
 * An `Element` that presents one job and its items in the console. It supplies column labels and
 * matching observable string values for the job row and for each item row. It reads editable
 * properties from the job and their defaults from the job's type. Its four call builders queue
 * remote property changes or resets, either on the job itself or on its job type, each with a
 * success message and a not-changed message.
 */
package oracle.dbtools.raptor.metrics.console;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableDoubleValue;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.geometry.HPos;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.engine.MetaProperty;

class JobElement extends Element<ItemView> {
	JobElement(JobView jobView) {
		// The job's string form becomes the element's display name, and the job's item set becomes
		// the children source.
		super(jobView.toString(), jobView.getItems());

		this.jobView = jobView;
	}
	
	@Override
	URI getId() {
		return jobView.getId();
	}
	
	@Override
	String getPath() {
		return jobView.getPath();
	}
	
	@Override
	List<MetaAttribute> getMetaAttributes() {
		return ATTRIBUTE_LABELS;
	}
	
	@Override
	List<MetaAttribute> getChildMetaAttributes() {
		return CHILD_ATTRIBUTE_LABELS;
	}
	
	@Override
	List<? extends ViewProperty<?>> getProperties() {
		return jobView.getProperties();
	}

	@Override
	List<? extends ViewProperty<?>> getDefaultProperties() {
		// Defaults come from the job type, so the editor pairs each job property with the type
		// property at the same index.
		return jobView.getJobType().getProperties();
	}
	
	@Override
	String getIconPath() {
		return "oracle/dbtools/raptor/images/job.png";
	}
	
	@Override
	boolean maintainChildTreeItems() {
		return false;
	}

	/**
	 * The values must line up by position with `ATTRIBUTE_LABELS`: path, disabled, run interval,
	 * elapsed time, status.
	 */
	@Override
	List<ObservableStringValue> createAttributeValues() {
		List<ObservableStringValue> values = FXCollections.observableArrayList();
		
		values.add(jobView.pathProperty());
		
		ObservableBooleanValue disabled = jobView.disabledProperty();
		values.add(Bindings.createStringBinding(() -> Boolean.toString(disabled.get()), disabled));
		
		// Looks up the property named "minimumInterval". When it is absent, a null entry is added
		// so the elapsed time and status still land in their own columns.
		Optional<? extends ViewProperty<?>> minimumInterval = jobView.getProperties()
			.stream().filter((property) -> property.getMeta().getName().equals("minimumInterval")).findFirst();
		
		if (minimumInterval.isPresent()) {
			values.add(minimumInterval.get().asString());
		} else {
			values.add(null);
		}

		ObservableDoubleValue lastElapsedTime = jobView.lastElapsedTimeProperty();
		values.add(Bindings.createStringBinding(() -> Double.toString(lastElapsedTime.get()), lastElapsedTime));
		
		values.add(jobView.lastStatusProperty());
		
		return values;
	}
	
	@Override
	List<ObservableStringValue> createChildAttributeValues(ItemView item) {
		List<ObservableStringValue> values = FXCollections.observableArrayList();
		
		// The parameters are appended as a query string only when they are present and non-empty.
		// For example, path "/a/b" with parameters "x=1" gives "/a/b?x=1", while empty parameters
		// give "/a/b".
		values.add(Bindings.createStringBinding(() -> {
			String path = item.getPath();
			String parameters = item.getParameters();
			
			if ((parameters != null) && !parameters.isEmpty())
				return path + "?" + parameters;
			
			return path;
		}, item.pathProperty(), item.parametersProperty()));
		
		values.add(item.getItemType().changeClassNameProperty());
		
		return values;
	}
	
	/**
	 * Queues a reset of one job-level property to its default. The first message is used on
	 * success and the second when the value did not change.
	 */
	@Override
	<T> void addUseDefaultPropertyCall(Operations operations, ViewProperty<T> viewProperty) {
		MetaProperty property = viewProperty.getMeta();
		
		operations.addCall(
			MetricsResources.format("METRICS_CONSOLE_JOB_RESET", jobView.getId(), property.getLabel()),
			MetricsResources.format("METRICS_CONSOLE_JOB_NOT_CHANGED", jobView.getId(), property.getLabel()),
			callback -> DXService.useDefaultProperty(jobView.getId(), viewProperty.getMeta().getType(),
				viewProperty.getMeta().getName(), callback)
		);
	}
	
	@Override
	<T> void addSetPropertyCall(Operations operations, ViewProperty<T> viewProperty, T value) {
		MetaProperty property = viewProperty.getMeta();
		
		operations.addCall(
			MetricsResources.format("METRICS_CONSOLE_JOB_UPDATED", jobView.getId(), property.getLabel()),
			MetricsResources.format("METRICS_CONSOLE_JOB_NOT_CHANGED", jobView.getId(), property.getLabel()),
			callback -> DXService.setProperty(jobView.getId(), viewProperty.getMeta().getType(),
				viewProperty.getMeta().getName(), value, callback)
		);
	}
	
	/**
	 * The two type-level builders name the job's id in their messages but send the call to the job
	 * type's id, so the change affects the type rather than this job alone.
	 */
	@Override
	<T> void addUseDefaultTypePropertyCall(Operations operations, ViewProperty<T> viewProperty) {
		MetaProperty property = viewProperty.getMeta();
		
		operations.addCall(
			MetricsResources.format("METRICS_CONSOLE_JOB_TYPE_RESET", jobView.getId(), property.getLabel()),
			MetricsResources.format("METRICS_CONSOLE_JOB_TYPE_NOT_CHANGED", jobView.getId(), property.getLabel()),
			callback -> DXService.useDefaultProperty(jobView.getJobType().getId(), viewProperty.getMeta().getType(),
				viewProperty.getMeta().getName(), callback)
		);
	}
	
	@Override
	<T> void addSetTypePropertyCall(Operations operations, ViewProperty<T> viewProperty, T value) {
		MetaProperty property = viewProperty.getMeta();
		
		operations.addCall(
			MetricsResources.format("METRICS_CONSOLE_JOB_TYPE_UPDATED", jobView.getId(), property.getLabel()),
			MetricsResources.format("METRICS_CONSOLE_JOB_TYPE_NOT_CHANGED", jobView.getId(), property.getLabel()),
			callback -> DXService.setProperty(jobView.getJobType().getId(), viewProperty.getMeta().getType(),
				viewProperty.getMeta().getName(), value, callback)
		);
	}
	
	private final JobView jobView;
	
	/**
	 * The label order here must match the order of values built in `createAttributeValues` and
	 * `createChildAttributeValues`.
	 */
	private static final List<MetaAttribute> ATTRIBUTE_LABELS = new ArrayList<>();
	private static final List<MetaAttribute> CHILD_ATTRIBUTE_LABELS = new ArrayList<>();
	
	static {
		Collections.addAll(ATTRIBUTE_LABELS,
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_JOB_PATH"), HPos.LEFT),
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_DISABLED"), HPos.LEFT),
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_RUN_INTERVAL"), HPos.RIGHT),
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_RUN_ELAPSED_TIME"), HPos.RIGHT),
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_RUN_STATUS"), HPos.LEFT)
		);
		
		Collections.addAll(CHILD_ATTRIBUTE_LABELS,
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_ITEM_PATH"), HPos.LEFT),
			new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_CHANGE_CLASS"), HPos.LEFT)
		);
	}
}
