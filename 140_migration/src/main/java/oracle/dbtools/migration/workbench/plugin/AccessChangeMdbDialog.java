/*
 * Builds a single-page dialog for running MSAccess post-migration. In it the user picks an Access
 * connection, an Oracle connection and a converted model, sets a local-tables option and enters a
 * DSN. The constructor stacks five rows in one GridBag column and wraps them in an IDE dialog that
 * has one extra button. That button's listener reads the current selections at click time and runs
 * MSAccessPostMigration synchronously on the Swing event thread. Nothing is shown until the caller
 * invokes setVisible(true).
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

@SuppressWarnings({"serial"})
public class AccessChangeMdbDialog {
  // Typed as JPanel but holds a ConnectionPanel built with oracleOnly true, so it lists Oracle
  // connections; getConnName relies on this when it casts.
  private JPanel m_oPanel;
  // Holds a ConnectionPanel built with oracleOnly false, so it lists only connections whose
  // RaptorConnectionType is ACCESS.
  private JPanel m_tpPanel;
  private JPanel m_convPanel;
  private JCheckBox m_removeLocalCheck;
  private JEWTDialog m_dlg;
  private JTextField dsnField;

  public AccessChangeMdbDialog() {
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    m_tpPanel = new ConnectionPanel(Message.getString("AccessChangeMdbDialog.0"), false);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridy = 0;
      gbc.gridx = 0;
      p.add(m_tpPanel, gbc);
    m_oPanel = new ConnectionPanel(Message.getString("AccessChangeMdbDialog.1"), true);
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridy = 1;
      gbc.gridx = 0;
      p.add(m_oPanel, gbc);
    m_convPanel = new ConvertedModelPanel();
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridy = 2;
      gbc.gridx = 0;
      p.add(m_convPanel, gbc);
    m_removeLocalCheck = new JCheckBox(Message.getString("AccessChangeMdbDialog.2"));
    // The initial state comes from the migration config, while the click handler passes whatever
    // the box shows when the button is pressed.
    m_removeLocalCheck.setSelected(
      MigrationAddin.getMigrationConfig().getBooleanProperty("RemoveLocalTables"));
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(5, 10, 5, 5);
    gbc.weighty = 1.0;
    gbc.weightx = 1.0;
    gbc.gridy = 3;
    gbc.gridx = 0;
    p.add(m_removeLocalCheck, gbc);
    JPanel dsnP = new JPanel();
    dsnP.setLayout(new GridBagLayout());
      JLabel textAreaLabel= new JLabel();
      textAreaLabel.setText(Message.getString("AccessChangeMdbDialog.3"));
      gbc = new GridBagConstraints();
      gbc.insets = new Insets(5,5,5,5);
      gbc.weightx = 0.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.gridy = 0;
      gbc.gridx = 0;
      dsnP.add(textAreaLabel,gbc);
      gbc = new GridBagConstraints();
      gbc.insets = new Insets(5,5,5,5);
      gbc.weightx = 1.0;
      gbc.anchor =  GridBagConstraints.NORTHWEST;
      gbc.weighty =  1.0;
      gbc.fill =  GridBagConstraints.HORIZONTAL;
      gbc.gridy = 0;
      gbc.gridx = 1;
      dsnField = new JTextField();
      dsnField.setText("");
      dsnP.add(dsnField,gbc);
      // These constraints place the whole DSN row in row 4 of the outer panel.
      gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridy = 4;
      gbc.gridx = 0;
    p.add(dsnP, gbc);
    m_dlg = OnePageWizardDialogFactory.createJEWTDialog(p, 
      null, MigrationAddinArb.getString("ACCESS_CHANGE_MDB_TITLE"), 
      6);
    // Replaces the title passed to the factory just above.
    m_dlg.setTitle(Message.getString("AccessChangeMdbDialog.5"));
    HelpSystem.getHelpSystem().registerTopic(p, "f1_changemdb_html");
    JButton okB = new JButton(Message.getString("AccessChangeMdbDialog.7"));
    m_dlg.addCustomButton(okB);
    // Each click reads the selections again, so changes made after opening are used; an empty
    // connection list yields an empty name rather than null.
    okB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String oConnName = getConnName(m_oPanel);
            String tpConnName = getConnName(m_tpPanel);
            MdConnection conn = ((ConvertedModelPanel)m_convPanel).getConvertedConnection();
            new MSAccessPostMigration(oConnName, tpConnName, m_removeLocalCheck.isSelected(), conn,
                                      dsnField.getText()).
              doPostMigration();
        }
    }
                         );
    // The dialog gets a fixed 400 by 220 size and cannot be resized.
    m_dlg.setSize(400, 220);
    m_dlg.setResizable(false);
    IdeUtil.centerWindow(Ide.getMainWindow(), m_dlg);
  }
    // Works only for panels created as ConnectionPanel; any other JPanel would throw
    // ClassCastException.
    private String getConnName(JPanel panel) {
        return ((ConnectionPanel)panel).getSelectedConName();
    }
    
  public void setVisible(boolean visible){
    m_dlg.setVisible(visible);
  }
}
