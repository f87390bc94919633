/*
 * Action that copies the text shown by a Labeled control to the system clipboard, preferring the
 * tooltip's text over the label's own.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.Collections;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;

import oracle.dbtools.raptor.metrics.panel.Action;

public class CopyLabeledText implements Action {
  public CopyLabeledText() {
    init();
  }

  private final ObjectProperty<Labeled> sourceNodeProperty = new SimpleObjectProperty<>(this, "source");

  public Labeled getSourceNode() {
    return sourceNodeProperty.get();
  }

  public void setSourceNode(Labeled labeled) {
    sourceNodeProperty.set(labeled);
  }

  public ObjectProperty<Labeled> sourceNodeProperty() {
    return sourceNodeProperty;
  }

  @Override
  public Boolean get() {
    boolean success = false;

    Labeled sourceNode = getSourceNode();
    if (sourceNode != null) {
      Tooltip tooltip = sourceNode.getTooltip();

      String text;
      // A tooltip whose text is null copies nothing; in that case there is no fallback to the
      // label text.
      if (tooltip != null) {
        text = tooltip.getText();
      } else {
        text = sourceNode.getText();
      }
      if (text != null) {
        Clipboard.getSystemClipboard().setContent(Collections.singletonMap(DataFormat.PLAIN_TEXT, text));
      }

      // Success means only that a source node was set, so get returns true even when nothing was
      // copied. With no source it returns false.
      success = true;
    }

    return success;

  }

}
