/*
 * Base for comparisons of a string item against a fixed literal, giving an observable boolean.
 * valueProperty hands the item's value expression and the current literal to the subclass's
 * createBinding once and caches the result, so both the item and the literal are fixed at that
 * first call. connectedProperty and availableProperty delegate to the item, so it must be set
 * before any of the three is called.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 *
 * <P>
 * RelationalStringOperatorDataObject is a BooleanDataObject for creating components
 */
@DefaultProperty("item")
@SuppressWarnings("exports")
public abstract class RelationalStringOperatorDataObject extends AbstractCalcDataObject<Boolean> implements BooleanDataObject {
	final private ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	public StringDataObject getItem() { return itemProperty.get(); }
	public void setItem(StringDataObject sdo) { itemProperty.set(sdo); }
	public ObjectProperty<StringDataObject> itemProperty() { return itemProperty; }

	/**
	 * Defaults to the empty string, so a comparison with no literal set tests against "".
	 */
	final private StringProperty literalProperty = new SimpleStringProperty(this, "literal", "");
	public String getLiteral() { return literalProperty.get(); }
	public void setLiteral(String literal) { literalProperty.set(literal); }
	public StringProperty literalProperty() { return literalProperty; }

	// Cached binding, created once on first use.
	private BooleanExpression observable;
	
	/**
	 * Creates a BooleanBinding to transform the item and literal
	 */
	protected abstract BooleanBinding createBinding(ObservableStringValue item, String literal);
	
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
			// Only the item's value is observed; the literal is passed in as a plain String.
			observable = createBinding(getItem().valueProperty(), getLiteral());
		}
		return observable;
	}
}
