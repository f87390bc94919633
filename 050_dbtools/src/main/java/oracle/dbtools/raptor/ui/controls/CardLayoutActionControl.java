package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;

/**
 * Cards of controls, one shown at a time, chosen by key; its entry is the chosen key, and the
 * entries of the cards' controls are read under their own names.
 */
public class CardLayoutActionControl extends ActionControl {
  private final List<ActionControl> _children = new ArrayList<ActionControl>();
  private final CardLayoutPanel<Component> _panel;
  private final Object _initial;

  public CardLayoutActionControl(String name, String label, CardLayoutPanel.Type type,
      Map<?, ? extends ActionControl> cards) {
    this(name, label, type, null, cards, true);
  }

  public CardLayoutActionControl(String name, String label, CardLayoutPanel.Type type, String title,
      Map<?, ? extends ActionControl> cards) {
    this(name, label, type, title, cards, true);
  }

  /**
   * selector shows the drop-down list of the cards' keys (the data redaction dialogs' function and
   * expression types are chosen there: their listeners read this control's changes); without it the
   * cards are chosen by another control through setSelected.
   */
  public CardLayoutActionControl(String name, String label, CardLayoutPanel.Type type, String title,
      Map<?, ? extends ActionControl> cards, boolean selector) {
    super(name, label, true);
    Map<String, Component> uis = new LinkedHashMap<String, Component>();
    for (Map.Entry<?, ? extends ActionControl> card : cards.entrySet()) {
      _children.add(card.getValue());
      uis.put(String.valueOf(card.getKey()), card.getValue().getUI());
    }
    _panel = new CardLayoutPanel<Component>(uis, title, type);
    _panel.setSelectorVisible(selector);
    _initial = _panel.getSelectedItem();
    _panel.addItemListener(e -> fireValueChanged(null, _panel.getSelectedItem()));
  }

  /** Shows the card of the key (the cards are named by their keys' text). */
  public void setSelected(Object key) {
    _panel.setSelectedItem(key != null ? String.valueOf(key) : null);
  }

  public String getSelected() {
    Object key = _panel.getSelectedItem();
    return key != null ? key.toString() : null;
  }

  @Override
  public List<ActionControl> getChildControls() {
    return _children;
  }

  @Override
  public Value getValue() {
    return new Value(getSelected());
  }

  @Override
  public CardLayoutPanel<Component> getUI() {
    return _panel;
  }

  @Override
  public void enableUI(boolean enable) {
    _panel.setEnabled(enable);
    for (ActionControl child : _children) {
      child.enableUI(enable);
    }
  }

  @Override
  public void reset() {
    _panel.setSelectedItem(_initial);
    for (ActionControl child : _children) {
      child.reset();
    }
  }
}
