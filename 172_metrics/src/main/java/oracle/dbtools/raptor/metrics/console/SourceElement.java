/*
 * Adapts a SourceView into an Element whose children are the source's jobs, for display in a
 * table-style console. It supplies column headers with alignment, and matching observable string
 * values for the source row and for each job row. The order of the values must line up with the
 * static label lists. It also turns property edits into Operations calls on the engine service.
 * These calls target either the source itself or its source type, and each carries success and
 * failure messages built from the source id and the property label.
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

class SourceElement extends Element<JobView> {
	
	private final SourceView sourceView;
	
	SourceElement(SourceView sourceView) {
		
		// The display string passed up is the source view's toString, which is the connection name
		// plus any connection parameters. The live job set is passed as the children.
		super(sourceView.toString(), sourceView.getJobs());
		this.sourceView = sourceView;
	}

	@Override
	URI getId() {
		return sourceView.getId();
	}

	@Override
	String getPath() {
		return sourceView.getPath();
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
		return sourceView.getProperties();
	}

	@Override
	List<? extends ViewProperty<?>> getDefaultProperties() {
		// Defaults come from the source type's properties, so type-level values act as the
		// fallback for this source.
		return sourceView.getSourceType().getProperties();
	}
	
	@Override
	String getIconPath() {
		return "oracle/dbtools/raptor/images/db.png";
	}

	@Override
	Element<?> createChildElement(JobView jobView) {
		return new JobElement(jobView);
	}

	@Override
	List<ObservableStringValue> createAttributeValues() {
		
		// The five values appear in the same order as ATTRIBUTE_LABELS: connection name, id,
		// connected flag, minimum interval, then connection count under the pool-size header.
		List<ObservableStringValue> values = FXCollections.observableArrayList();
		values.add(sourceView.connectionDisplayNameProperty());
		// The id is wrapped in a binding on idProperty, so the text follows later id changes
		// instead of capturing it once.
		values.add(Bindings.createStringBinding(() -> getId().toString(), sourceView.idProperty()));
		
		ObservableBooleanValue connectedProperty = sourceView.connectedProperty();
		values.add(Bindings.createStringBinding(
				() -> Boolean.toString(connectedProperty.get()), connectedProperty));
		
		List<? extends ViewProperty<?>> properties = sourceView.getProperties();
		// The source must carry properties named minimumInterval and connectionCount. Otherwise
		// Optional.get throws NoSuchElementException while building the row.
		values.add(properties.stream().filter(p -> p.getMeta().getName().equals("minimumInterval")).findFirst().get().asString());
		values.add(properties.stream().filter(p -> p.getMeta().getName().equals("connectionCount")).findFirst().get().asString());
		
		return values;
	}
	
	@Override
	List<ObservableStringValue> createChildAttributeValues(JobView jobView) {
		
		// The job row values follow CHILD_ATTRIBUTE_LABELS: path, disabled flag, run interval,
		// last elapsed time, then last status.
		List<ObservableStringValue> values = FXCollections.observableArrayList();
		values.add(jobView.pathProperty());
		
		ObservableBooleanValue disabledProperty = jobView.disabledProperty();
		values.add(Bindings.createStringBinding(
				() -> Boolean.toString(disabledProperty.get()), disabledProperty));
		
		Optional<? extends ViewProperty<?>> minimumIntervalProperty = jobView
				.getProperties()
				.stream()
				.filter(p -> p.getMeta().getName().equals("minimumInterval"))
				.findFirst();
		
		// Unlike the source row, a job without a minimumInterval property is allowed. A null is
		// added so the later columns keep their positions.
		if(minimumIntervalProperty.isPresent()) {
			values.add(minimumIntervalProperty.get().asString());	
		}
		else {
			values.add(null);
		}
		
		ObservableDoubleValue lastElapsedTimeProperty = jobView.lastElapsedTimeProperty();
		// Elapsed time is rendered with Double.toString, so 1.5 shows as "1.5" and a whole value
		// such as 2 shows as "2.0".
		values.add(Bindings.createStringBinding(() -> Double.toString(lastElapsedTimeProperty.get()), lastElapsedTimeProperty));
		
		values.add(jobView.lastStatusProperty());
		
		return values;
	}

	@Override
	<T> void addUseDefaultPropertyCall(
			Operations operations,
			ViewProperty<T> property) {

		MetaProperty<T> meta = property.getMeta();

		// The source-level reset targets sourceView's own id. Its type-level counterpart below
		// targets the source type's id, and that choice is the only difference in what the engine
		// changes.
		operations.addCall(MetricsResources.format(
				"METRICS_CONSOLE_SOURCE_RESET", sourceView.getId(), meta.getLabel()),
				MetricsResources.format("METRICS_CONSOLE_SOURCE_NOT_CHANGED", sourceView.getId(), meta.getLabel()),
				c -> DXService.useDefaultProperty(
						sourceView.getId(), property.getMeta().getType(), property.getMeta().getName(), c));
	}
	
	@Override
	<T> void addSetPropertyCall(
			Operations operations,
			ViewProperty<T> property,
			T value) {
		
		MetaProperty<T> meta = property.getMeta();
		
		operations.addCall(MetricsResources.format(
				"METRICS_CONSOLE_SOURCE_UPDATED", sourceView.getId(), meta.getLabel()),
				MetricsResources.format("METRICS_CONSOLE_SOURCE_NOT_CHANGED", sourceView.getId(), meta.getLabel()),
				c -> DXService.setProperty(
						sourceView.getId(), property.getMeta().getType(), property.getMeta().getName(), value, c));
	}

	@Override
	<T> void addUseDefaultTypePropertyCall(
			Operations operations,
			ViewProperty<T> property) {

		MetaProperty<T> meta = property.getMeta();

		operations.addCall(MetricsResources.format(
				"METRICS_CONSOLE_SOURCE_TYPE_RESET", sourceView.getId(), meta.getLabel()),
				MetricsResources.format("METRICS_CONSOLE_SOURCE_TYPE_NOT_CHANGED", sourceView.getId(), meta.getLabel()),
				c -> DXService.useDefaultProperty(
						sourceView.getSourceType().getId(), property.getMeta().getType(), property.getMeta().getName(), c));
	}

	@Override
	<T> void addSetTypePropertyCall(
			Operations operations,
			ViewProperty<T> property,
			T value) {

		MetaProperty<T> meta = property.getMeta();

		// Writes the value as the source type's setting for this property, identified by the
		// property's type and name, rather than as a source-level setting.
		operations.addCall(MetricsResources.format(
				"METRICS_CONSOLE_SOURCE_TYPE_UPDATED", sourceView.getId(), meta.getLabel()),
				MetricsResources.format("METRICS_CONSOLE_SOURCE_TYPE_NOT_CHANGED", sourceView.getId(), meta.getLabel()),
				c -> DXService.setProperty(sourceView.getSourceType().getId(), property.getMeta().getType(), property.getMeta().getName(), value, c));
	}

	/**
	 * These lists are static and shared by every SourceElement. Each position pairs a header with
	 * an alignment for the value at the same index.
	 */
	private static final List<MetaAttribute> ATTRIBUTE_LABELS = new ArrayList<>();
	private static final List<MetaAttribute> CHILD_ATTRIBUTE_LABELS = new ArrayList<>();
	
	static {
		Collections.addAll(ATTRIBUTE_LABELS,
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_CONNECTION_NAME"), HPos.LEFT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_SOURCE_ID"), HPos.LEFT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_CONNECTED"), HPos.LEFT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_CONNECT_INTERVAL"), HPos.RIGHT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_POOL_SIZE"), HPos.RIGHT));
		
		Collections.addAll(CHILD_ATTRIBUTE_LABELS,
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_JOB_PATH"), HPos.LEFT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_DISABLED"), HPos.LEFT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_RUN_INTERVAL"), HPos.RIGHT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_RUN_ELAPSED_TIME"), HPos.RIGHT),
				new MetaAttribute(MetricsResources.get("METRICS_CONSOLE_RUN_STATUS"), HPos.LEFT));
	}
}
