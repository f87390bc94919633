package oracle.dbtools.raptor.metrics.handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;

import oracle.dbtools.raptor.metrics.panel.MapValues;

/**
 * Handler passing list changes on to the callback.
 *
 * @param <E>
 *            the element type
 */
public class ListChangeHandler<E> extends AbstractChangeHandler<List<E>> implements ListChangeListener<E> {

	/**
	 * {@inheritDoc}
	 * 
	 * @param change
	 *            {@inheritDoc}
	 */
	@Override
	public void onChanged(ListChangeListener.Change<? extends E> change) {
	    Map<String, Object> namedValues = new HashMap<>();
	    // The change cursor is passed as is; a callback that iterates it has to call next()
	    // itself.
	    namedValues.put("change", change);


		// push into callback namedValues
		callCallback(new MapValues(namedValues));
	}
}
