package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One named input of an action dialog: a Swing component whose current entry is read back as a
 * Value under the control's name when the dialog builds its script.
 */
public abstract class ActionControl {

  /**
   * The entry of a control: one string, plus named lists for controls that hold several items,
   * and named strings for controls that hold several fields.
   */
  public static class Value {
    private String _value;
    private final Map<String, List<String>> _lists = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> _fields = new LinkedHashMap<String, String>();

    public Value() {
    }

    public Value(String value) {
      _value = value;
    }

    public void set(String value) {
      _value = value;
    }

    public String get() {
      return _value;
    }

    public void addList(String key, List<String> list) {
      _lists.put(key, list);
    }

    public List<String> getList(String key) {
      return _lists.get(key);
    }

    public boolean hasLists() {
      return !_lists.isEmpty();
    }

    public void add(String key, String value) {
      _fields.put(key, value);
    }

    public void remove(String key) {
      _fields.remove(key);
    }

    public String get(String key) {
      return _fields.get(key);
    }

    @Override
    public String toString() {
      return _value;
    }
  }

  private final String _name;
  private final String _label;
  private boolean _editable;
  private boolean _springVertical;
  private boolean _fillVertical;
  private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);

  protected ActionControl(String name, String label) {
    this(name, label, true);
  }

  protected ActionControl(String name, String label, boolean editable) {
    _name = name;
    _label = label;
    _editable = editable;
  }

  public String getName() {
    return _name;
  }

  public String getLabel() {
    return _label;
  }

  public abstract Value getValue();

  public abstract Component getUI();

  public void setEditable(boolean editable) {
    _editable = editable;
    enableUI(editable);
  }

  public boolean isEditable() {
    return _editable;
  }

  public void enableUI(boolean enable) {
    Component ui = getUI();
    if (ui != null) {
      ui.setEnabled(enable);
    }
  }

  public boolean isUIEnabled() {
    Component ui = getUI();
    return ui != null && ui.isEnabled();
  }

  /** Puts the control back to its first entry; controls that keep one override this. */
  public void reset() {
  }

  /** Controls that group others return them; a single control has none. */
  public List<ActionControl> getChildControls() {
    return null;
  }

  /** This control and, depth first, every control grouped under it. */
  public List<ActionControl> getAllControls() {
    List<ActionControl> all = new ArrayList<ActionControl>();
    all.add(this);
    List<ActionControl> children = getChildControls();
    if (children != null) {
      for (ActionControl child : children) {
        if (child != null) {
          all.addAll(child.getAllControls());
        }
      }
    }
    return all;
  }

  public void setSpringVertical(boolean spring) {
    _springVertical = spring;
  }

  public boolean isSpringVertical() {
    return _springVertical;
  }

  public void setFillVertical(boolean fill) {
    _fillVertical = fill;
  }

  public boolean isFillVertical() {
    return _fillVertical;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _changes.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _changes.removePropertyChangeListener(listener);
  }

  /** Tells the listeners that the control now holds value, as if the user had entered it. */
  public void firePropertyChangeListeners(Object value) {
    fireValueChanged(null, value);
  }

  /** Tells the listeners that the control's entry changed, as if the user had entered it. */
  public void firePropertyChangeListeners() {
    fireValueChanged(null, getValue());
  }

  /**
   * Tells the listeners that the entry of this control changed; the property is its name and the
   * new value the control's entry (a Value, or null where given so: none), as the dialogs' listeners read it.
   */
  protected void fireValueChanged(Object oldValue, Object newValue) {
    _changes.firePropertyChange(_name, oldValue, newValue == null || newValue instanceof Value ? newValue : getValue());
  }
}
