package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * Two controls in one row, each taking half of it; their entries are read under their own names.
 */
public class SideBySideActionControl extends ActionControl {
  private final List<ActionControl> _children = new ArrayList<ActionControl>();
  private final JPanel _panel;

  public SideBySideActionControl(String name, String title, ActionControl left, ActionControl right) {
    this(name, title, left, right, -1);
  }

  /**
   * fixed names the control (0 left, 1 right) that keeps its own width while the other takes the
   * rest of the row; any other number halves the row.
   */
  public SideBySideActionControl(String name, String title, ActionControl left, ActionControl right, int fixed) {
    super(name, null, true);
    _panel = new JPanel(fixed == 0 || fixed == 1 ? new java.awt.BorderLayout(6, 0) : new GridLayout(1, 2, 6, 0));
    if (title != null) {
      _panel.setBorder(new TitledBorder(title));
    }
    // a side given as null stays empty
    java.awt.Component l = left != null ? left.getUI() : new JPanel();
    java.awt.Component r = right != null ? right.getUI() : new JPanel();
    if (left != null) {
      _children.add(left);
    }
    if (right != null) {
      _children.add(right);
    }
    if (fixed == 0 || fixed == 1) {
      _panel.add(l, fixed == 0 ? java.awt.BorderLayout.WEST : java.awt.BorderLayout.CENTER);
      _panel.add(r, fixed == 1 ? java.awt.BorderLayout.EAST : java.awt.BorderLayout.CENTER);
    } else {
      _panel.add(l);
      _panel.add(r);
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
  public Component getUI() {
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
