/*
 * A labelled combo box of converted-model connection nodes, taken from ConvertedDatabases when the
 * panel is built. Items are drawn with MdConnectionRenderer, and the first is preselected when any
 * exist. getConvertedConnection hands the chosen node's MdConnection to the enclosing dialog.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.ui.MdConnectionRenderer;

@SuppressWarnings("serial")
public class ConvertedModelPanel extends JPanel {
    private static final int INSET = 5;
    private JComboBox m_comboBox;
    
    public ConvertedModelPanel() {
        super();
        this.setLayout(new GridBagLayout());
        JLabel textAreaLabel= new JLabel();
        textAreaLabel.setText(Message.getString("ConvertedModelPanel.0"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(INSET,INSET,INSET,INSET);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 0;
        gbc.gridx = 0;
        this.add(textAreaLabel,gbc);
        m_comboBox = new JComboBox(ConvertedDatabases.getInstance().getMigrationConnectionNodes());
        if (ConvertedDatabases.getInstance().getMigrationConnectionNodes().length>0)
            m_comboBox.setSelectedIndex(0);
        // Only the display goes through the renderer; the items stay MigrationConnectionNode
        // objects, which getConvertedConnection depends on when it casts.
        m_comboBox.setRenderer(new MdConnectionRenderer());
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
     * Casts the selected item to MigrationConnectionNode and returns the metadata connection it
     * holds.
     */
    protected MdConnection getConvertedConnection() {
        return ((MigrationConnectionNode)m_comboBox.getSelectedItem()).getMdConnection();
    }
}
