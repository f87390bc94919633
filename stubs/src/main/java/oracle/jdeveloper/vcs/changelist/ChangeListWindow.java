/* Stand-in for the IDE platform's Pending Changes window (this host shows none): its change list. */
package oracle.jdeveloper.vcs.changelist;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.model.Element;

public class ChangeListWindow {
  private final ChangeList changeList = new ChangeList();

  public ChangeList getContextChangeList() {
    return changeList;
  }

  /** The elements of a change list. */
  public static class ChangeList {
    private final List<Element> elements = new ArrayList<>();

    public Element[] getElements() {
      return elements.toArray(new Element[0]);
    }
  }
}
