package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;

/**
 *
 * <P>
 * Not negates the supplied BooleanDataObject to produce a BooleanDataObject
 * suitable for driving a component.
 */
@DefaultProperty("item")
@SuppressWarnings("exports")
public class Not extends AbstractCalcDataObject<Boolean> implements BooleanDataObject {
	// Cached binding, created once on first use.
	private BooleanExpression observable;
	
	public Not() { init(); }
	
	final private ObjectProperty<BooleanDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	public BooleanDataObject getItem() { return itemProperty.get(); }
	public void setItem(BooleanDataObject bdo) { itemProperty.set(bdo); }
	public ObjectProperty<BooleanDataObject> itemProperty() { return itemProperty; }
	
	/**
	 * Fails with a NullPointerException if no item has been set.
	 */
	@Override
	public BooleanExpression connectedProperty() {
		// Assumes that the item is connected to something.
		return getItem().connectedProperty();
	}

	@Override
	public BooleanExpression availableProperty() {
		// Assumes that the item is available.
		return getItem().availableProperty();
	}
	
	@Override
	public BooleanExpression valueProperty() {
		if (observable==null) {
			// The item must be set before the first call; the negation is bound to that item and
			// not rebuilt if the item changes.
			observable = Bindings.not(getItem().valueProperty());
		}
		return observable;
	}
}
