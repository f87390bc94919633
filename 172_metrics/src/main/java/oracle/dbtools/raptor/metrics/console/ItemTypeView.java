/*
 * A console view of an item type. It links itself to its owning job type when added and unlinks
 * when removed, and it exposes the simple name of the change class for display.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.listener.ItemTypeChange;

public class ItemTypeView extends ViewObject<ItemTypeChange> {
	public JobTypeView getJobType() {
		return jobTypeProperty().get();
	}

	public ObservableObjectValue<JobTypeView> jobTypeProperty() {
		return jobTypeProperty;
	}

	public String getChangeClassName() {
		return changeClassNameProperty.get();
	}

	public ObservableStringValue changeClassNameProperty() {
		return changeClassNameProperty;
	}

	/**
	 * Null until `onAdd` runs, so `getJobType` and `onRemove` depend on the object having been
	 * added first.
	 */
	private ObjectProperty<JobTypeView> jobTypeProperty;

	private final StringProperty changeClassNameProperty = new SimpleStringProperty(this, "changeClass");

	ItemTypeView() {}

	@Override
	void onAdd(Context context, ItemTypeChange change) {
		super.onAdd(context, change);

		// The job type is resolved through the context by the id carried in the change, so that
		// job type must already be registered. This view then adds itself to the job type's
		// item-type list.
		jobTypeProperty = new SimpleObjectProperty<>(this, "jobType", context.lookupObject(JobTypeView.class, change.getJobTypeId()));

		jobTypeProperty.get().addItemTypeView(this);
	}

	@Override
	void onUpdate(ItemTypeChange change) {
		super.onUpdate(change);

		// Only the simple class name is kept; for example, a class `a.b.FooChange` is shown as
		// `FooChange`.
		changeClassNameProperty.set(change.getChangeClass().getSimpleName());
	}

	@Override
	void onRemove() {
		super.onRemove();

		// Removal from the job type's list must mirror the add in `onAdd`, or the job type would
		// keep listing a removed item type.
		jobTypeProperty.get().removeItemTypeView(this);
	}
}
