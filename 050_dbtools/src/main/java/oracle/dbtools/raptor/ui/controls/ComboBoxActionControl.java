/*
 * Wraps a JComboBox of strings as an action control. Only SELECTED item events are passed on,
 * setItems replaces the choices while keeping the current pick, and reset returns to the choice
 * given at construction.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A drop-down list of choices; its entry is the chosen (or, where editable, typed) item.
 */
public class ComboBoxActionControl extends ActionControl {
  private final JComboBox<String> _box = new JComboBox<String>();
  private final String _initial;

  public ComboBoxActionControl(String name, String label, String[] items) {
    this(name, label, items, null);
  }

  public ComboBoxActionControl(String name, String label, String[] items, String selected) {
    this(name, label, items, selected, false);
  }

  public ComboBoxActionControl(String name, String label, String[] items, String selected, boolean editable) {
    super(name, label, true);
    _initial = selected;
    _box.setName(name);
    _box.setEditable(editable);
    setItems(items);
    _box.addItemListener(e -> {
      // A change of choice also fires a DESELECTED event for the old item, so passing only
      // SELECTED reports each change once.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        fireValueChanged(null, e.getItem());
      }
    });
  }

  /** Replaces the choices, keeping the chosen item where it is still offered. */
  public void setItems(String[] items) {
    Object chosen = _box.getSelectedItem();
    _box.removeAllItems();
    if (items != null) {
      for (String item : items) {
        _box.addItem(item);
      }
    }
    // In the constructor nothing is chosen yet, so the given selection applies. A non-editable box
    // ignores a kept item that is no longer in its list.
    setSelected(chosen != null ? chosen.toString() : _initial);
  }

  public void setSelected(String item) {
    if (item != null) {
      _box.setSelectedItem(item);
    }
  }

  public void set(String item) {
    setSelected(item);
  }

  public String getSelected() {
    // An editable box reads its editor, so text typed but not yet committed counts as the entry.
    Object chosen = _box.isEditable() ? _box.getEditor().getItem() : _box.getSelectedItem();
    return chosen != null ? chosen.toString() : null;
  }

  @Override
  public Value getValue() {
    return new Value(getSelected());
  }

  @Override
  public JComboBox<String> getUI() {
    return _box;
  }

  @Override
  public void reset() {
    setSelected(_initial);
  }

  /** Offers the items instead, the first of them chosen. */
  public void reset(String[] items) {
    // Clearing first makes setItems find nothing chosen and fall back to the construction-time
    // item, which the first new item then replaces.
    _box.removeAllItems();
    setItems(items);
    if (items != null && items.length > 0) {
      setSelected(items[0]);
    }
  }

  /** Offers the one item, chosen. */
  public void reset(String item) {
    reset(new String[] { item });
  }
}
