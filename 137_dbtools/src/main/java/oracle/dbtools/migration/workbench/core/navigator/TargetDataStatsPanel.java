/*
 * Dialog body for the data statistics refresh: a two-by-two grid with a label and a connection
 * combo for the source, then the same for the target. An F1 help topic is registered on the panel.
 * TargetDataAction reads the two chosen names through the getters after the dialog closes.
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

public class TargetDataStatsPanel extends JPanel implements ActionListener {
      
      /**
       * Swing combo views of the DBConnectionComboBox wrappers; the getters read the selections
       * from these.
       */
      private JComboBox targetConnComboBox = null;
      private JComboBox sourceConnComboBox = null;    
      private static final long serialVersionUID = 1L;
      private DBConnectionComboBox targetConnectionComboBox;
      private DBConnectionComboBox sourceConnectionComboBox;

      public TargetDataStatsPanel(boolean projectCanBeSaved) {
        super();
        final String topicID = "f1_installSQLTranslator_html";
        HelpSystem.getHelpSystem().registerTopic(this, topicID);
        
        // Two rows of two cells each, filled in add order: label then combo, with the source row
        // first.
        this.setLayout(new GridLayout(2,2));
        
        final JLabel sourceConnectionLabel = new JLabel();
        sourceConnectionLabel.setText(MigrationAddinArb.getString("DMSP_SOURCE_CONNECTION_LABEL"));
        add(sourceConnectionLabel);

        sourceConnectionComboBox = new DBConnectionComboBox();
        sourceConnComboBox = sourceConnectionComboBox.getJComboBox();
        sourceConnComboBox.setEnabled(true);
        add(sourceConnComboBox);
               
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
      
      public String getSourceConnection(){
        return (String)sourceConnComboBox.getSelectedItem();
      }
      
      @Override
      public void actionPerformed(ActionEvent e) {
        
      }
}
