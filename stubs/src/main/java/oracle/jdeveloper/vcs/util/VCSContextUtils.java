/* Stand-in for the IDE platform's versioning API: the files a context's selection (or its node) names. */
package oracle.jdeveloper.vcs.util;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.net.URLFilter;

public final class VCSContextUtils {
  private VCSContextUtils() {
  }

  /** The locatables of the context's selection (else its node) that the filter accepts. */
  public static Locatable[] getContextLocatables(Context context, URLFilter filter) {
    List<Locatable> out = new ArrayList<>();
    if (context == null) {
      return new Locatable[0];
    }
    Element[] selection = context.getSelection();
    if (selection == null || selection.length == 0) {
      selection = context.getNode() == null ? new Element[0] : new Element[] { context.getNode() };
    }
    for (Element e : selection) {
      if (e instanceof Locatable && ((Locatable) e).getURL() != null && (filter == null || filter.accept(((Locatable) e).getURL()))) {
        out.add((Locatable) e);
      }
    }
    return out.toArray(new Locatable[0]);
  }
}
