/*
 * Shows a dialog for one database connection that offers either to remove or to install the
 * migration repository, plus an upgrade button. The constructor stores the connection name and
 * then calls initialize, which asks the migration config whether that name is a registered
 * repository. That answer picks the title, the message and the first button. Everything, including
 * the dialog, is built in initialize, and each button's listener reads the stored name only when
 * it is clicked. setVisible only works after construction, because it shows the dialog that
 * initialize created.
 */
package oracle.dbtools.migration.workbench.core.repository;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public final class RepositoryDialog {
        
    /**
     * Created in initialize; the remove and install listeners close it through this field.
     */
    private JEWTDialog dlg = null;
    private String m_dbName = null;
    private DBObject m_dbObject = null;
    
    private static final long serialVersionUID = -1190029218127406490L;
    
    /**
     * The name must be set before initialize runs, because initialize passes it to the config
     * lookup that chooses remove or install mode.
     */
    public RepositoryDialog(DBObject m_dbObject) {
        setDbName(m_dbObject.getObjectName());
        this.m_dbObject = m_dbObject;
        initialize();
    }
    
    private void initialize() {
        String title = "";
        String message = "";
        JButton button = null;
        JLabel label = null;
        // A registered name gets the remove path, and any other name gets the install path.
        if (MigrationAddin.getMigrationConfig().isRepository(getDbName())) {
            //repository has been installed and is associated with dbName 
            //show remove button
            title = oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("EXISTING_REPO_TITLE");
            message = oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("EXISTING_REPO_MESSAGE");
            button = new JButton(oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("REPO_REMOVE_LABEL"));

            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    
                        // Removes the repository (its tables and its config entry) and then closes
                        // the dialog, whether or not the removal succeeded.
                        RepositoryManager.removeRepository(getDbName());
                        dlg.closeDialog(true);
                    
                }
            });
        } else {
            title = oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("NEW_REPO_TITLE");
            message = oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("NEW_REPO_MESSAGE");
            //repository had not been installed 
            //show install button
            button = new JButton(oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("REPO_INSTALL_LABEL"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                
                	// The dialog closes before the privilege check, so it is already gone when the
                	// permission notice or the install progress appears.
                	dlg.closeDialog(true);
                    // Rebuilds a DBObject from the connection name so the privilege query runs on
                    // that connection.
                    URL url = DBURLFormatHelper.getURL("sqldev.nav", getDbName());
                    DBObject obj = new DBObject(url);

                    // Passes only if every one of the five required privilege keywords appears in
                    // the user's privileges.
                    if (RepositoryManager.gotUserPermission(obj)) {
                        RepositoryManager.findOrCreateRepositoryTables(obj.getConnectionName());
                    } else {
                        MessageDialog.information(Ide.getMainWindow(), oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("REPO_PERM_INFO"), null, null);
                    }
                        
                    
                }
            });
        }
        
        
        JPanel thePanel = new JPanel();
        
        label = new JLabel(message);
        thePanel.add(label);

        dlg = OnePageWizardDialogFactory.createJEWTDialog(thePanel, null, title, 6);

        Dimension sz = thePanel.getPreferredSize();

        // Pads the label's preferred size by 100 pixels each way. For example, a 300x40 label
        // gives a 400x140 dialog.
        int height = (int)sz.getHeight() + 100;
        int width = (int)sz.getWidth() + 100;

        dlg.setSize(width, height);
        dlg.setPreferredSize(width, height);

        IdeUtil.centerWindow(Ide.getMainWindow(), dlg);

        // The mode-specific button is added first, and the upgrade button always follows it.
        dlg.addCustomButton(button);

        // Added in both modes, so an upgrade can be requested whether or not the name is
        // registered.
        button = new JButton(Messages.getString("RepositoryDialog.2"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                	
                    URL url = DBURLFormatHelper.getURL("sqldev.nav", getDbName());
                    DBObject obj = new DBObject(url);
                    // A failure to get the connection throws DBException, which is shown as a
                    // notice and skips the upgrade.
                    Connection m_conn = Connections.getInstance().getConnection(getDbName());
                	int curentVersion = RepositoryManager.getCurentRepoVersion(m_conn);
                	
                    if (RepositoryManager.gotUserPermission(obj)) {
                        // The listener's class loader is passed on so upgradeRepository can find
                        // the upgrade scripts.
                        RepositoryManager.upgradeRepository(obj.getConnectionName(), curentVersion ,this.getClass().getClassLoader());
                    } else {
                        MessageDialog.information(Ide.getMainWindow(), oracle.dbtools.migration.workbench.core.MigrationAddinArb.getString("REPO_PERM_UPGRADE_INFO"), null, null);
                    }
                    
                } catch (DBException e) {
                	MessageDialog.information(Ide.getMainWindow(), Messages.getString("RepositoryDialog.3"), null, null);
                }
            }
        });

        dlg.addCustomButton(button);

        return;
    }
    
    protected JEWTDialog getDialog() {
        return dlg;
    }
    
    private String getDbName() {
        return m_dbName;
    }
    
    private void setDbName(String dbName) {
        this.m_dbName = dbName;
    }
    
    /**
     * Delegates to the dialog built during construction.
     */
    public void setVisible(boolean visible) {
        getDialog().setVisible(visible);
    }
    
}
