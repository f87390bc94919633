/*
 * Lays out action controls in a GridBagLayout panel, one grid row per control, with the row
 * counter kept across calls. Every constructor ends in the (name, title) one, which hands a new
 * panel to the superclass and keeps it. Children are stored in the order added, and setEditable,
 * enableUI and reset pass straight to each of them in that order. The panel's own getValue is an
 * empty Value.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A panel of action controls, one a row: the control's label on the left and its component on the
 * right; a control without a label takes the whole row. Its entries are those of its children.
 */
public class PropertyPanelActionControl extends JComponentActionControl {
  private final List<ActionControl> _children = new ArrayList<ActionControl>();
  private final JPanel _panel;
  private int _row;

  public PropertyPanelActionControl(List<ActionControl> controls) {
    this(null, null);
    addChildControls(controls);
  }

  public PropertyPanelActionControl() {
    this(null, null);
  }

  public PropertyPanelActionControl(String name, String title, List<ActionControl> controls) {
    this(name, title);
    addChildControls(controls);
  }

  public PropertyPanelActionControl(String name, String title) {
    super(name, title, new JPanel(new GridBagLayout()));
    // super.getUI() skips this class's override, which would still return the unset _panel.
    _panel = (JPanel) super.getUI();
    if (title != null) {
      _panel.setBorder(new TitledBorder(title));
    }
  }

  public void addChildControls(List<ActionControl> controls) {
    for (ActionControl control : controls) {
      if (control == null) {
        continue;
      }
      _children.add(control);
      Component ui = control.getUI();
      // Label and check box controls get no separate label and span both columns, like controls
      // with a null or empty label.
      boolean labelled = control.getLabel() != null && !control.getLabel().isEmpty()
          && !(control instanceof LabelActionControl)
          && !(control instanceof BooleanCheckBoxActionControl);
      GridBagConstraints c = new GridBagConstraints();
      // _row outlives the call, so a later addChildControls appends below the rows already placed;
      // null controls take no row.
      c.gridy = _row++;
      c.insets = new Insets(2, 4, 2, 4);
      c.anchor = GridBagConstraints.LINE_START;
      if (labelled) {
        JLabel label = new JLabel(control.getLabel());
        label.setLabelFor(ui);
        c.gridx = 0;
        _panel.add(label, c);
        c.gridx = 1;
      } else {
        c.gridx = 0;
        c.gridwidth = 2;
      }
      c.weightx = 1.0;
      // Only spring controls get a share of spare height, and only fill controls stretch
      // vertically as well as across.
      c.weighty = control.isSpringVertical() ? 1.0 : 0.0;
      c.fill = control.isFillVertical() ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
      // A null component still uses up a row number and stays a child, leaving that row empty.
      if (ui != null) {
        _panel.add(ui, c);
      }
    }
  }

  @Override
  public List<ActionControl> getChildControls() {
    return _children;
  }

  @Override
  public Value getValue() {
    return new Value();
  }

  @Override
  public JPanel getUI() {
    return _panel;
  }

  @Override
  public void setEditable(boolean editable) {
    for (ActionControl child : _children) {
      child.setEditable(editable);
    }
  }

  @Override
  public void enableUI(boolean enable) {
    for (ActionControl child : _children) {
      child.enableUI(enable);
    }
  }

  @Override
  public void reset() {
    for (ActionControl child : _children) {
      child.reset();
    }
  }
}
