/*
 * Attaches a tooltip to the container node and keeps its text in step with a string data object.
 * onInit uses the configured Tooltip or a new one, installs it as a Control's own tooltip or
 * through Tooltip.install for other nodes, then copies the current text and follows later changes.
 * The text item is the only data object this tray reports, so it must be set before
 * initialization.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.StringDataObject;

/**
 * textItem is the default property, so markup can place the string data object directly as the
 * tray's child.
 */
@DefaultProperty("textItem")
public class TooltipTray extends AbstractAugmentorObject {

	private final ObjectProperty<StringDataObject>                          textItemProperty    = new SimpleObjectProperty<>();
	private final ObjectProperty<Tooltip>                                   tooltipProperty     = new SimpleObjectProperty<>();

	public StringDataObject getTextItem() {
		return textItemProperty.get();
	}

	public void setTextItem(StringDataObject textItem) {
		textItemProperty.set(textItem);
	}

	public ObjectProperty<StringDataObject> textItemProperty() {
		return textItemProperty;
	}

	public Tooltip getTooltip() {
		return tooltipProperty.get();
	}

	public void setTooltip(Tooltip tooltip) {
		tooltipProperty.set(tooltip);
	}

	public ObjectProperty<Tooltip> tooltipProperty() {
		return tooltipProperty;
	}

	@Override
	protected Class<? extends AbstractContextObject> getBindAsClass() {
		return TooltipTray.class;
	}

	@Override
	protected List<DataObject> getDataObjects(Context context) {
		return Collections.singletonList(getTextItem());
	}

	@Override
	protected void onInit(Context context) {
		Node container = context.getContainer(Node.class);

		Tooltip tooltip = getTooltip();
		if (tooltip == null) {
			tooltip = new Tooltip();
		}

		// Controls hold their tooltip in their own property; plain nodes need Tooltip.install.
		if (container instanceof Control) {
			((Control)container).setTooltip(tooltip);
		} else {
			Tooltip.install(container, tooltip);
		}

		monitorText(tooltip);
	}

	private void monitorText(Tooltip tooltip) {
		// Copies the current text first, because the listener only reports later changes.
		ObservableStringValue textItem = getTextItem().getObservable();
		tooltip.setText(textItem.get());
		textItem.addListener((text, oldValue, newValue) -> tooltip.setText(newValue));
	}

}
