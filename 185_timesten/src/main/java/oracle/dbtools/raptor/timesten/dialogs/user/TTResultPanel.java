package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * The results tab of the user and profile dialogs: a read-only text pane the output of the
 * dialog's statements is written into.
 */
public class TTResultPanel extends JPanel {
    private final JTextPane m_sqlPane = new JTextPane();

    public TTResultPanel() {
        super(new BorderLayout());
        m_sqlPane.setEditable(false);
        m_sqlPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        add(new JScrollPane(m_sqlPane), BorderLayout.CENTER);
    }

    public JTextPane getSqlPane() {
        return m_sqlPane;
    }
}
