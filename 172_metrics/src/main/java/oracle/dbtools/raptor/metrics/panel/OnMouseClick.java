/*
 * Runs a configured handler when the container node is clicked in a way that matches the
 * configured click count and modifier keys. onInit installs the filter as the node's mouse-click
 * handler, and each click is checked before the handler gets the raw MouseEvent.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class OnMouseClick extends AbstractAugmentorObject
{
	/**
	 * Holds the handler that receives the matching MouseEvent; when it is null, matching clicks
	 * are ignored.
	 */
	private final ObjectProperty<EventHandler<Event>> onActionProperty = new SimpleObjectProperty<>();
	
	private final BooleanProperty doubleClickProperty = new SimpleBooleanProperty();
	
	private final BooleanProperty shiftDownProperty = new SimpleBooleanProperty();
	
	private final BooleanProperty controlDownProperty = new SimpleBooleanProperty();
	
	public EventHandler<Event> getOnAction()
	{
		return onActionProperty.get();
	}
	
	public void setOnAction(EventHandler<Event> onActionProperty)
	{
		this.onActionProperty.set(onActionProperty);
	}
	
	public ObjectProperty<EventHandler<Event>> onActionProperty()
	{
		return onActionProperty;
	}
	
	public boolean isDoubleClick()
	{
		return doubleClickProperty.get();
	}
	
	public void setDoubleClick(boolean doubleClick)
	{
		this.doubleClickProperty.set(doubleClick);
	}
	
	public BooleanProperty doubleClickProperty()
	{
		return doubleClickProperty;
	}
	
	public boolean isShiftDown()
	{
		return shiftDownProperty.get();
	}
	
	public void setShiftDown(boolean shiftDown)
	{
		this.shiftDownProperty.set(shiftDown);
	}
	
	public BooleanProperty shiftDownProperty()
	{
		return shiftDownProperty;
	}
	
	public boolean isControlDown()
	{
		return controlDownProperty.get();
	}
	
	public void setControlDown(boolean controlDown)
	{
		this.controlDownProperty.set(controlDown);
	}
	
	public BooleanProperty controlDownProperty()
	{
		return controlDownProperty;
	}
	
	@Override
	protected Class<? extends AbstractContextObject> getBindAsClass()
	{
		return OnMouseClick.class;
	}

	@Override
	protected void onInit(Context context)
	{
		Node node = context.getContainer(Node.class);
		// setOnMouseClicked holds a single handler, so this replaces any click handler already set
		// on the node.
		node.setOnMouseClicked(this::onMouseClicked);
	}
	
	/**
	 * Accepts only primary-button clicks whose click count is exactly 2 when doubleClick is set,
	 * or exactly 1 otherwise, so a triple click never fires. Shift and Control must match the
	 * flags exactly: with shiftDown false, a shift-click is rejected. For example, doubleClick
	 * true with controlDown true fires only on a primary double click made while Control is held
	 * and Shift is not.
	 */
	private void onMouseClicked(MouseEvent ev)
	{
		boolean pass = ev.getButton() == MouseButton.PRIMARY;
		if (pass)
		{
			pass = isDoubleClick() ? ev.getClickCount() == 2 : ev.getClickCount() == 1;
		}
		
		if (pass)
			pass = isShiftDown() == ev.isShiftDown();
		
		if (pass)
			pass = isControlDown() == ev.isControlDown();
		
		if (pass)
		{
			EventHandler<Event> handler = getOnAction();
			if (handler != null)
				handler.handle(ev);
		}
	}
}
