/*
 * Displays a string data object's value as the text of the Labeled control that the Context links
 * to this monitor. On open, the label's text is bound to the item's value if the item is already
 * available; otherwise a placeholder is shown and an invalidation listener, kept in the listener
 * field, binds the text when availability changes. On close that listener is removed and any
 * binding dropped, so opens and closes are expected to come in pairs for the same item.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.control.Labeled;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

@DefaultProperty("item")
public class TextMonitor implements Monitor
{
	///////////////////////////////////////////////////////////////////////////
	// nested class: Listener
	///////////////////////////////////////////////////////////////////////////

	protected class Listener implements InstanceListener
	{
		// Called by the Context when the panel is opened.
		@Override
		public void onOpen(Context context)
		{
			Labeled labeled = context.getLinkedTarget(Labeled.class, TextMonitor.this);
			if (labeled != null)
			{
				StringProperty textProperty = labeled.textProperty();

				// If the string is available then bind.
				ObservableBooleanValue availableProperty = getItem().availableProperty();
				if (availableProperty.get() == true)
				{
					textProperty.bind(getItem().valueProperty());
				}
				// Otherwise show a placeholder and bind once it becomes available.
				else
				{
					// Only null or empty text is replaced by the placeholder, so text already set
					// on the label stays visible while waiting.
					if (textProperty.get() == null || textProperty.get().isEmpty())
						textProperty.set("***");

					// Fires on any invalidation of the availability flag; binding then replaces
					// the placeholder with the live value.
					listener = observable ->
					{
						textProperty.bind(getItem().valueProperty());
					};

					availableProperty.addListener(listener);
				}
			}
		}

		// Called by the Context when the panel is closed.
		@Override
		public void onClose(Context context)
		{
			Labeled labeled = context.getLinkedTarget(Labeled.class, TextMonitor.this);
			if (labeled != null)
			{
				ObservableBooleanValue availableProperty = getItem().availableProperty();
				// The field is only assigned when the item was unavailable at open, so it can
				// still be null here.
				if (listener != null)
					availableProperty.removeListener(listener);

				StringProperty textProperty = labeled.textProperty();
				// After unbinding, the label keeps the last value it showed.
				if (textProperty.isBound())
					textProperty.unbind();
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// private fields
	///////////////////////////////////////////////////////////////////////////

	private InvalidationListener listener;

	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	public TextMonitor()
	{
		init(new Listener());
	}

	///////////////////////////////////////////////////////////////////////////
	// public getters and setters
	///////////////////////////////////////////////////////////////////////////

	@Override
	public Class<?> getBindToClass()
	{
		// Labeled is also the type the listener requests from the Context, so both agree on what
		// this monitor attaches to.
		return Labeled.class;
	}

	///////////////////////////////////////////////////////////////////////////
	// public field: item
	///////////////////////////////////////////////////////////////////////////

	private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<StringDataObject>(this, "item");

	public StringDataObject getItem()
	{
		return itemProperty.get();
	}

	public void setItem(StringDataObject value)
	{
		itemProperty.set(value);
	}

	public ObjectProperty<StringDataObject> itemProperty()
	{
		return itemProperty;
	}

	///////////////////////////////////////////////////////////////////////////
	// overrides Monitor
	///////////////////////////////////////////////////////////////////////////

	@Override
	public List<DataObject<?>> getDataObjects(Context context)
	{
		// The one item is the only data object this monitor depends on.
		return Collections.<DataObject<?>>singletonList(getItem());
	}
}
