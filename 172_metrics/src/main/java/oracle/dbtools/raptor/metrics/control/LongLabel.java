/*
 * A label that gets a tooltip with its text once a layout finds it narrower than its preferred
 * width; this class doesn't update or remove that tooltip.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class LongLabel extends Label {

	public LongLabel() {
		super();
	}

	public LongLabel(final String text) {
		super(text);
	}

	public LongLabel(final String text, final Node graphic) {
		super(text, graphic);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (getTooltip() == null && prefWidth(-1.0) > getWidth()) {
			setTooltip(new Tooltip(getText()));
		}
	}

}
