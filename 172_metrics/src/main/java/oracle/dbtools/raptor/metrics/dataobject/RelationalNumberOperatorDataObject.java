/*
 * Base for comparisons of a number item against a fixed literal, giving an observable boolean.
 * Subclasses supply createBinding, and valueProperty calls it once with the item's value
 * expression and the literal, then caches the result. Both the item and the literal are read only
 * at that first call, so later changes to either leave the cached binding as it was. The item must
 * be set before valueProperty, connectedProperty or availableProperty is used.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.NumberExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.BooleanDataObject;
import oracle.dbtools.raptor.metrics.panel.NumberDataObject;

/**
 *
 * <P>
 * RelationalNumberOperatorDataObject is a BooleanDataObject for creating components
 */
@DefaultProperty("item")
@SuppressWarnings("exports")
public abstract class RelationalNumberOperatorDataObject extends AbstractCalcDataObject<Boolean> implements BooleanDataObject {
	final private ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	public NumberDataObject getItem() { return itemProperty.get(); }
	public void setItem(NumberDataObject ndo) { itemProperty.set(ndo); }
	public ObjectProperty<NumberDataObject> itemProperty() { return itemProperty; }

	/**
	 * Held as a double property with a default of 0.0, so a subclass used with no literal set
	 * compares against zero.
	 */
	final private Property<Number> literalProperty = new SimpleDoubleProperty(this, "literal", 0.0);
	public Number getLiteral() { return literalProperty.getValue(); }
	public void setLiteral(Number literal) { literalProperty.setValue(literal); }
	public Property<Number> literalProperty() { return literalProperty; }
	
	// Cached binding, created once on first use.
	private BooleanExpression observable;
	
	/**
	 * Creates a BooleanBinding to transform the item and literal
	 */
	protected abstract BooleanBinding createBinding(NumberExpression item, double literal);
	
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
			// The literal is passed as a plain double, not bound, so the comparison tracks only
			// the item's value.
			observable = createBinding(getItem().valueProperty(), getLiteral().doubleValue());
		}
		return observable;
	}
}
