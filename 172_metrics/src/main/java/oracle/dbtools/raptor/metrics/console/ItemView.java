/*
 * A console view of one item. When added, it resolves its item type and job from ids in the
 * change, then registers itself in the job's item set. Its parameters string is derived from the
 * query part of its id and updates as the id changes.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.listener.ItemChange;

public class ItemView extends ViewObject<ItemChange> {
	public ItemTypeView getItemType() {
		return itemTypeProperty().get();
	}

	public ObservableObjectValue<ItemTypeView> itemTypeProperty() {
		return itemTypeProperty;
	}

	public JobView getJob() {
		return jobProperty().get();
	}

	public ObservableObjectValue<JobView> jobProperty() {
		return jobProperty;
	}

	public String getParameters() {
		return parametersProperty.get();
	}

	public ObservableStringValue parametersProperty() {
		return parametersProperty;
	}

	/**
	 * Both references are null until `onAdd`, so the getters and `onRemove` assume the item was
	 * added first.
	 */
	private ObjectProperty<ItemTypeView> itemTypeProperty;
	private ObjectProperty<JobView> jobProperty;

	/**
	 * Recomputed whenever `idProperty` changes, using the id's query component as the item's
	 * parameters.
	 */
	private final StringBinding parametersProperty = Bindings.createStringBinding(() ->
		idProperty().get().getQuery(), idProperty());

	private final BooleanProperty pinnedProperty = new SimpleBooleanProperty(this, "pinned", false);

	ItemView() {}

	@Override
	void onAdd(Context context, ItemChange change) {
		super.onAdd(context, change);

		// Both lookups go through the context by id, so the item type and the job must already be
		// present when this item is added.
		itemTypeProperty = new SimpleObjectProperty<>(this, "itemType",
			context.lookupObject(ItemTypeView.class, change.getTypeId()));
		jobProperty = new SimpleObjectProperty<>(this, "job",
			context.lookupObject(JobView.class, change.getJobId()));

		// Adding to the job's item set is what makes the item appear under its job. `onRemove`
		// undoes this.
		jobProperty.get().addItemView(this);
	}

	@Override
	void onRemove() {
		super.onRemove();

		jobProperty.get().removeItemView(this);
	}
}
