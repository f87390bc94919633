/* Stand-in for the IDE platform's ComponentWrapper: the label and the component that edit one
   property of a database object (a check box for a flag property, else a text field; a number
   is kept as a BigInteger), and the listeners told of each new value. */
package oracle.ide.db.components;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.javatools.db.AbstractDBObject;

public class ComponentWrapper {
  private final AbstractDBObject object;
  private final String property;
  private final JLabel label;
  private final JComponent component;
  private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

  public ComponentWrapper(AbstractDBObject object, String property) {
    this.object = object;
    this.property = property;
    Object value = object.getProperty(property);
    if (property.endsWith("Flag") || value instanceof Boolean) {
      JCheckBox box = new JCheckBox(property, Boolean.TRUE.equals(value));
      box.addItemListener(e -> setValue(box.isSelected()));
      label = new JLabel();
      component = box;
    } else {
      JTextField field = new JTextField(value == null ? "" : value.toString(), 15);
      field.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) { edited(field); }
        public void removeUpdate(DocumentEvent e) { edited(field); }
        public void changedUpdate(DocumentEvent e) { edited(field); }
      });
      label = new JLabel(property + ":");
      label.setLabelFor(field);
      component = field;
    }
    component.setName(property);
  }

  private void edited(JTextField field) {
    String text = field.getText().trim();
    try {
      setValue(text.isEmpty() ? null : new BigInteger(text));
    } catch (NumberFormatException e) {
      setValue(text);
    }
  }

  private void setValue(Object value) {
    Object old = object.getProperty(property);
    object.setProperty(property, value);
    PropertyChangeEvent event = new PropertyChangeEvent(object, property, old, value);
    for (PropertyChangeListener l : listeners) {
      l.propertyChange(event);
    }
  }

  public JComponent getComponent() {
    return component;
  }

  public JLabel getLabel() {
    return label;
  }

  public void setEnabled(boolean enabled) {
    label.setEnabled(enabled);
    component.setEnabled(enabled);
  }

  public void addListener(PropertyChangeListener listener) {
    listeners.add(listener);
  }

  /** Sets the property and shows the value. */
  public void resetPropertyValue(Object value) {
    if (component instanceof JCheckBox) {
      ((JCheckBox) component).setSelected(Boolean.TRUE.equals(value));
    } else {
      ((JTextField) component).setText(value == null ? "" : value.toString());
    }
    setValue(value);
  }
}
