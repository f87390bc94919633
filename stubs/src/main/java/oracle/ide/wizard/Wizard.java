/* Stand-in for the IDE platform's Wizard: an action of the IDE (a gallery item or a menu item)
   that runs on a context, such as opening an editor after asking for what it needs. */
package oracle.ide.wizard;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.util.MenuSpec;

public abstract class Wizard {
  /** Runs the wizard; false when it did nothing. */
  public abstract boolean invoke(Context context);

  /** Whether the wizard can run on the context. */
  public boolean isAvailable(Context context) {
    return true;
  }

  /** How the wizard shows in a menu, or null when it shows in none. */
  public MenuSpec getMenuSpecification() {
    return null;
  }

  public String getShortLabel() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }
}
