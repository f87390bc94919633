/* Stand-in for the IDE platform's DefaultLogPage: a plain text log page of the Log window, named by
   its view id; its flags hide items of its context menu. */
package oracle.ide.log;

import javax.swing.Icon;

import oracle.ide.layout.ViewId;

public class DefaultLogPage extends AbstractLogPage {
  public static final int HIDE_FIX_SOURCE_MENU = 1;
  public static final int HIDE_GOTO_SOURCE_MENU = 2;

  public DefaultLogPage(ViewId id, Icon icon, boolean closeable, int flags) {
    super(id, icon, closeable);
  }

  public DefaultLogPage(ViewId id) {
    this(id, null, false, 0);
  }
}
