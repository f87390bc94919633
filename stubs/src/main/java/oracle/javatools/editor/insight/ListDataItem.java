/* Stand-in for the IDE platform's ListDataItem: an entry of a list insight, shown by its icon and
   text; entries order by their text. */
package oracle.javatools.editor.insight;

import javax.swing.Icon;

public abstract class ListDataItem implements Comparable {
  public abstract Icon getIcon();

  /** The text shown (may be HTML). */
  public abstract String getDisplayText();

  public int compareTo(Object o) {
    return o instanceof ListDataItem ? String.valueOf(toString()).compareToIgnoreCase(String.valueOf(o.toString())) : -1;
  }
}
