/*
 * Boolean expression that compares a numeric data object, the item, with a constant double
 * literal; subclasses supply the comparison through createBinding. initialize must run before
 * getObservable: it initializes the item first, then builds the binding from the item's observable
 * and the current literal. Connection status, availability and listener registration are all
 * forwarded to the item, so the item must be set before any of them.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableNumberValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Makes item the default property, so the single nested child in FXML markup becomes the item.
 */
@DefaultProperty("item")
public abstract class RelationalOperatorDataObject extends BooleanExpressionDataObject {

	/**
	 * Has no default; every forwarding method calls it without a null check, so it must be set
	 * first.
	 */
	private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<NumberDataObject>(this, "item");

	public NumberDataObject getItem() {
		return itemProperty.get();
	}

	public void setItem(NumberDataObject item) {
		itemProperty.set(item);
	}

	public ObjectProperty<NumberDataObject> itemProperty() {
		return itemProperty;
	}

	/**
	 * Defaults to 0. It is read only during initialize, so a change made afterwards does not
	 * affect the existing binding.
	 */
	private final DoubleProperty literalProperty = new SimpleDoubleProperty(this, "literal", 0);

	public double getLiteral() {
		return literalProperty.get();
	}

	public void setLiteral(double literal) {
		literalProperty.set(literal);
	}

	public DoubleProperty literalProperty() {
		return literalProperty;
	}

	@Override
	public BooleanExpression getConnected() {
		return getItem().getConnected();
	}

	@Override
	public BooleanExpression getAvailable() {
		return getItem().getAvailable();
	}
	
	@Override
	public ObservableBooleanValue getObservable() {
		return binding;
	}

	/**
	 * Null until initialize runs; each call to initialize replaces it.
	 */
	private BooleanBinding binding;
	
	/**
	 * The item is initialized before its observable is read, so the binding wraps a prepared
	 * value. A later setItem has no effect until initialize is called again.
	 */
	@Override
	public void initialize() {
		final NumberDataObject item = getItem();
		item.initialize();
		binding = createBinding(item.getObservable(), getLiteral());
	}

	@Override
	public void registerListener(String key, DXListenerList listenerList) {
		getItem().registerListener(key, listenerList);
	}
	
	@Override
	public void unregisterListener(DXListenerList listenerList) {
		getItem().unregisterListener(listenerList);
	}
	
	/**
	 * Subclasses return a boolean binding over the item's observable and the literal; the binding
	 * is rebuilt on each initialize call.
	 */
	protected abstract BooleanBinding createBinding(ObservableNumberValue item, double literal);
}
