/*
 * Common contract for data objects. initialize prepares the observable value and getObservable
 * returns it, optionally cast to a given kind. getConnected and getAvailable report status as
 * boolean expressions, and listener lists are registered under a key and later unregistered. The
 * operator implementations return null from getObservable until initialize has run.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

public interface DataObject {
	
	public void initialize();
	
	public ObservableValue getObservable();

	public <T extends ObservableValue> T getObservable(Class<T> kind);

	public BooleanExpression getConnected();

	public BooleanExpression getAvailable();
	
	public void registerListener(String key, DXListenerList eventHandler);
	
	public void unregisterListener(DXListenerList eventHandler);
}
