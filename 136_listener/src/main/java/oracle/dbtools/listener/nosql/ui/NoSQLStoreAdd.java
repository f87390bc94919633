/*
 * Runs a one-page dialog for entering a new NoSQL store and, after the user confirms, creates a
 * directory for it and registers the store with the listener panel. addNoSQLStore is the only
 * entry point: it builds a new instance, and runDialog builds the dialog with this object as its
 * action listener, runs it, then detaches and disposes it. After a successful run, addStore reads
 * the entered values from the store panel, creates the directory "nosql/<alias>" under the given
 * parent, marks the config as ADD with that path, and hands it to ListenerPanel.
 */
package oracle.dbtools.listener.nosql.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.NoSQLStoreConfig;
import oracle.dbtools.listener.nosql.NoSQLConstants;
import oracle.dbtools.listener.ui.ListenerPanel;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class NoSQLStoreAdd implements ActionListener {
    private JEWTDialog          _dialog;
	/**
	 * Supplies the dialog content and, once the dialog closes, the values that addStore reads.
	 */
	private NoSQLStorePanel     _storePanel = new NoSQLStorePanel(false);
	/**
	 * Both showError overloads display the text of this field.
	 */
	private String              _errMsg;

	public static boolean addNoSQLStore(String parentPath) {
	    NoSQLStoreAdd addStore = new NoSQLStoreAdd();
	    return addStore.addStore(parentPath);
	}

	private NoSQLStoreAdd() {
	}
	
	private boolean addStore(String parentPath) {
	    // Nothing is created or registered unless the dialog run returns true.
	    if (runDialog()) {
	        NoSQLStoreConfig store = getNoSQLStore();
            // With parent "/x", alias "s1" and '/' as separator, the path is "/x/nosql/s1".
            String storePath = parentPath + File.separator + "nosql" + File.separator + store.getStoreAlias();
            File storeFile = new File(storePath);
            try {
                // mkdirs returns false when the directory already exists or cannot be made, so an
                // existing alias directory is reported as an error and no store is registered.
                if (storeFile.mkdirs()) {
                    store.setStoreMode(NoSQLConstants.StoreMode.ADD);
                    store.setStorePath(storeFile.getPath());
                    ListenerPanel.getInstance().newNoSQLStore(store);
                    return true;
                }
                _errMsg = ListenerArb.format("NOSQL_ERR_CREATE_STORE_ERROR", storeFile.getPath());
                Logger.warn(getClass(), _errMsg);
                showError(_errMsg);
                return false;
            } catch (Exception e) {
                _errMsg = e.getLocalizedMessage();
                Logger.warn(getClass(), _errMsg);
                showError(_errMsg);
                return false;
            }
	        
	    }
	    return false;
	}

	private void initDialog() {
		JPanel content = getNoSQLStorePanel();
		HelpSystem.getHelpSystem().registerTopic(content, "f1_nosql_add_store_html");

		_dialog = OnePageWizardDialogFactory.createJEWTDialog(content, null, ListenerArb.getString("NOSQL_ADD"),
		                                                            14);
		_dialog.addActionListener(this);
		// The same 450 by 450 size is set as minimum, preferred and current size.
		Dimension dim = new Dimension(450, 450);
		_dialog.setMinimumSize(dim);
		_dialog.setPreferredSize(dim);
		_dialog.setSize(dim);
		IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
	}

	private JPanel getNoSQLStorePanel() {
		return _storePanel.getNoSQLStoreConfigPanel();
	}

	private boolean validInfo() {
		return _storePanel.validateInfo();
	}
	
    private void showError() {
        showError(_errMsg);
    }

    private void showError(String errors) {
        MessageDialog.error(_dialog, _errMsg, ListenerArb.format("ERROR_TITLE", ListenerArb.getString("NOSQL_STORE_CONFIG")), null);
    }

	public NoSQLStoreConfig getNoSQLStore() {
		return _storePanel.getValues();
    }

	/**
	 * A new dialog is built on every call; any exception during setup or the run yields false, and
	 * the finally block detaches this listener, disposes the dialog and clears _dialog either way.
	 */
	public boolean runDialog() {
	    boolean dialogRun = false;
		try {
			initDialog();
			return WizardLauncher.runDialog(_dialog);

		} catch (Exception e) {
		    return dialogRun;
		}
		finally {
	        if (_dialog != null) {
	            _dialog.removeActionListener(this);
	            _dialog.dispose();
	            _dialog = null;
	        }
		}
    }

	public void actionPerformed(ActionEvent e) {
	    // The dialog only closes when the panel validates. Otherwise it stays open, the panel having
	    // shown its errors; _errMsg is set only once the dialog has closed.
	    if (validInfo()) {
	        _dialog.dispose();
	    } else if (_errMsg != null) {
	        showError();
	    }
	}
}
