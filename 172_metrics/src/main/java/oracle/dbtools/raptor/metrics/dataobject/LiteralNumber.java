/*
 * Constant numeric data object. Its value lives in a double property that getObservable returns
 * directly. It always reports connected and available, and initialize and listener registration do
 * nothing, because no source feeds it.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableNumberValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

public class LiteralNumber extends NumberExpressionDataObject {

	/**
	 * Defaults to 0; setValue updates any binding built on getObservable, because that binding
	 * observes this same property.
	 */
	private final DoubleProperty valueProperty = new SimpleDoubleProperty(this, "value");

	public double getValue() {
		return valueProperty.get();
	}

	public void setValue(double value) {
		valueProperty.set(value);
	}

	public DoubleProperty valueProperty() {
		return valueProperty;
	}
	
	/**
	 * One always-true property serves both getConnected and getAvailable. Its BooleanExpression
	 * type gives callers no setter, so it stays true.
	 */
	private final BooleanExpression trueProperty = new SimpleBooleanProperty(true);

	@Override
	public BooleanExpression getConnected() {
		return trueProperty;
	}

	@Override
	public BooleanExpression getAvailable() {
		return trueProperty;
	}
	
	@Override
	public void initialize() {
		// no op
	}
	
	@Override
	public void registerListener(String key, DXListenerList listenerList) {
		// no op
	}
	
	@Override
	public void unregisterListener(DXListenerList listenerList) {
		// no op
	}

	@Override
	public ObservableNumberValue getObservable() {
		return valueProperty;
	}
}
