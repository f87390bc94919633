package oracle.dbtools.raptor.metrics.handler;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Delegates to the handlers in turn until one consumes the event.
 */
@DefaultProperty("handlers")
public class MouseClickEventSelector implements EventHandler<MouseEvent> {

	/** The sub handlers. */
	private final ObservableList<MouseClickEventHandler> handlers = FXCollections.observableArrayList();

	/**
	 * Gets the handlers.
	 *
	 * @return the handlers
	 */
	public ObservableList<MouseClickEventHandler> getHandlers() {
		return this.handlers;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param event {@inheritDoc}
	 */
	@Override
	public void handle(MouseEvent event) {

		// Handlers are tried in list order, so more specific handlers should come before general
		// ones such as ANY.
		for (EventHandler<MouseEvent> handler : this.handlers) {
			handler.handle(event);

			// Stops at the first handler whose callback returned true; an event already consumed
			// on entry still reaches the first handler.
			if (event.isConsumed()) {
				break;
			}
		}
	}
}
