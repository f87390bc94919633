/* Stand-in for the IDE platform's wizard Step: a page of a wizard, its label in the roadmap, the
   page class the wizard creates when it first shows the step, and the page's help topic. */
package oracle.ide.wizard;

import java.awt.Component;
import java.util.function.Supplier;

public class Step {
  private final String label;
  private final Class<?> pageClass;
  private String helpId;
  private Supplier<? extends Component> factory;

  public Step(String label, Class<?> pageClass) {
    this(label, pageClass, null);
  }

  public Step(String label, Class<?> pageClass, String helpId) {
    this.label = label;
    this.pageClass = pageClass;
    this.helpId = helpId;
  }

  /** A step whose page is made by the factory rather than by the page class's constructor. */
  Step(String label, Supplier<? extends Component> factory, String helpId) {
    this(label, (Class<?>) null, helpId);
    this.factory = factory;
  }

  public String getLabel() {
    return label;
  }

  public Class<?> getPageClass() {
    return pageClass;
  }

  public String getHelpID() {
    return helpId;
  }

  public void setHelpID(String helpId) {
    this.helpId = helpId;
  }

  /** A new page of the step. */
  Component createPage() throws ReflectiveOperationException {
    if (factory != null) {
      return factory.get();
    }
    java.lang.reflect.Constructor<?> c = pageClass.getDeclaredConstructor();
    c.setAccessible(true); // a page's constructor may be package-private
    return (Component) c.newInstance();
  }

  @Override
  public String toString() {
    return label;
  }
}
