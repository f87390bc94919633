package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A list of items of which any may be chosen; its entry holds the chosen items as the list
 * "selected", in the order of the items.
 */
public class ListActionControl extends ActionControl {
  private final String[] _items;
  private final JList<String> _list;
  private final JScrollPane _scroll;

  public ListActionControl(String name, String label, String[] items, String[] selected) {
    super(name, label);
    _items = items != null ? items : new String[0];
    _list = new JList<String>(_items);
    _list.setName(name);
    _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    _list.setVisibleRowCount(Math.min(6, Math.max(1, _items.length)));
    _list.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        fireValueChanged(null, getValue());
      }
    });
    _scroll = new JScrollPane(_list);
    reset(selected);
  }

  /** Chooses exactly the given items (in any case). */
  public void reset(String[] selected) {
    List<String> chosen = selected != null ? Arrays.asList(selected) : new ArrayList<String>();
    List<Integer> indices = new ArrayList<Integer>();
    for (int i = 0; i < _items.length; i++) {
      if (chosen.stream().anyMatch(_items[i]::equalsIgnoreCase)) { // a job's events are read in capitals
        indices.add(i);
      }
    }
    int[] at = new int[indices.size()];
    for (int i = 0; i < at.length; i++) {
      at[i] = indices.get(i);
    }
    _list.clearSelection();
    _list.setSelectedIndices(at);
  }

  @Override
  public Value getValue() {
    Value v = new Value();
    v.addList("selected", new ArrayList<String>(_list.getSelectedValuesList()));
    return v;
  }

  @Override
  public Component getUI() {
    return _scroll;
  }

  @Override
  public void enableUI(boolean enable) {
    _list.setEnabled(enable);
  }
}
