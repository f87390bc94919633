package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The SQL tab of the user dialog: the statements the dialog will run, read-only.
 */
public class TTSqlPanel extends JPanel {
  final JTextPane _sql = new JTextPane();

  public TTSqlPanel() {
    super(new BorderLayout());
    _sql.setEditable(false);
    _sql.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    add(new JScrollPane(_sql), BorderLayout.CENTER);
  }
}
