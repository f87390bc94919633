/*
 * A console view of a job. When added, it resolves its job type and source, registers with the
 * source, and keeps a set of its items. Each update refreshes its display state from the change:
 * the disabled flag from the "disabled" property, the last run time, and a status text.
 * `JobElement` binds these values to its columns.
 */
package oracle.dbtools.raptor.metrics.console;

import java.util.HashSet;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableDoubleValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.listener.JobChange;

public class JobView extends ViewObject<JobChange> {
	public JobTypeView getJobType() {
		return jobTypeProperty().get();
	}

	public ObservableObjectValue<JobTypeView> jobTypeProperty() {
		return jobTypeProperty;
	}

	public SourceView getSource() {
		return sourceProperty().get();
	}

	public ObservableObjectValue<SourceView> sourceProperty() {
		return sourceProperty;
	}

	public ObservableSet<ItemView> getItems() {
		return itemsProperty;
	}

	public boolean isDisabled() {
		return disabledProperty.get();
	}

	public ObservableBooleanValue disabledProperty() {
		return disabledProperty;
	}

	public double getLastElapsedTime() {
		return lastElapsedTimeProperty.get();
	}

	public ObservableDoubleValue lastElapsedTimeProperty() {
		return lastElapsedTimeProperty;
	}

	public String getLastStatus() {
		return lastStatusProperty.get();
	}

	public ObservableStringValue lastStatusProperty() {
		return lastStatusProperty;
	}

	private ObjectProperty<JobTypeView> jobTypeProperty;
	private ObjectProperty<SourceView> sourceProperty;

	/**
	 * A hash-based set, so adding the same item twice keeps one entry and the iteration order is
	 * not fixed.
	 */
	private final ObservableSet<ItemView> itemsProperty = FXCollections.observableSet(new HashSet<>());

	private final BooleanProperty disabledProperty = new SimpleBooleanProperty(this, "disabled", false);
	/**
	 * -1.0 marks a job with no update applied yet.
	 */
	private final DoubleProperty lastElapsedTimeProperty = new SimpleDoubleProperty(this, "lastElapsedTime", -1.0);
	private final StringProperty lastStatusProperty = new SimpleStringProperty(this, "lastException");

	JobView() {}

	@Override
	void onAdd(Context context, JobChange change) {
		super.onAdd(context, change);

		jobTypeProperty = new SimpleObjectProperty<>(this, "jobType",
			context.lookupObject(JobTypeView.class, change.getTypeId()));
		sourceProperty = new SimpleObjectProperty<>(this, "source",
			context.lookupObject(SourceView.class, change.getSourceId()));

		sourceProperty.get().addJobView(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	void onUpdate(JobChange change) {
		super.onUpdate(change);

		// If there is no "disabled" property, the job is shown as enabled.
		boolean disabled = false;

		Optional<? extends ViewProperty<?>> disabledProperty =
			getProperties().stream().filter((property) -> property.getMeta().getName().equals("disabled"))
				.findFirst();

		if (disabledProperty.isPresent())
			disabled = ((ViewProperty<Boolean>) disabledProperty.get()).get();

		this.disabledProperty.set(disabled);

		// Scales the raw elapsed value down by one million and keeps one decimal. For example,
		// 123456789 becomes 1234.56789, which rounds to 1235 and is shown as 123.5.
		lastElapsedTimeProperty.set(Math.round(change.getLastRunElapsedTime() / 100000.0) / 10.0);

		DXException lastException = change.getLastRunException();

		// With no exception from the last run, the status is the text "Normal"; otherwise it is
		// the exception's message.
		lastStatusProperty.set((lastException == null) ? "Normal" : lastException.getMessage());
	}

	@Override
	void onRemove() {
		super.onRemove();

		// Leaves the source's job list, undoing the registration in `onAdd`.
		sourceProperty.get().removeJobView(this);
	}

	void addItemView(ItemView view) {
		itemsProperty.add(view);
	}

	void removeItemView(ItemView view) {
		itemsProperty.remove(view);
	}
}
