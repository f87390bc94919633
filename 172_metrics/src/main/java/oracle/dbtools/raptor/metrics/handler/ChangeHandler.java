package oracle.dbtools.raptor.metrics.handler;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.panel.MapValues;

/**
 * Change handler that passes value changes on to the callback.
 *
 * @param <T> The type of values stored in the observable.
 */
public class ChangeHandler<T> extends AbstractChangeHandler<T> implements ChangeListener<T> {

	/**
	 * {@inheritDoc}
	 * <p>
	 * Calls {@link AbstractHandler#callCallback} with a {@link MapValues}
	 * constructed using {@code observable}, {@code oldValue}, and {@code newValue}.
	 *
	 * @param observable {@inheritDoc}
	 * @param oldValue {@inheritDoc}
	 * @param newValue {@inheritDoc}
	 */
	@Override
	public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {

		Map<String, Object> namedValues = new HashMap<>();

		// find the node which changed
		if (observable instanceof ReadOnlyProperty<?>) {
			// The bean is the object that owns a property, so changes to node properties report
			// which node changed.
			Object sourceChangeBean = ((ReadOnlyProperty<?>) observable).getBean();

			if (sourceChangeBean != null && sourceChangeBean instanceof Node) {
				namedValues.put("sourceNode", sourceChangeBean);
			}
		}

		// oldValue and newValue are always put, even when null, so callbacks can tell an explicit
		// null from an absent key.
		namedValues.put("observable", observable);
		namedValues.put("oldValue", oldValue);
		namedValues.put("newValue", newValue);

		// push into callback namedValues
		callCallback(new MapValues(namedValues));
	}
}
