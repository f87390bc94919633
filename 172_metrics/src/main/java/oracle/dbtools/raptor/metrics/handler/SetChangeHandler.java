package oracle.dbtools.raptor.metrics.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.collections.SetChangeListener;

import oracle.dbtools.raptor.metrics.panel.MapValues;

/**
 * Handler passing set changes on to the callback.
 * 
 * @param <E>
 *            the element type
 */
public class SetChangeHandler<E> extends AbstractChangeHandler<Set<E>> implements SetChangeListener<E> {

	/**
	 * {@inheritDoc}
	 * 
	 * @param change
	 *            {@inheritDoc}
	 */
	@Override
	public void onChanged(SetChangeListener.Change<? extends E> change) {
	    Map<String, Object> namedValues = new HashMap<>();
	    // Only the change is passed, with no source node, unlike ChangeHandler.
	    namedValues.put("change", change);
	    
		// push into callback namedValues
		callCallback(new MapValues(namedValues));
	}
}
