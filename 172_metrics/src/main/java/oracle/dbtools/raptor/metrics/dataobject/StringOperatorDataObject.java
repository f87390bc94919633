/*
 * Boolean expression that tests a string data object, the item, against a constant string literal;
 * subclasses supply the test through createBinding. initialize must run before getObservable: it
 * initializes the item first, then builds the binding from the item's observable and the current
 * literal. Connection status, availability and listener registration are forwarded to the item, so
 * the item must be set before any of them.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Makes item the default property, so the single nested child in FXML markup becomes the item.
 */
@DefaultProperty("item")
public abstract class StringOperatorDataObject extends BooleanExpressionDataObject {

	/**
	 * Has no default; the forwarding methods call it without a null check, so it must be set
	 * first.
	 */
	private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<StringDataObject>(this, "item");

	public StringDataObject getItem() {
		return itemProperty.get();
	}

	public void setItem(StringDataObject item) {
		itemProperty.set(item);
	}

	public ObjectProperty<StringDataObject> itemProperty() {
		return itemProperty;
	}

	/**
	 * Defaults to an empty string rather than null, so createBinding gets a non-null literal
	 * unless null is set. It is read only during initialize.
	 */
	private final StringProperty literalProperty = new SimpleStringProperty(this, "literal", "");

	public String getLiteral() {
		return literalProperty.get();
	}

	public void setLiteral(String literal) {
		literalProperty.set(literal);
	}

	public StringProperty literalProperty() {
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
	
	@Override
	public void initialize() {
		final StringDataObject item = getItem();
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
	 * Subclasses return a boolean binding over the item's string observable and the literal; the
	 * binding is rebuilt on each initialize call.
	 */
	protected abstract BooleanBinding createBinding(ObservableStringValue item, String literal);
}
