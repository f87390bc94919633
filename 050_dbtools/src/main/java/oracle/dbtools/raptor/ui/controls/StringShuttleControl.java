package oracle.dbtools.raptor.ui.controls;

import java.util.List;

/**
 * A shuttle of strings in the usual order: the available items first, the chosen ones second. Its
 * entry holds the chosen items as the list "selected".
 */
public class StringShuttleControl extends SelectionActionControl {
  public static final String SELECTED = "selected";

  public StringShuttleControl(String name, String title, List<String> fromItems, List<String> toItems) {
    super(name, title, toItems, fromItems);
  }

  @Override
  public Value getValue() {
    Value value = super.getValue();
    value.addList(SELECTED, value.getList(SELECTED_ITEMS));
    return value;
  }
}
