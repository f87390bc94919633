/* Stand-in for the IDE platform's TraversableContext: what a page is shown with, the direction
   of travel and the property storage it edits. */
package oracle.ide.panels;

import oracle.ide.util.Namespace;
import oracle.ide.wizard.WizardCallbacks;
import oracle.javatools.data.PropertyStorage;

public class TraversableContext {
  public static final int FORWARD_TRAVERSAL = 1;
  public static final int BACKWARD_TRAVERSAL = 2;
  public static final String PROPERTY_STORAGE = "generic-PropertyStorage";
  private final Namespace namespace;
  private final int direction;
  private WizardCallbacks callbacks;

  public TraversableContext(Namespace namespace, int direction) {
    this(namespace, direction, null);
  }

  /** The context of a wizard's page: the page reaches the wizard through the callbacks. */
  public TraversableContext(Namespace namespace, int direction, WizardCallbacks callbacks) {
    this.namespace = namespace;
    this.direction = direction;
    this.callbacks = callbacks;
  }

  private DialogCallbacks dialogCallbacks;

  /** What a page shown in a dialog may do to it (its OK button); null elsewhere. */
  public DialogCallbacks getDialogCallbacks() {
    return dialogCallbacks;
  }

  public void setDialogCallbacks(DialogCallbacks callbacks) {
    dialogCallbacks = callbacks;
  }

  public WizardCallbacks getWizardCallbacks() {
    return callbacks;
  }

  public void setWizardCallbacks(WizardCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public Object get(String name) {
    return namespace.get(name);
  }

  public void put(String name, Object value) {
    namespace.put(name, value);
  }

  public boolean contains(String name) {
    return namespace.get(name) != null;
  }

  public void remove(String name) {
    namespace.put(name, null);
  }

  public int getDirection() {
    return direction;
  }

  public Object getProperty(String name) {
    return namespace.get(name);
  }

  public PropertyStorage getPropertyStorage() {
    return (PropertyStorage) namespace.get(PROPERTY_STORAGE);
  }
}
