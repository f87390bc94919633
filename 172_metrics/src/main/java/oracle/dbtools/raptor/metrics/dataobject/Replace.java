/*
 * Produces a string that follows the item's value, with every literal occurrence of the target
 * replaced by the replacement. valueProperty builds a StringBinding on the item once and caches
 * it. connectedProperty and availableProperty delegate to the item, so it must be set before any
 * of them is used.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 *
 * <P>
 * Replace replaces one string with another
 */
@DefaultProperty("item")
@SuppressWarnings("exports")
public class Replace extends AbstractCalcDataObject<String> implements StringDataObject {
	public Replace() { init(); }

	// Cached binding, created once on first use.
	private StringExpression observable;

	final private ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	public StringDataObject getItem() { return itemProperty.get(); }
	public void setItem(StringDataObject sdo) { itemProperty.set(sdo); }
	public ObjectProperty<StringDataObject> itemProperty() { return itemProperty; }

	/**
	 * Target and replacement start as null, and String.replace throws NullPointerException on a
	 * null argument, so both must be set before the value is first computed.
	 */
	final private StringProperty targetProperty = new SimpleStringProperty(this, "target");
	public String getTarget() { return targetProperty.get(); }
	public void setTarget(String target) { targetProperty.set(target); }
	public StringProperty targetProperty() { return targetProperty; }

	final private StringProperty replacementProperty = new SimpleStringProperty(this, "replacement");
	public String getReplacement() { return replacementProperty.get(); }
	public void setReplacement(String replacement) { replacementProperty.set(replacement); }
	public StringProperty replacementProperty() { return replacementProperty; }

	@Override
	public StringExpression valueProperty() {
		if (observable==null) {
			observable = createBinding(getItem().valueProperty());
		}
		return observable;
	}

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

	private StringBinding createBinding(ObservableValue<String> item) {
		return new StringBinding() {
			{
				bind(item);
			}

			@Override
			protected String computeValue() {
				// Target and replacement are read on each recompute, but only the item is bound,
				// so changing them shows only after the item next changes. Example: "a-b-c" with
				// target "-" and replacement "/" gives "a/b/c"; the target is matched as plain
				// text, not as a regular expression.
				return item.getValue().replace(getTarget(), getReplacement());
			}
		};
	}
}
