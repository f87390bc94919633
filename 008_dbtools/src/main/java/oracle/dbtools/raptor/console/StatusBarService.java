/*
 * Controls the console status bar. It can be switched on or off, and it reports the available,
 * in-use and default components. Which components show can be changed by name, singly, in lists,
 * all at once, or by reverting to the defaults.
 */
package oracle.dbtools.raptor.console;

import java.util.Collection;
import java.util.List;

public interface StatusBarService {
  boolean isEnabled();

  void setEnabled(boolean setState);

  Collection<StatusBarComponent> getAvailableComponents();

  Collection<StatusBarComponent> getUsedComponents();

  Collection<StatusBarComponent> getDefaultComponents();

  /*
   * settings
   */
  void setComponents(List<String> components);

  void setDefaultComponents(List<String> components);

  void addComponent(String name);

  void removeComponent(String name);

  void removeAllComponents();

  // use default components
  void setToDefault();

  void addComponents(List<String> components);

  void addAllComponents();

  void removeComponents(List<String> components);
}
