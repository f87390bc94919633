package oracle.dbtools.raptor.ui.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * The entries of a whole dialog: those of its main tab, read by get, and those of each further tab,
 * read through getTabLookup with the tab's name. Values set with put come before the controls.
 */
public class ActionValues<L extends ActionValuesLookup> implements ActionValuesLookup {
  protected L _lookup;
  protected Map<String, L> _tabLookupMap = new HashMap<String, L>();
  private final Map<String, Object> _extra = new HashMap<String, Object>();

  public String get(String name) {
    if (_extra.containsKey(name)) {
      Object value = _extra.get(name);
      return value != null ? value.toString() : null;
    }
    return _lookup != null ? _lookup.get(name) : null;
  }

  /** The field key of the entry of the control named name (a control that holds several). */
  public String get(String name, String key) {
    return _lookup instanceof ActionValuesLookupImpl ? ((ActionValuesLookupImpl) _lookup).get(name, key) : null;
  }

  public java.util.List<String> getList(String name, String column) {
    return _lookup != null ? _lookup.getList(name, column) : null;
  }

  public java.util.Set<String> getNames() {
    return _lookup != null ? _lookup.getNames() : new java.util.HashSet<String>();
  }

  public L getTabLookup(String tabName) {
    return _tabLookupMap.get(tabName);
  }

  public void put(String name, Object value) {
    _extra.put(name, value);
  }

  /** The names of the controls of the main tab that hold lists. */
  public java.util.Set<String> getListNames() {
    return _lookup != null ? _lookup.getListNames() : new java.util.HashSet<String>();
  }

  /** The names of the further tabs. */
  public java.util.Set<String> getTabNames() {
    return _tabLookupMap.keySet();
  }

  public Object getObject(String name) {
    return _extra.containsKey(name) ? _extra.get(name) : get(name);
  }
}
