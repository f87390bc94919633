/* Stand-in for the IDE platform's versioning API: a column of a versioning table, given a
   comparator of its own. */
package oracle.jdevimpl.vcs.vop;

import java.util.Comparator;

import javax.swing.Icon;

import oracle.jdeveloper.vcs.vop.DisplayProperty;

public class ClientDisplayProperty extends DisplayProperty {
  public ClientDisplayProperty(String label, Icon icon, int alignment, Object prototype, Comparator<?> comparator, Class<?> type, int width) {
    super(label, icon, alignment, prototype, null, type, width);
  }
}
