/*
 * Base class for the OSCH utility menu actions. launch seeds a HadoopProperties from the current
 * DBObject, asks the subclass for its panel through getUI, and shows that panel in a one-page JEWT
 * dialog that hides and disposes itself on any dialog action. The panel returned by getUI must be
 * an OSCHUtilityPanel, because launch casts it and hands it the dialog. A nested static holder
 * keeps at most one connection locked at a time, shared by every action subclass.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.controls.Menubar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.util.IdeUtil;

public abstract class OSCHUActions extends AbstractMenuAction {

	static final String KEY_FILENAME = "FILENAME";
	static final String KEY_CONN = "CONNECTION";
	static final String KEY_CNAME = "CONNECTION_NAME";
	static final String KEY_TARGETFORMAT = "TARGETFORMAT";
	static final String KEY_DATA_LIST = "DATA_LIST";
	static final String KEY_ACTION_OBJECT_LIST = "ACTION_OBJECT_LIST";
	static final String KEY_WIZARD_TYPE = "WIZARD_TYPE";
	public static final String OSCHU_NAME = "raptor.oschuaction";
	public static final int OSCHU_ACTION = Ide.findOrCreateCmdID(OSCHU_NAME);
	private JEWTDialog _dlg;
	private DBObject _dbo;
	HadoopProperties _hProps;

	public static void initMenu() {
		// add the action to the Tools menu
		IdeAction action = IdeAction.get(OSCHU_ACTION);
		Menubar mbar = Ide.getMenubar();
		mbar.add(mbar.createMenuItem(action, 1f), MenuManager.getJMenu("Tools"));
	}

	/**
	 * getDBObject must return a non-null object, since its connection and object names are read
	 * directly. The connection name is stored under both the import key and the Hadoop destination
	 * key, and IS_EXISTING_TABLE is true exactly when the object has a name.
	 */
	public void launch() {
		_dbo = getDBObject();
		_hProps = new HadoopProperties();
		_hProps.put(ImportKeys.OBJECTACTION, getObjectAction());
		_hProps.put(ImportKeys.DBOBJECT, _dbo);
		_hProps.put(ImportKeys.CONNECTION_NAME, _dbo.getConnectionName());
		_hProps.put(HadoopKeys.DEST_CONN_NAME, _dbo.getConnectionName());
		_hProps.put(ImportKeys.IS_CONFIGFILE, false);
		_hProps.put(ImportKeys.TABLE_NAME, _dbo.getObjectName());
		_hProps.put(ImportKeys.IS_EXISTING_TABLE, _dbo.getObjectName() != null);
		ExtractDataFormat edf = new ExtractDataFormat(
				ExtractDataFormat.EXPORT_WIZARD, ExtractDataFormat.DELIMITED);
		_hProps.put(HadoopKeys.EXTRACT_DATA_FORMAT, edf);
		String title = HadoopWizArb.getString("OSCHU_UTILITY_ACTIONS");
		OSCHUtilityPanel panel = (OSCHUtilityPanel)getUI(_hProps);
		panel.setBackground(UIManager.getColor("EWTDialog.background"));
		_dlg = OnePageWizardDialogFactory.createJEWTDialog(
				panel, null, title,
				20);
		panel.setDialog(_dlg);
		_dlg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent aevent) {
				_dlg.setVisible(false);
				_dlg.dispose();
			}
		});
		// The minimum size pads the panel's preferred size by 300 wide and 200 high; for example,
		// a 400x300 panel gives a 700x500 minimum.
		Dimension dim = panel.getPreferredSize();
		int height = (int)dim.getHeight() + 200;
		int width = (int)dim.getWidth() + 300;
		_dlg.setMinimumSize(width, height);
		IdeUtil.centerWindow(Ide.getMainWindow(), _dlg);	
		_dlg.setVisible(true);


	}
	
	protected abstract JComponent getUI(HadoopProperties hProps);
	
	protected JEWTDialog getDialog(){
		return _dlg;
	}

	static boolean acquireLock(String nodeId) {
		return LockedConnection.acquireLock(nodeId);
	}

	static void freeLock() {
		LockedConnection.freeLock();
	}

	/**
	 * Its state is static and both methods synchronize on the class, so locking and releasing from
	 * any caller work on one shared connection name and flag.
	 */
	private static class LockedConnection {
		private static String _connName;
		private static boolean _locked = false;

		/**
		 * Any lock already held is released first, so asking for a new node always drops the
		 * previous one, even when the new lock fails; on failure nothing is held and false is
		 * returned.
		 */
		static synchronized boolean acquireLock(String nodeId) {
			int retries = 0;

			// if we currently hold a lock, release it
			freeLock();
			_locked = Connections.getInstance().lock(nodeId, true);
			if (_locked)
				_connName = nodeId;

			return _locked;
		}

		/**
		 * Unlocks only when a name is recorded and the flag is set, so repeated calls do nothing.
		 */
		static synchronized void freeLock() {
			if (_connName != null && _locked) {
				Connections.getInstance().unlock(_connName);
				_locked = false;
				_connName = null;
			}
		}
	}
}
