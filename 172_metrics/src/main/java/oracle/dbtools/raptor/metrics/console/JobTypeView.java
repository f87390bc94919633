/*
 * A console view of a job type. It links itself to its source type when added and holds the item
 * types registered under it. The item types are exposed through a read-only live view of an
 * internal list.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.listener.JobTypeChange;

public class JobTypeView extends ViewObject<JobTypeChange> {
	public SourceTypeView getSourceType() {
		return sourceTypeProperty().get();
	}

	public ObservableObjectValue<SourceTypeView> sourceTypeProperty() {
		return sourceTypeProperty;
	}

	public ObservableList<ItemTypeView> getItemTypes() {
		return unmodifiableItemTypesProperty;
	}

	private ObjectProperty<SourceTypeView> sourceTypeProperty;
	private ObservableList<ItemTypeView> itemTypesProperty;
	private ObservableList<ItemTypeView> unmodifiableItemTypesProperty;

	JobTypeView() {}

	@Override
	void onAdd(Context context, JobTypeChange change) {
		super.onAdd(context, change);

		// Both lists are created here rather than at construction, so `getItemTypes` returns null
		// before `onAdd` has run.
		itemTypesProperty = FXCollections.observableArrayList();
		// The unmodifiable wrapper reflects later adds and removes on the backing list, so
		// listeners on it see the changes.
		unmodifiableItemTypesProperty = FXCollections.unmodifiableObservableList(itemTypesProperty);

		sourceTypeProperty = new SimpleObjectProperty<>(this, "sourceType",
			context.lookupObject(SourceTypeView.class, change.getSourceTypeId()));

		sourceTypeProperty.get().addJobTypeView(this);
	}

	/**
	 * Detaches this job type from its source type's list, mirroring the registration in `onAdd`.
	 */
	@Override
	void onRemove() {
		sourceTypeProperty.get().removeJobTypeView(this);
	}

	/**
	 * Called by `ItemTypeView` as it is added and removed.
	 */
	void addItemTypeView(ItemTypeView view) {
		itemTypesProperty.add(view);
	}

	void removeItemTypeView(ItemTypeView view) {
		itemTypesProperty.remove(view);
	}
}
