/*
 * A labelled combo box that lists IDE connection names, filtered either to Oracle connections or
 * to connections typed ACCESS. The constructor picks the filter, fills the combo once and selects
 * the first entry if there is one; the list is not refreshed afterwards. getSelectedConName
 * returns the chosen name to the enclosing dialog.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.utils.Connections;

@SuppressWarnings("serial")
public class ConnectionPanel extends JPanel {
    private static final long serialVersionUID = 4165381162747429352L;
    private static final int INSET = 5;
    private JComboBox m_comboBox;
    
    public ConnectionPanel(String labelStr, boolean oracleOnly) {
        super();
        this.setLayout(new GridBagLayout());
        JLabel textAreaLabel= new JLabel();
        textAreaLabel.setText(labelStr);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(INSET,INSET,INSET,INSET);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 0;
        gbc.gridx = 0;
        this.add(textAreaLabel,gbc);
        // oracleOnly chooses the filter; both filters keep the order returned by getConnNames.
        String[] cons = null;
        if (oracleOnly)
            cons = getOracleCons();
        else
            cons = getNonOracleConNames();
        m_comboBox = new JComboBox(cons);
        // An empty list leaves nothing selected, which getSelectedConName reports as an empty
        // string.
        if (cons.length>0)
            m_comboBox.setSelectedIndex(0);
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5,5,5,5);
        gbc.weightx = 1.0;
        gbc.anchor =  GridBagConstraints.NORTHWEST;
        gbc.weighty =  1.0;
        gbc.fill =  GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        gbc.gridx = 1;
        this.add(m_comboBox,gbc);
    } 
    
    /**
     * Keeps the names for which the Connections registry reports an Oracle connection.
     */
    private String[] getOracleCons() {
        Connections cons = Connections.getInstance();
        ArrayList keeps = new ArrayList();
        String[] names = cons.getConnNames();
        for (int i=0;i<names.length;i++) {
            String name = names[i];
            if (cons.isOracle(name))
                keeps.add(name);
        }
        return (String[])keeps.toArray(new String[keeps.size()]);
    }
    
    private String[] getNonOracleConNames() {
        Connections cons = Connections.getInstance();
        ArrayList keeps = new ArrayList();
        String[] names = cons.getConnNames();
        for (int i=0;i<names.length;i++) {
            String name = names[i];
            Properties props = cons.getConnectionInfo(name);
            // A connection with no "RaptorConnectionType" property is skipped;
            // only exact "ACCESS" matches are kept.
            String ct = props.getProperty("RaptorConnectionType");
            if ("ACCESS".equals(ct))
                keeps.add(name);
        }
        return (String[])keeps.toArray(new String[keeps.size()]);
    }
    
    /**
     * Returns the empty string rather than null when nothing is selected, so callers always get a
     * string.
     */
    protected String getSelectedConName() {
        if (m_comboBox.getSelectedItem()!=null)
            return m_comboBox.getSelectedItem().toString();
        else
            return "";
    }
}
