package oracle.dbtools.raptor.metrics.handler;

import java.util.Map;

import javafx.event.Event;

import oracle.dbtools.raptor.metrics.panel.MapValues;

/**
 * Handler handling any configured {@link Event}. This is useful when subclasses
 * of event should not be specified.
 *
 */
public class ActionEventHandler extends AbstractEventHandler<Event> {

	/**
	 * {@inheritDoc}.
	 *
	 * @param event
	 *            {@inheritDoc}
	 * @param namedValues
	 *            {@inheritDoc}
	 */
	@Override
	protected boolean handle(Event event, Map<String, Object> namedValues) {

		// Throws NullPointerException when no callback is set or the callback returns null.
		return callCallback(new MapValues(namedValues)).booleanValue();
	}
}
