/*
 * Read-side contract for one property of a console view: its metadata, its current value and
 * overridden flag, and observable forms of both plus a formatted string.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.engine.MetaProperty;

public interface ViewProperty<T> {

	MetaProperty<T> getMeta();
	T get();
	ObservableObjectValue<T> getObservable();
	ObservableStringValue asString();
	boolean isOverridden();
	ObservableBooleanValue overriddenProperty();
}
