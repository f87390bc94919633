package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table with the buttons the flags ask for (Add, Edit, Delete), each calling its listener.
 */
public class TablePanel extends JPanel {
  public static final int ADD = 1;
  public static final int DELETE = 2;
  public static final int EDIT = 4;
  private final JTable table = new JTable();

  public TablePanel(int buttons, ActionListener edit, ActionListener add, ActionListener delete) {
    super(new BorderLayout());
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); // a cell typed in is kept when OK takes the focus
    add(new JScrollPane(table), BorderLayout.CENTER);
    JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    button(bar, buttons, ADD, "Add", add);
    button(bar, buttons, EDIT, "Edit", edit);
    button(bar, buttons, DELETE, "Delete", delete);
    add(bar, BorderLayout.NORTH);
  }

  private static void button(JPanel bar, int buttons, int flag, String label, ActionListener l) {
    if ((buttons & flag) != 0 && l != null) {
      JButton b = new JButton(label);
      b.addActionListener(l);
      bar.add(b);
    }
  }

  public JTable getTable() {
    return table;
  }
}
