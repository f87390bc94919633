/*
 * Attaches a tooltip to the node the Context links to this augmentor and keeps the tooltip text in
 * step with a string data object. When the panel opens, the configured tooltip, or a new one if
 * none is set, goes onto the node, and monitorText copies the item's current value and then every
 * later change into it. Only opening is handled here.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

@DefaultProperty("textItem")
public class TooltipTray implements Augmentor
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
			Node node = context.getLinkedTarget(Node.class, TooltipTray.this);

			Tooltip tooltip = getTooltip();
			// A created tooltip is not stored in the tooltip property, so each opening without one
			// configured makes a new tooltip.
			if (tooltip == null)
				tooltip = new Tooltip();

			// Controls take their tooltip through setTooltip; other nodes need Tooltip.install.
			if (node instanceof Control)
				((Control)node).setTooltip(tooltip);
			else
				Tooltip.install(node, tooltip);

			monitorText(tooltip);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	public TooltipTray()
	{
		init(new Listener());
	}

	///////////////////////////////////////////////////////////////////////////
	// public field: textItem
	///////////////////////////////////////////////////////////////////////////

	private final ObjectProperty<StringDataObject> textItemProperty = new SimpleObjectProperty<StringDataObject>();

	public StringDataObject getTextItem()
	{
		return textItemProperty.get();
	}

	public void setTextItem(StringDataObject value)
	{
		textItemProperty.set(value);
	}

	public ObjectProperty<StringDataObject> textItemProperty()
	{
		return textItemProperty;
	}

	///////////////////////////////////////////////////////////////////////////
	// public field: tooltip
	///////////////////////////////////////////////////////////////////////////

	private final ObjectProperty<Tooltip> tooltipProperty = new SimpleObjectProperty<Tooltip>();

	public Tooltip getTooltip()
	{
		return tooltipProperty.get();
	}

	public void setTooltip(Tooltip value)
	{
		tooltipProperty.set(value);
	}

	public ObjectProperty<Tooltip> tooltipProperty()
	{
		return tooltipProperty;
	}

	///////////////////////////////////////////////////////////////////////////
	// public getters and setters
	///////////////////////////////////////////////////////////////////////////

	@Override
	public Class<?> getBindToClass()
	{
		// Any Node can host this tooltip; Control gets separate handling only inside the listener.
		return Node.class;
	}

	@Override
	public Class<? extends Facet> getBindAsClass()
	{
		return TooltipTray.class;
	}

	///////////////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////////////

	private void monitorText(Tooltip tooltip)
	{
		// A text item must be set before the panel opens, since its value property is read
		// directly.
		ObservableStringValue textProperty = getTextItem().valueProperty();

		// The current text is copied first because the change listener only reports later changes.
		tooltip.setText(textProperty.get());
		textProperty.addListener((observable, oldValue, newValue) ->
		{
			// Each change copies the new value, including null, straight into the tooltip.
			tooltip.setText(newValue);
		});
	}
}
