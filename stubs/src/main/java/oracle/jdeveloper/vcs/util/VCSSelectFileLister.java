/* Stand-in for the IDE platform's versioning API: the files of an operation's dialog, each with a
   box to leave it out of the operation. */
package oracle.jdeveloper.vcs.util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.ide.model.Locatable;
import oracle.ide.net.URLFileSystem;

/**
 * Shows each node as a row that starts ticked, where only the box column is editable.
 * getSelectedLocatables maps ticked rows back to nodes by index, which holds because the table has
 * no sorter and no row is removed. Every node must be a Locatable.
 */
public class VCSSelectFileLister extends JPanel {
  private final List<Locatable> locatables = new ArrayList<>();
  private final DefaultTableModel model = new DefaultTableModel(new Object[] { "", "File", "Location" }, 0) {
    @Override
    public Class<?> getColumnClass(int c) {
      return c == 0 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int r, int c) {
      return c == 0;
    }
  };

  public VCSSelectFileLister(Collection nodes) {
    super(new BorderLayout());
    for (Object o : nodes) {
      Locatable l = (Locatable) o;
      locatables.add(l);
      model.addRow(new Object[] { Boolean.TRUE, URLFileSystem.getFileName(l.getURL()), URLFileSystem.getPlatformPathName(l.getURL()) });
    }
    JTable table = new JTable(model);
    table.getColumnModel().getColumn(0).setMaxWidth(30);
    JScrollPane sp = new JScrollPane(table);
    sp.setPreferredSize(new java.awt.Dimension(450, 120));
    add(sp, BorderLayout.CENTER);
  }

  /** The files whose box is ticked. */
  public Locatable[] getSelectedLocatables() {
    List<Locatable> out = new ArrayList<>();
    for (int r = 0; r < locatables.size(); r++) {
      if (Boolean.TRUE.equals(model.getValueAt(r, 0))) {
        out.add(locatables.get(r));
      }
    }
    return out.toArray(new Locatable[0]);
  }
}
