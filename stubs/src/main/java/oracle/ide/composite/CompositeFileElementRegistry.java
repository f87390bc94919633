/* Stand-in for the IDE platform's composite file elements (one element over several files): this
   host has none, so an element has no such files. */
package oracle.ide.composite;

import java.net.URL;

import oracle.ide.model.Element;

public final class CompositeFileElementRegistry {
  private CompositeFileElementRegistry() {
  }

  public static URL[] getCompositeFileURLs(Element element) {
    return null;
  }
}
