package oracle.dbtools.migration.gui.babelfish;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.utils.Connections;

/**
 * The choices of an SQL translator's installation: the translator, online (loaded into the
 * database now) or offline (the scripts written to run later), and whether a translation profile
 * is made for it (its name, and the Oracle connection that makes it).
 */
public class InstallSQLTranslatorPanel extends JPanel {
    private final JComboBox<String> m_translator = new JComboBox<String>(new String[] { ABabelfishTask.SQLSERVERTRANSLATOR,
        ABabelfishTask.SYBASETRANSLATOR, ABabelfishTask.DB2FINGERPRINTER });
    private final JRadioButton m_online = new JRadioButton("Online", true); //$NON-NLS-1$
    private final JRadioButton m_offline = new JRadioButton("Offline"); //$NON-NLS-1$
    private final JCheckBox m_profile = new JCheckBox("Create a translation profile"); //$NON-NLS-1$
    private final JTextField m_profileName = new JTextField();
    private final JComboBox<String> m_profileConnection;

    /** @param offlineOnly whether only the offline installation is offered */
    public InstallSQLTranslatorPanel(boolean offlineOnly) {
        super(new GridLayout(0, 2, 5, 5));
        List<String> oracle = new ArrayList<String>();
        for (String name : Connections.getInstance().getConnNames()) {
            if (Connections.getInstance().isOracle(name)) {
                oracle.add(name);
            }
        }
        m_profileConnection = new JComboBox<String>(oracle.toArray(new String[oracle.size()]));
        ButtonGroup mode = new ButtonGroup();
        mode.add(m_online);
        mode.add(m_offline);
        if (offlineOnly) {
            m_offline.setSelected(true);
            m_online.setEnabled(false);
        }
        add(new JLabel("Translator:")); //$NON-NLS-1$
        add(m_translator);
        add(m_online);
        add(m_offline);
        add(m_profile);
        add(new JLabel());
        add(new JLabel("Profile name:")); //$NON-NLS-1$
        add(m_profileName);
        add(new JLabel("Profile connection:")); //$NON-NLS-1$
        add(m_profileConnection);
    }

    /** The translator chosen (one of ABabelfishTask's translator names). */
    public String getTranslatorType() {
        return (String) m_translator.getSelectedItem();
    }

    public boolean isOnlineMode() {
        return m_online.isSelected();
    }

    public boolean hasProfile() {
        return m_profile.isSelected();
    }

    public String getProfileName() {
        return m_profileName.getText().trim();
    }

    public String getProfileConnection() {
        return (String) m_profileConnection.getSelectedItem();
    }
}
