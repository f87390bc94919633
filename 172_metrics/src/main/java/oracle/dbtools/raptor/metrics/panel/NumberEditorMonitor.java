/*
 * Keeps a NumberEditor showing the current value of a real-valued data object. onInit finds the
 * editor in the context container and attaches a listener to the item's observable. Each change
 * pushes the new number into the editor only when onUpdate() returns true. onClose detaches that
 * same listener, so onInit must run before onClose.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.control.NumberEditor;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.RealDataObject;

public class NumberEditorMonitor extends EditableMonitor
{
	private final ObjectProperty<RealDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	
	private ChangeListener<Number> changeListener;
	
	public RealDataObject getItem()
	{
		return itemProperty.get();
	}
	
	public void setItem(RealDataObject item)
	{
		this.itemProperty.set(item);
	}
	
	public ObjectProperty<RealDataObject> itemProperty()
	{
		return itemProperty;
	}
	
	@Override
	protected Class<? extends Node> getBindToClass()
	{
		return NumberEditor.class;
	}
	
	@Override
	protected List<DataObject> getDataObjects(Context context)
	{
		return Collections.singletonList(getItem());
	}
	
	@Override
	protected void onInit(Context context)
	{
		NumberEditor editor = context.getContainer(NumberEditor.class);
		// The editor is captured once here, so later value changes always go to the editor found
		// at init time.
		this.changeListener = (ov, ol, nw) ->
			{
				if (onUpdate())
					editor.setValue(nw.doubleValue());
			};
			
		RealDataObject itemRef = getItem();
		itemRef.getObservable().addListener(changeListener);
	}
	
	@Override
	protected void onClose(Context context)
	{
		// Removes the listener instance stored by onInit; without that earlier call the field
		// would still be null.
		RealDataObject itemRef = getItem();
		itemRef.getObservable().removeListener(changeListener);
	}
}
