/* Stand-in for the IDE platform's SettingsUIRegistry: the product's customizations of the
   Preferences dialog (the pages it hides). */
package oracle.ide.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SettingsUIRegistry {
  private static final Customizations CUSTOMIZATIONS = new Customizations();

  private SettingsUIRegistry() {
  }

  public static Customizations getCustomizations() {
    return CUSTOMIZATIONS;
  }

  public static final class Customizations {
    private final List<String> hidden = new ArrayList<>();

    public synchronized void hidePage(String idPath) {
      hidden.add(idPath);
    }

    public synchronized Collection<String> getHiddenPages() {
      return new ArrayList<>(hidden);
    }
  }
}
