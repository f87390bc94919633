/* Stand-in for the IDE platform's HoverFlavor: a kind of hover, one instance a name. */
package oracle.ide.hover;

import java.util.concurrent.ConcurrentHashMap;

public final class HoverFlavor {
  private static final ConcurrentHashMap<String, HoverFlavor> FLAVORS = new ConcurrentHashMap<>();
  private final String name;

  private HoverFlavor(String name) {
    this.name = name;
  }

  public static HoverFlavor getFlavor(String name) {
    return FLAVORS.computeIfAbsent(name, HoverFlavor::new);
  }

  public String toString() {
    return name;
  }
}
