/*
 * Dialog body for the target statistics refresh: one label and one connection combo for the
 * target, with an F1 help topic registered on the panel. TargetStatsAction reads the chosen name
 * through getTargetConnection after the dialog closes.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.ide.help.HelpSystem;

public class TargetStatsPanel extends JPanel implements ActionListener {
      
      private JComboBox targetConnComboBox = null;
    
      private static final long serialVersionUID = 1L;
      private DBConnectionComboBox targetConnectionComboBox;

      public TargetStatsPanel(boolean projectCanBeSaved) {
        super();
        final String topicID = "f1_installSQLTranslator_html";
        HelpSystem.getHelpSystem().registerTopic(this, topicID);
        
        // Zero rows lets the grid add rows as needed while keeping two columns; here the label and
        // combo make one row.
        this.setLayout(new GridLayout(0,2));
               
        final JLabel targetConnectionlabel = new JLabel();
        targetConnectionlabel.setText(MigrationAddinArb.getString("DMSP_TARGET_CONNECTION_LABEL"));
        add(targetConnectionlabel);

        targetConnectionComboBox = new DBConnectionComboBox();
        targetConnComboBox = targetConnectionComboBox.getJComboBox();
        targetConnComboBox.setEnabled(true);
        add(targetConnComboBox);
      }
      
      public String getTargetConnection(){
        // Returns the selected connection name, or null when nothing is selected.
        return (String)targetConnComboBox.getSelectedItem();
      }
      
      @Override
      public void actionPerformed(ActionEvent e) {
        
      }
}
