/* Stand-in for the IDE platform's EditorProperties: editor-wide properties (font size and family)
   whose changes listeners hear. */
package oracle.javatools.editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public class EditorProperties {
  private static final EditorProperties INSTANCE = new EditorProperties();
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private final Map<String, Object> values = new HashMap<>();

  public static EditorProperties getProperties() {
    return INSTANCE;
  }

  private final oracle.javatools.editor.language.StyleRegistry styleRegistry = new oracle.javatools.editor.language.StyleRegistry();

  public oracle.javatools.editor.language.StyleRegistry getStyleRegistry() {
    return styleRegistry;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { support.addPropertyChangeListener(l); }
  public void removePropertyChangeListener(PropertyChangeListener l) { support.removePropertyChangeListener(l); }
  public synchronized Object getProperty(String name) { return values.get(name); }

  public boolean getBooleanProperty(String name) { return Boolean.TRUE.equals(getProperty(name)); }

  public void putBooleanProperty(String name, boolean value) { setProperty(name, value); }

  public void setProperty(String name, Object value) {
    Object old;
    synchronized (this) {
      old = values.put(name, value);
    }
    support.firePropertyChange(name, old, value);
  }
}
