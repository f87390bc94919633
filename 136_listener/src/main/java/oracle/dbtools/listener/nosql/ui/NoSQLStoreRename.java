/*
 * Asks the user for a new alias for a NoSQL store node and, once the user confirms, renames the
 * store on disk, in the listener panel and in the import properties. The static entry point makes
 * a fresh instance, records the node's current alias and key, then runs a one-page dialog whose
 * action events come back to actionPerformed. That handler closes the dialog only when the entered
 * alias is non-blank and not reported as a duplicate. Otherwise it shows an error and leaves the
 * dialog open. A new dialog is built on each run and disposed in a finally block.
 */
package oracle.dbtools.listener.nosql.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.nosql.NoSQLUtils;
import oracle.dbtools.listener.ui.ListenerNodeInfo;
import oracle.dbtools.listener.ui.ListenerPanel;
import oracle.dbtools.listener.ui.ORDSNodeInfo;
import oracle.dbtools.listener.xml.ListenerImportAdmin;
import oracle.dbtools.raptor.connections.impexp.ImpExpResources;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class NoSQLStoreRename implements ActionListener {

  /**
   * A new instance per call keeps the alias, key, dialog and error state from carrying over
   * between renames.
   */
  public static boolean renameNoSQLStore(ListenerNodeInfo listenerNodeInfo) {
    return new NoSQLStoreRename().renameStore(listenerNodeInfo);
  }

  /**
   * Returns true only when the dialog succeeds and the disk rename succeeds.
   */
  private boolean renameStore(ListenerNodeInfo listenerNodeInfo) {
    _storeAlias = listenerNodeInfo.getName();
    _storeId = listenerNodeInfo.getKey();
    if (runDialog()) {
      String newStoreAlias = m_newStoreAlias.getText();
      // Requires the node to be an ORDSNodeInfo whose object is a NoSQLStorePanel, or the casts
      // throw ClassCastException.
      NoSQLStorePanel panel = (NoSQLStorePanel) ((ORDSNodeInfo) listenerNodeInfo).getObject();
      String storePath = panel.getStorePath();
      boolean ok = NoSQLUtils.renameStore(new File(storePath), newStoreAlias);
      // Panel and properties are updated only after the disk rename succeeds, so a failed rename
      // leaves them unchanged.
      if (ok) {
        ListenerPanel.getInstance().renameNoSQLStore(listenerNodeInfo.getKey(), newStoreAlias);
        // The old alias stored in _storeAlias is the key for the properties rename.
        ListenerImportAdmin.getInstance().renameNoSQLStoresProperties(_storeAlias, newStoreAlias);
        return true;
      }
    }
    return false;
  }

  private void initDialog() {
    JPanel panel = getRenamePanel();
    HelpSystem.getHelpSystem().registerTopic(panel, "f1_nosql_rename_store_html");
    _dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null, getRenameTitle(), 14);
    _dialog.addActionListener(this);
    // The same 350 by 200 size serves as minimum, preferred and current size.
    Dimension preferredSize = new Dimension(350, 200);
    _dialog.setMinimumSize(preferredSize);
    _dialog.setPreferredSize(preferredSize);
    _dialog.setSize(preferredSize);
    IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
  }

  private JPanel getRenamePanel() {
    // This field only shows the current alias; it cannot be edited or focused.
    JTextField originalStoreAlias = new JTextField();
    originalStoreAlias.setText(_storeAlias);
    originalStoreAlias.setEditable(false);
    originalStoreAlias.setFocusable(false);
    JLabel labelOriginalAlias = new JLabel();
    JLabel labelStoreAlias = new JLabel();
    ResourceUtils.resLabel(labelOriginalAlias, originalStoreAlias, labelWithColon(ListenerArb.getString("NOSQL_STORE_ALIAS")));
    ResourceUtils.resLabel(labelStoreAlias, m_newStoreAlias, getRenameStoreLabel());
    labelStoreAlias.setDisplayedMnemonic('R');

    JPanel panel = GBC.createPanel();
    int row = 0;
    row++;
    panel.add(labelOriginalAlias, GBC.gbc(0, row, 1, 1, GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));
    panel.add(
      originalStoreAlias,
      GBC.gbc(1, row, 1, 1, GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
    row++;
    panel.add(labelStoreAlias, GBC.gbc(0, row, 1, 1, GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));
    panel.add(
      m_newStoreAlias,
      GBC.gbc(1, row, 1, 1, GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
    row++;
    GBC.addVSpring(panel, row);
    return panel;
  }

  private String getRenameTitle() {
    StringBuilder sb = new StringBuilder();
    sb.append(getRenameLabel());
    sb.append(' ');
    sb.append(ListenerArb.getString("NOSQL_STORE_ALIAS"));
    return sb.toString();
  }

  private String getRenameStoreLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append(getRenameLabel());
    sb.append(' ');
    sb.append(ListenerArb.getString("NOSQL_STORE_ALIAS"));
    sb.append(ListenerArb.getString("COLON"));
    return sb.toString();
  }

  private String getRenameLabel() {
    return ImpExpResources.getString("LABEL_DUPLICATION_MODE_RENAME");
  }

  private String labelWithColon(String label) {
    StringBuilder sb = new StringBuilder();
    sb.append(label);
    sb.append(ListenerArb.getString("COLON"));
    return sb.toString();
  }

  private boolean validInfo() {
    _errMsg = null;
    String storeAlias = m_newStoreAlias.getText();
    // A whitespace-only entry such as three spaces trims to length 0 and gets the required-field
    // message.
    if (storeAlias == null || storeAlias.trim().length() <= 0) {
      _errMsg =
          ListenerArb.format("NOSQL_ERR_REQUIRED",
              ListenerArb.getString("NOSQL_STORE_ALIAS"),
              ListenerArb.getString("NOSQL_STORE_ALIAS"));
    } else if (ListenerPanel.getInstance().isDuplicateNoSQLStore(_storeId, storeAlias)) {
      _errMsg = ListenerArb.format("NOSQL_ERR_DUPLICATE_STORE", storeAlias);
    }
    if (_errMsg != null) {
      // Returning focus to the field lets the user correct the alias right away.
      m_newStoreAlias.requestFocus();
      return false;
    }
    return true;
  }

  private void showError() {
    StringBuilder sb = new StringBuilder();
    sb.append(getRenameLabel());
    sb.append(" ");
    sb.append(ListenerArb.getString("NOSQL_STORE_ALIAS"));
    MessageDialog.error(_dialog, _errMsg, sb.toString(), null);
  }

  public boolean runDialog() {
    boolean successfulOperation = false;
    try {
      initDialog();
      // Any exception while building or running the dialog is caught, so the method returns false
      // and no rename happens.
      successfulOperation = WizardLauncher.runDialog(_dialog) ? true : false;
    } catch (Exception e) {
      // a failing dialog is treated as cancelled
    } finally {
      // _dialog is still null if initDialog threw before creating it. Removing the listener and
      // clearing the field lets the next run start clean.
      if (_dialog != null) {
        _dialog.removeActionListener(this);
        _dialog.dispose();
        _dialog = null;
      }
    }
    return successfulOperation;
  }

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // Only a valid alias closes the dialog. An invalid one keeps it open with the message set by
    // validInfo.
    if (validInfo()) {
      _dialog.dispose();
    } else {
      showError();
    }
  }

  /**
   * Key of the store being renamed, passed to the duplicate check.
   */
  private int _storeId;
  private String _storeAlias;
  private JTextField m_newStoreAlias = new JTextField();
  private JEWTDialog _dialog;
  /**
   * Set by validInfo and read by showError; null when the last validation passed.
   */
  private String _errMsg;
}
