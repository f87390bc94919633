/* Stand-in for the IDE platform's versioning API: the parts of the operation dialogs. */
package oracle.jdeveloper.vcs.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.model.Locatable;
import oracle.ide.net.URLFileSystem;

/**
 * createOperationDialog ignores the icon, help topic and initial focus. The plain file list
 * ignores its renderer, shows each node's platform path and needs every node to be a Locatable, or
 * the cast fails.
 */
public final class VCSComponents {
  private VCSComponents() {
  }

  /** A dialog with OK and Cancel: the files on top, the options below. */
  public static JEWTDialog createOperationDialog(Window parent, String title, Icon icon, Component files,
      Component options, String helpTopicId, Component initialFocus) {
    JEWTDialog dialog = new JEWTDialog(parent, title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
    JPanel content = new JPanel(new BorderLayout(0, 8));
    if (files != null) {
      content.add(files, BorderLayout.CENTER);
    }
    if (options != null) {
      content.add(options, BorderLayout.SOUTH);
    }
    dialog.setContent(content);
    return dialog;
  }

  /** The list of the operation's files. */
  public static Component createFileListerComponent(Collection nodes, TableCellRenderer renderer) {
    String[] names = new String[nodes.size()];
    int i = 0;
    for (Object o : nodes) {
      names[i++] = URLFileSystem.getPlatformPathName(((Locatable) o).getURL());
    }
    JPanel p = new JPanel(new BorderLayout());
    p.add(new JLabel("Files:"), BorderLayout.NORTH);
    p.add(new JScrollPane(new JList<>(names)), BorderLayout.CENTER);
    return p;
  }

  public static VCSSelectFileLister createSelectFileListerComponent(Collection nodes) {
    return new VCSSelectFileLister(nodes);
  }
}
