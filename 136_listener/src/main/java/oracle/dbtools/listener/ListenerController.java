/*
 * Connects the listener administration window's commands to the work behind them, as a single
 * shared instance reached through getInstance. The IDE calls handleEvent to run a command and
 * update to enable or disable it. Most command methods confirm, show a dialog, and then load
 * settings into ListenerPanel or read them back from it. Every command method reads and replaces
 * the static fields: _model holds the current settings and _loaded marks that settings exist. Most
 * enabling rules come down to two things: whether the ListenerConnection is open and whether
 * _loaded is set. A tree mouse listener records which node was right-clicked for the context menu,
 * and a connection listener disconnects the panel when its connection is closed elsewhere.
 */
package oracle.dbtools.listener;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.ui.ListenerNewAdminDialog;
import oracle.dbtools.listener.ui.ListenerNewDBSettingsDialog;
import oracle.dbtools.listener.ui.ListenerNodeInfo;
import oracle.dbtools.listener.ui.ListenerPanel;
import oracle.dbtools.listener.ui.ListenerValidateDialog;
import oracle.dbtools.listener.utils.ListenerConnection;
import oracle.dbtools.listener.utils.ListenerValidator;
import oracle.dbtools.listener.xml.ListenerExportAdmin;
import oracle.dbtools.listener.xml.ListenerImportAdmin;
import oracle.dbtools.raptor.cloud.connection.CConnectionEvent;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CConnectionsListener;
import oracle.dbtools.raptor.cloud.connection.listener.ListenerConnectionType;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Context;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.WaitCursor;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Description: Listener Controller implements menu listeners and action
 * processing.
 */

public class ListenerController implements Controller, ActionListener, CConnectionsListener {

    // Administration zip filter
    public static final WildcardURLFilter ZIP_FILTER = new WildcardURLFilter(
            ListenerArb.getString("ZIP_FILTER_MASK"), //$NON-NLS-1$
            URLFileSystem.isLocalFileSystemCaseSensitive(), ListenerArb.getString("ZIP_FILTER_NAME")); //$NON-NLS-1$
    
    // Administration zip filename
    public static final String UPLOAD_FILENAME = "confs.zip"; //$NON-NLS-1$

    

    // Action Variables
    public static int CONNECT_ACTION = Ide.findOrCreateCmdID("listener_connect"); //$NON-NLS-1$
    /**
     * The command IDs are resolved from their string keys when the class loads; handleEvent and
     * update identify an action only by comparing its command ID against these static values.
     */
    public static int DISCONNECT_ACTION = Ide.findOrCreateCmdID("listener_disconnect"); //$NON-NLS-1$
    public static int OPEN_FILE_ACTION = Ide.findOrCreateCmdID("listener_fileopen"); //$NON-NLS-1$
    public static int SAVE_FILE_ACTION = Ide.findOrCreateCmdID("listener_filesave"); //$NON-NLS-1$
    public static int NEW_ADMIN_ACTION = Ide.findOrCreateCmdID("listener_newadmin"); //$NON-NLS-1$

    /**
     * The commands from here down mostly depend on a live connection or on settings having been
     * loaded, as initActions and update decide.
     */
    public static int RETRIEVE_SETTINGS_ACTION = Ide.findOrCreateCmdID("listener_retrieve"); //$NON-NLS-1$
    public static int UPLOAD_SETTINGS_ACTION = Ide.findOrCreateCmdID("listener_upload"); //$NON-NLS-1$
    public static int TEST_SETTINGS_ACTION = Ide.findOrCreateCmdID("listener_test"); //$NON-NLS-1$
    public static int NEW_DB_SETTINGS_ACTION = Ide.findOrCreateCmdID("listener_newdbsettings"); //$NON-NLS-1$
    public static int DEL_DB_SETTINGS_ACTION = Ide.findOrCreateCmdID("listener_deldbsettings"); //$NON-NLS-1$
    public static int LAUNCH_URL_ACTION = Ide.findOrCreateCmdID("listener_launchurl"); //$NON-NLS-1$
    public static int REPORT_REFRESH_ACTION = Ide.findOrCreateCmdID("listener_reportrefresh"); //$NON-NLS-1$

    
    /**
     * Singleton instance, created lazily by getInstance and never reset.
     */
    private static ListenerController _instance;
    /**
     * Starts true so that the first init call runs initActions; after that, init does nothing for
     * the rest of the class's lifetime.
     */
    private static boolean _init = true;
    /**
     * Set once settings exist from a new administration, an opened file or a server retrieve, and
     * gates save, test and upload; only a failed retrieve clears it again.
     */
    private static boolean _loaded = false;
    /**
     * Passed to every export; true when the model came from a file or from the server, and false
     * for a freshly created administration.
     */
    private static boolean _preserveSettings = false;
    /**
     * The reporting flag of the model last retrieved or uploaded; refreshReports passes it back to
     * retrieveReports so that refreshes match what the server was told.
     */
    private static boolean _serverReporting = false;
    /**
     * The settings shared by every command; several methods replace it with the panel's current
     * values before saving, uploading or testing.
     */
    private static ListenerModel _model = null;
    /**
     * Node under the most recent tree popup, written by CustomTreeMouseListener.showPopup and read
     * by removeDBSettingsDialog.
     */
    private static ListenerNodeInfo _lastSelectedNode;
    /**
     * Last file chosen in the open or save dialogs, so that each chooser starts where the previous
     * one ended.
     */
    private static File _lastUrl;

    /**
     * Private so that getInstance is the only way to create the controller; the constructor runs
     * the one-time action setup.
     */
    private ListenerController() {
        super();
        init();
    }

    /* Listener Controller instance */
    public static synchronized ListenerController getInstance() {
        // Created on first use under the class lock, so concurrent first callers share one
        // instance.
        if (_instance == null)
            _instance = new ListenerController();
        return _instance;
    }

    /* Listener Controller initializer */
    public void init() {
        // The static flag makes this idempotent: later calls, including direct public calls, leave
        // action state to update and updateListenerToolbarActions.
        if (_init) {
            _init = false;
            _loaded = false;
           _preserveSettings = false;
            initActions();
        }
    }

    /* Initialize menu actions */
    private void initActions() {
        
        //Open File and all db settings work offline, no checks are necessary
        IdeAction.get(OPEN_FILE_ACTION).setEnabled(true);
        IdeAction.get(NEW_ADMIN_ACTION).setEnabled(true);
        IdeAction.get(NEW_DB_SETTINGS_ACTION).setEnabled(true);
        IdeAction.get(DEL_DB_SETTINGS_ACTION).setEnabled(true);

        //If connected enable disconnect, else enable connect.
        boolean connectionOpen = ListenerConnection.getInstance().isConnectionOpen();
        // Connect and disconnect are kept mutually exclusive, matching the connection's state at
        // startup.
        IdeAction.get(CONNECT_ACTION).setEnabled(!connectionOpen);
        IdeAction.get(DISCONNECT_ACTION).setEnabled(connectionOpen);   
                
        IdeAction.get(RETRIEVE_SETTINGS_ACTION).setEnabled(connectionOpen);
        // Upload needs both a live connection and loaded settings, because uploadSettingsDialog
        // exports _model.
        IdeAction.get(UPLOAD_SETTINGS_ACTION).setEnabled(connectionOpen && _loaded);
        // Launching a browser also needs java.awt.Desktop support; the URI is asked for only when
        // the action is enabled, which implies an open connection.
        IdeAction.get(LAUNCH_URL_ACTION).setEnabled(connectionOpen && Desktop.isDesktopSupported());
        if(IdeAction.get(LAUNCH_URL_ACTION).isEnabled()){
            IdeAction.get(LAUNCH_URL_ACTION).setName(ListenerArb.format("LAUNCH_URL_PATH", ListenerConnection.getInstance().getURI().toString()));
        } else {
            IdeAction.get(LAUNCH_URL_ACTION).setName(ListenerArb.getString("LAUNCH_URL_LABEL"));
        }
        
        // Save and test work on local settings, so they depend only on _loaded and not on the
        // connection.
        IdeAction.get(SAVE_FILE_ACTION).setEnabled(_loaded);
        IdeAction.get(TEST_SETTINGS_ACTION).setEnabled(_loaded);
        IdeAction.get(REPORT_REFRESH_ACTION).setEnabled(true);
    }

    /**
     * Returns the configured EXPORTDIR with a trailing separator, or the user's home directory
     * without one; for example "/data/exp" becomes "/data/exp/", while an empty or null setting
     * falls back to user.home.
     */
    private String getDirectory(){
        String xmldir  = DBConfig.getInstance().getString("EXPORTDIR");
        if (xmldir == null || xmldir.isEmpty()){
            xmldir = System.getProperty("user.home");	    	//$NON-NLS-1$
        } else {
            xmldir = xmldir + File.separator;
        }
        return xmldir;
    }
    
    /* Create the toolbar */
    public Toolbar createToolbar(Toolbar toolbar) {
        // Connect, disconnect, DB settings and report refresh are not placed on the toolbar; the
        // tree context menu built in menuWillShow offers them.
        toolbar.add(IdeAction.get(NEW_ADMIN_ACTION));
        toolbar.addSeparator();
        toolbar.add(IdeAction.get(OPEN_FILE_ACTION));
        toolbar.add(IdeAction.get(SAVE_FILE_ACTION));
        toolbar.addSeparator();
        toolbar.add(IdeAction.get(RETRIEVE_SETTINGS_ACTION));
        toolbar.add(IdeAction.get(UPLOAD_SETTINGS_ACTION));
        toolbar.addSeparator();
        toolbar.add(IdeAction.get(TEST_SETTINGS_ACTION));
        toolbar.addSeparator();       
        toolbar.add(IdeAction.get(LAUNCH_URL_ACTION));           
        return toolbar;
    }

    /* Add Tree Mouse Listener */
    public void attachTreeToMouseListener(JTree navigator) {
        // Each call adds a new CustomTreeMouseListener, which records the right-clicked node and
        // shows the type-specific context menu.
        navigator.addMouseListener(new CustomTreeMouseListener());
    }

    
    /* Connect to listener action */
    public void listenerConnect() {
        // This instance registers for connection events only after a successful connect, so that
        // connectionClosed can tear the panel down; listenerDisconnect unregisters it.
        if (ListenerConnection.getInstance().connectToListener()) {
            CConnections.getInstance(ListenerConnectionType.getInstance()).addListener(this);
            ListenerPanel.getInstance().setConnectionName(ListenerConnection.getInstance().getConnectionName());
            boolean retrieve = true;
            
            // If file already open, confirm retrieve over file open
            if (_model != null && _loaded) {
            	StringBuffer buffer= new StringBuffer();
            	buffer.append(ListenerArb.getString("ADMIN_SETTINGS_CONNECT_RETRIEVE"))
            			.append(System.getProperty("line.separator"))
            			.append(ListenerArb.getString("ADMIN_SETTINGS_CONTINUE"));
            	retrieve = MessageDialog.confirm(null, buffer, ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null);
            }
            if (retrieve){
                retrieveSettings();
            }
        }
        // Runs whether or not the connect succeeded, so the toolbar always reflects the real
        // connection state.
        updateListenerToolbarActions();    
    }

    /* Disconnect from Listener action */
    public void listenerDisconnect() {
    	// _model and _loaded are left as they are, so loaded settings stay editable and savable
    	// after disconnecting; only server-bound actions turn off.
    	ListenerPanel.getInstance().setConnectionName(ListenerArb.getString("NOT_CONNECTED"));
        ListenerConnection.getInstance().disconnectFromListener();
        View.updateToolbarActions(ListenerPanel.getInstance().getToolbar());
        CConnections.getInstance(ListenerConnectionType.getInstance()).removeListener(this);
    }

    /* Open File Dialog **/
    public void openFileDialog() {
                
        //If file already open, confirm open file
        if (_model != null && _loaded) {
            // Opening a file replaces the loaded settings, so the user confirms first; declining
            // returns before any chooser is shown.
            StringBuffer buffer= new StringBuffer();
            buffer.append(ListenerArb.getString("ADMIN_SETTINGS_OPEN"))
                    .append(System.getProperty("line.separator"))
                    .append(ListenerArb.getString("ADMIN_SETTINGS_CONTINUE"));
            if (!MessageDialog.confirm(null, buffer, ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null)){
                return;
            }
        }
    	
        // The first open starts in IMPORTDIR, or in the home directory when that is unset; later
        // opens start from the last file opened or saved.
        if (_lastUrl == null){
            String importdir  = DBConfig.getInstance().getString("IMPORTDIR");
            if (importdir == null || importdir.equals("")){		//$NON-NLS-1$
                importdir = System.getProperty("user.home");	    	//$NON-NLS-1$
            } else {
                importdir = importdir + File.separator;
            }
        _lastUrl = new File(importdir);
        }


        URLFileChooser xmlFileChooser = new URLFileChooser((_lastUrl));
        xmlFileChooser.setPathContext("IMPORTDIR"); //$NON-NLS-1$    	
        xmlFileChooser.clearChooseableURLFilters();
        xmlFileChooser.setURLFilter(ZIP_FILTER);
        xmlFileChooser.setSelectionScope(JFileChooser.FILES_AND_DIRECTORIES);
        xmlFileChooser.setSelectionMode(0);
        xmlFileChooser.setShowJarsAsDirs(false);
        int result = xmlFileChooser.showOpenDialog(Ide.getMainWindow(), ListenerArb.getString("OPEN_ADMINISTRATION"));
        if (result == JFileChooser.APPROVE_OPTION) {
            String fileName = xmlFileChooser.getSelectedFile().toString();
            // Only the name after the last separator is checked for a dot; for example
            // "/home/u/site" becomes "/home/u/site.zip", while "/home/u/site.conf" is kept, and
            // dots in folder names are ignored.
            if (fileName.substring(fileName.lastIndexOf(File.separator)).lastIndexOf(".") > -1) {	//$NON-NLS-1$
                _lastUrl = xmlFileChooser.getSelectedFile();
            } else {
                _lastUrl = new File(xmlFileChooser.getSelectedFile().toString() + ".zip");	//$NON-NLS-1$
            }
            ListenerImportAdmin importXml = ListenerImportAdmin.getInstance();
            boolean statusOk = false;
            // The admin-role flag tells the importer what the current connection may see; any
            // exception is shown to the user and leaves statusOk false, so the loaded model is not
            // replaced.
            try {statusOk = importXml.importAdministration(_lastUrl, ListenerConnection.getInstance().isAdminRole());}
            catch(Exception e) {
            	MessageDialog.error(null, e.getLocalizedMessage(), ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null);
            }
            if (statusOk) {
            	_model = importXml.getModel();
                // Admin users get the full administration tree; others see only the reports from
                // the imported model.
                if(ListenerConnection.getInstance().isAdminRole()){
                    ListenerPanel.getInstance().loadAdministration(_model, ListenerConnection.getInstance().isAdminRole());
                } else {
                    ListenerPanel.getInstance().loadReports(_model);
                }
            	_loaded = true;
            	// Settings read from a file count as existing settings, so later exports preserve
            	// them.
            	_preserveSettings = true;
                View.updateToolbarActions(ListenerPanel.getInstance().getToolbar());
                // Raised after the load so that the user sees the imported settings along with the
                // warning about plain-text passwords.
                if(importXml.isPasswordClearText()){
                    MessageDialog.critical(null, ListenerArb.getString("PASSWORD_CLEAR_TXT"), ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null);
                }
            }
        }
    }	

    /* Administration Save Dialog **/
    public void saveAdministrationDialog() {
    	
    	//Validate input and display error dialog if fails
    	if(!ListenerPanel.getInstance().isLastPanelValidInput()){
			return;
    	}
    	
        // Falls back to the export directory only when nothing was opened or saved earlier in this
        // session.
        if (_lastUrl == null){
            _lastUrl = new File(getDirectory());
        }

        URLFileChooser xmlFileChooser = new URLFileChooser(_lastUrl); 
        xmlFileChooser.clearChooseableURLFilters();
        xmlFileChooser.setURLFilter(ZIP_FILTER);
        xmlFileChooser.setSelectionScope(JFileChooser.FILES_AND_DIRECTORIES);
        xmlFileChooser.setSelectionMode(0);
        xmlFileChooser.setShowJarsAsDirs(false);
        
        
        int result = xmlFileChooser.showSaveDialog(Ide.getMainWindow(), ListenerArb.getString("SAVE_ADMINISTRATION"));
        if (result == JFileChooser.APPROVE_OPTION) {
            String fileName = xmlFileChooser.getSelectedFile().toString();
            // Same extension rule as openFileDialog: a name with no dot after its last separator
            // gets ".zip" appended.
            if (fileName.substring(fileName.lastIndexOf(File.separator)).lastIndexOf(".") > -1) {	//$NON-NLS-1$
            	_lastUrl = xmlFileChooser.getSelectedFile();
            } else {
            	_lastUrl = new File(xmlFileChooser.getSelectedFile().toString() + ".zip");	//$NON-NLS-1$
            }
           // The panel's current values replace _model before export, so unsaved edits are written
           // to the file.
           _model = ListenerPanel.getInstance().getAllSettingsValues();
            ListenerExportAdmin exportXML = new ListenerExportAdmin(_model);
            exportXML.exportAdministration(_lastUrl, null, _preserveSettings);
        }
    }
    
    /* New Administration Dialog */
    public void newAdministrationDialog() {
        
        //If settings already loaded, confirm new administration
        if (_model != null && _loaded) {
            // A new administration discards the loaded settings, so it needs confirmation like
            // open and retrieve.
            StringBuffer buffer= new StringBuffer();
            buffer.append(ListenerArb.getString("ADMIN_SETTINGS_NEW"))
                    .append(System.getProperty("line.separator"))
                    .append(ListenerArb.getString("ADMIN_SETTINGS_CONTINUE"));
            if (!MessageDialog.confirm(null, buffer, ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null)){
                return;
            }
        }	
    		
    	ListenerNewAdminDialog dialog = new ListenerNewAdminDialog(ListenerArb.getString("CREATE_ADMIN_SETTING"));
        
        // Only an accepted dialog creates a model; cancelling keeps the previous model and flags
        // unchanged.
        if(dialog.runDialog()) {
            _model = new ListenerModel();
            dialog.assignValues(_model);
            ListenerPanel.getInstance().newAdministration(_model);
            _loaded = true;
            // A brand-new administration has no prior settings to preserve on export.
            _preserveSettings = false;
            View.updateToolbarActions(ListenerPanel.getInstance().getToolbar());
            
        }
    }
    
    /* Retrieve Settings Dialog */
    public void retrieveSettingsDialog() {
    
    	// Does nothing when there is no open connection; the action is normally disabled in that
    	// state anyway.
    	if (ListenerConnection.getInstance().isConnectionOpen()) {
    		boolean continueRetrieve = true;
    		
            // If file already open, confirm retrieve over file open
            if (_model != null && _loaded) {
            	StringBuffer buffer= new StringBuffer();
            	buffer.append(ListenerArb.getString("ADMIN_SETTINGS_RETRIEVE"))
            			.append(System.getProperty("line.separator"))
            			.append(ListenerArb.getString("ADMIN_SETTINGS_CONTINUE"));
            	continueRetrieve = MessageDialog.confirm(null, buffer, ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null);
           }
            if (continueRetrieve){
    			// retrieveSettings takes its model from the ListenerImportAdmin singleton, so that
    			// importer's plain-text-password flag describes the settings just fetched.
    			retrieveSettings();
                if (ListenerImportAdmin.getInstance().isPasswordClearText()) {
                    MessageDialog.critical(null, ListenerArb.getString("PASSWORD_CLEAR_TXT"), ListenerArb.getString("ADMIN_SETTINGS_TITLE"), null);
                }
            }   		
    	}
    }
    
    /* Retrieve Settings */
    private void retrieveSettings() {
    	// On success the connection has filled the ListenerImportAdmin singleton, and this method
    	// takes the model from there. The reporting flag is stored before the reports are fetched
    	// and the panel is loaded. On failure only _loaded is cleared; _model keeps its old value.
    	if(ListenerConnection.getInstance().retrieveSettings()) {    
    		_model = ListenerImportAdmin.getInstance().getModel();
            _serverReporting = _model.getReportSettings().isReporting();
            ListenerConnection.getInstance().retrieveReports(_serverReporting);
    		ListenerPanel.getInstance().loadAdministration(_model,ListenerConnection.getInstance().isAdminRole());
    		_loaded = true;
    		_preserveSettings = true;
            View.updateToolbarActions(ListenerPanel.getInstance().getToolbar());
    	} else {
    		_loaded = false;
    	}
    }
    
    /* Upload Administration Settings Dialog */
    public void uploadSettingsDialog() {
    	//Validate input and display error dialog if fails
    	if(!ListenerPanel.getInstance().isLastPanelValidInput()){
            // The existing comment's error dialog is shown inside isLastPanelValidInput; this
            // method just stops.
            return;
    	}
        //Validate upload
        if (_model != null && ListenerConnection.getInstance().isConnectionOpen()) {
            if (!MessageDialog.confirm(null, ListenerArb.getString("ADMIN_SETTINGS_UPLOAD"), ListenerArb.getString("ADMIN_UPLOAD_TITLE"), null)){
                return;
            }

            boolean statusOk = false;
            _model = ListenerPanel.getInstance().getAllSettingsValues();

            // DB settings are validated before any temporary file is created, so invalid input
            // leaves nothing on disk.
            if (new ListenerValidator(_model).isValidDBSettings()) {
                URL temporaryFile = null;
                // get the directory from EXTENSION directory declared in the
                // listener module
                URL systemDir = ExtensionRegistry.getExtensionRegistry().getSystemDirectory(
                        "oracle.sqldeveloper.listener");

                // creates a temporary zip file in the system directory
                try {
                    // The zip is written to the extension's system directory; if it cannot be
                    // created, the error is shown and the upload stops.
                    temporaryFile = URLFileSystem.createTempFile("upload", ".zip", //$NON-NLS-1$
                            systemDir);
                } catch (Exception e) {
                    MessageDialog.error(null, e.getLocalizedMessage(), ListenerArb.getString("ADMIN_UPLOAD_TITLE"), null);
                    return;
                }
                try {
                    // Export, upload and report refresh run in sequence, each only if the one
                    // before succeeded. The panel is refreshed with the uploaded _model itself,
                    // not one re-read from the importer.
                    if (new ListenerExportAdmin(_model).exportAdministration(temporaryFile.getPath(), null, _preserveSettings)) {       
                    	statusOk = ListenerConnection.getInstance().uploadSettings(temporaryFile);
                    	if (statusOk) {
                    		_serverReporting = _model.getReportSettings().isReporting(); 
                    		// Refresh reports from the server after the upload
                    		if (ListenerConnection.getInstance().retrieveReports(_serverReporting)) {
                        		ListenerPanel.getInstance().refreshReports(_model, _serverReporting);
                    		}
                    	}
                    } 
                } catch (Exception e) {
                    // Failures here are only logged; statusOk keeps its last value. For example,
                    // if the upload succeeded and retrieveReports then threw, the success message
                    // is still shown.
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
                }
                finally{
                    // The temporary zip is removed whatever the outcome, including when the export
                    // itself failed.
                    if (URLFileSystem.exists(temporaryFile)){
                        URLFileSystem.delete(temporaryFile);
                    }
                }
                if (statusOk) {
                    MessageDialog.information(null, ListenerArb.getString("UPLOAD_SUCCESSFUL"), ListenerArb.getString("ADMIN_UPLOAD_TITLE"), null);
                } else {
                    MessageDialog.critical(null, ListenerArb.getString("UPLOAD_FAILED"), ListenerArb.getString("ADMIN_UPLOAD_TITLE"), null);
                }
            } else {
                MessageDialog.error(null, ListenerArb.getString("VALIDATE_DB_SETTINGS"), ListenerArb.getString("ADMIN_UPLOAD_TITLE"), null);
            }
        }    	
    }	
        
    /* Test Settings Dialog */
    public void testSettingsDialog() {
    	
    	//Validate input and display error dialog if fails
    	if(ListenerPanel.getInstance().isLastPanelValidInput()){
    		// Validation runs against the panel's current values, which also replace _model.
    		_model = ListenerPanel.getInstance().getAllSettingsValues();
    		new ListenerValidateDialog(_model);
    	}
    }
    
    /* New DB Settings Dialogue */
    public void newDBSettingsDialog() {
        // Seeds the dialog with the panel's global settings; neither _model nor _loaded is changed
        // here.
        ListenerModel currentModel = 
            ListenerPanel.getInstance().updateGlobalSettingsValues();
        ListenerNewDBSettingsDialog dialog = 
                new ListenerNewDBSettingsDialog(currentModel);
        if (dialog.runDialog()) {
            ListenerModel newModel = dialog.getModel();
            ListenerPanel.getInstance().newDBSettings(newModel);        
        }
    }

    /* Remove DB Settings Dialog */
    public void removeDBSettingsDialog() {
        // Acts on the node recorded at the last tree popup: its name is shown in the confirmation
        // and its key identifies the entry to remove.
        if (_lastSelectedNode!=null){
            String value = _lastSelectedNode.getName();
            if (MessageDialog.confirm(null, ListenerArb.format("DELETE_SETTINGS_CONFIRM", value), ListenerArb.getString("DELETE_SETTINGS_TITLE"), null)) {
                ListenerPanel.getInstance().removeDBSettings(_lastSelectedNode.getKey());
            }
        }
    }

    /* Launch URL Dialog */
    public void launchURL() {
        // A null URI opens nothing. A browse failure is logged and then reported with the URI path
        // plus the exception's message.
        URI uri = null;
        try {
            uri = ListenerConnection.getInstance().getURI();
            if(uri!=null){
                Desktop.getDesktop().browse(uri);
            }
            
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
            
            StringBuffer buffer= new StringBuffer();
            buffer.append(ListenerArb.format("LAUNCH_ERRORED", uri.getPath()));
            buffer.append(System.getProperty("line.separator"))
                    .append(e.getLocalizedMessage());
            
    		MessageDialog.error(null, buffer.toString(), ListenerArb.getString("LAUNCH_ERROR_TITLE"), null);
            
        }
    }
    
    /* Refresh Reports */
    public void refreshReports() {
        // Only runs while connected. The wait cursor is hidden before the error dialog so the user
        // does not see a busy cursor over it, and again in finally on every path.
        if (ListenerConnection.getInstance().isConnectionOpen()) {
            WaitCursor waitCursor = new WaitCursor(Ide.getMainWindow());
            try {
                waitCursor.show();
                if (ListenerConnection.getInstance().retrieveReports(_serverReporting)) {
                    // On success the importer's model replaces _model, and the reports are re-read
                    // using the reporting flag saved by the last retrieve or upload.
                    _model = ListenerImportAdmin.getInstance().getModel();
                    ListenerPanel.getInstance().refreshReports(_model, _serverReporting);
                } else {
                    StringBuffer buffer= new StringBuffer();
                    buffer.append(ListenerArb.getString("ERROR_RETRIEVE_REPORTS"))
                            .append(System.getProperty("line.separator"))
                            .append(ListenerConnection.getInstance().getErrorMessage());
                    waitCursor.hide();
                    MessageDialog.error(null, buffer.toString(), ListenerArb.getString("REPORTS_TITLE"), null);
                }
            } finally {
                waitCursor.hide();
            }
        }
    }
    
    /* Return the global settings */
    public ListenerModel getGlobalSettingsValues(String connection) {
    	// Passes the connection name through to the panel, which builds the returned model from
    	// its global settings.
    	return ListenerPanel.getInstance().updateGlobalSettingsValues(connection);
    }
    
    /* Event handler */
    public boolean handleEvent(IdeAction action, Context context) {
        // Each known command ID maps to exactly one method and returns true. Unknown IDs return
        // false so the IDE can offer them to other controllers. An exception is logged and still
        // returns true, so a failed command counts as handled.
        int id = action.getCommandId();
        try {
   
            if (id == CONNECT_ACTION) {
                listenerConnect();
                return true;
            }
            
            if (id == DISCONNECT_ACTION) {
            	listenerDisconnect();
            	return true;
            }
            
            if (id == NEW_ADMIN_ACTION) {
            	newAdministrationDialog();
            	return true;
            }

            if (id == OPEN_FILE_ACTION) {
            	openFileDialog();
            	return true;
            }
            
            if (id == SAVE_FILE_ACTION) {
            	saveAdministrationDialog();
            	return true;
            }
            
            if (id == RETRIEVE_SETTINGS_ACTION) {
           		retrieveSettingsDialog();
           		return true;
            }

            if (id == UPLOAD_SETTINGS_ACTION) {
            	uploadSettingsDialog();
            	return true;
            }

            if (id == TEST_SETTINGS_ACTION) {
            	testSettingsDialog();
            	return true;
            }
            
            if (id == NEW_DB_SETTINGS_ACTION) {
                newDBSettingsDialog();
                return true;
            }
            
            if (id == DEL_DB_SETTINGS_ACTION) {
                removeDBSettingsDialog();
                return true;
            }

            if (id == LAUNCH_URL_ACTION) {
                launchURL();
                return true;
            }
            
            if (id == REPORT_REFRESH_ACTION) {
                refreshReports();
                return true;
            }

            return false;
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        }
        return true;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
    }
    
    /* Update event */
    public boolean update(IdeAction action, Context context) {
        // Enabling rules apply only when the active view is a ListenerWindow; elsewhere, and for
        // unknown IDs, false lets other controllers decide. The rules match initActions but are
        // re-evaluated on every update.
        if (context.getView() instanceof ListenerWindow) {
            int id = action.getCommandId();
           
            if (id == CONNECT_ACTION) {
                action.setEnabled(!ListenerConnection.getInstance().isConnectionOpen());
            } else if (id == DISCONNECT_ACTION) {
            	action.setEnabled(ListenerConnection.getInstance().isConnectionOpen());
            } else if (id == NEW_ADMIN_ACTION) {
            	action.setEnabled(true);
            } else if (id == OPEN_FILE_ACTION) {
            	action.setEnabled(true);
            } else if (id == SAVE_FILE_ACTION) {
            	action.setEnabled(_loaded);
            } else if (id == RETRIEVE_SETTINGS_ACTION) {
            	action.setEnabled(ListenerConnection.getInstance().isConnectionOpen());
            } else if (id == UPLOAD_SETTINGS_ACTION) {
            	action.setEnabled(ListenerConnection.getInstance().isConnectionOpen() && _loaded);
            } else if (id == TEST_SETTINGS_ACTION) {
            	action.setEnabled(_loaded);
            } else if (id == NEW_DB_SETTINGS_ACTION) {
                action.setEnabled(true);
            } else if (id == DEL_DB_SETTINGS_ACTION) {
                action.setEnabled(true);
            } else if (id == LAUNCH_URL_ACTION) {
                action.setEnabled(ListenerConnection.getInstance().isConnectionOpen() && 
                                  Desktop.isDesktopSupported());
                if(action.isEnabled()){   
                    // The URI is read only when launch is enabled, which requires an open
                    // connection.
                    action.setName(ListenerArb.format("LAUNCH_URL_PATH", 
                                                      ListenerConnection.getInstance().getURI().toString()));
                } else {
                    action.setName(ListenerArb.getString("LAUNCH_URL_LABEL"));
                }                
            } else if (id == REPORT_REFRESH_ACTION) {
                action.setEnabled(true);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void connectionAdded(CConnectionEvent connectionEvent) {
    }
    
    @Override
    public void connectionRemoved(CConnectionEvent connectionEvent) {
    }    
    
    @Override
    public void connectionModified(CConnectionEvent connectionEvent) {
    }
    
    @Override
    public void connectionOpened(CConnectionEvent connectionEvent) {
    }

    /**
     * connectionClosed is the only connection event that triggers any work here.
     */
    @Override
    public void connectionClosed(CConnectionEvent connectionEvent) {
        listenerConnectionClosed(connectionEvent);
    }
    
    private void listenerConnectionClosed(CConnectionEvent connectionEvent) {
        String connectionClosed = connectionEvent.getConnectionName();
        String connectionOpen = ListenerConnection.getInstance().getConnectionName();
        // Disconnects only when the closed connection's name matches both the active listener
        // connection and the panel's label; closing some other listener connection leaves this one
        // alone.
        if (connectionOpen != null && connectionOpen.equals(connectionClosed)) {
            String panelConnection = ListenerPanel.getInstance().getConnectionName();
            if (panelConnection != null && panelConnection.equals(connectionClosed)) {
                listenerDisconnect();
                // listenerDisconnect refreshes through View, and this call also resets the
                // individual actions that depend on the connection.
                updateListenerToolbarActions();
            }
        }        
    }

    /**
     * Resets only the actions that depend on the connection or on _loaded; connect, disconnect and
     * the always-enabled actions are left to update. IdeAction.find is used here where initActions
     * uses IdeAction.get.
     */
    private void updateListenerToolbarActions() {
        boolean connectionOpen = ListenerConnection.getInstance().isConnectionOpen();
        
        IdeAction.find(RETRIEVE_SETTINGS_ACTION).setEnabled(connectionOpen);
        IdeAction.find(UPLOAD_SETTINGS_ACTION).setEnabled(connectionOpen && _loaded);
        IdeAction.find(LAUNCH_URL_ACTION).setEnabled(connectionOpen && Desktop.isDesktopSupported());
        if(IdeAction.find(LAUNCH_URL_ACTION).isEnabled()){
            IdeAction.find(LAUNCH_URL_ACTION).setName(ListenerArb.format("LAUNCH_URL_PATH", 
                                              ListenerConnection.getInstance().getURI().toString()));
        } else {
            IdeAction.find(LAUNCH_URL_ACTION).setName(ListenerArb.getString("LAUNCH_URL_LABEL"));
        }             
        IdeAction.find(SAVE_FILE_ACTION).setEnabled(_loaded);
        IdeAction.find(TEST_SETTINGS_ACTION).setEnabled(_loaded);  
    }

    /**
     * Builds one context menu lazily and reuses it for every popup on the tree. Each popup records
     * the selected node in the controller's static _lastSelectedNode, and the menu is filled
     * according to that node's type.
     */
    public final class CustomTreeMouseListener extends MouseAdapter implements ContextMenuListener {
        private ContextMenu _contextMenu;
        /**
         * Type string of the node under the most recent popup; menuWillShow reads it to choose the
         * menu entries.
         */
        private String _nodeType;
        
        /* Menu popup click detection */
        public void mousePressed(MouseEvent e) {            
            // The popup trigger is checked on both press and release because Swing platforms
            // report it on different events.
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        /* Menu popup click detection */
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

         /* Popup menu click processing - determines node selected */
        private void showPopup(MouseEvent e) {
                        
            if (e.getSource() instanceof JTree) {
                JTree tree = (JTree) e.getSource();
                // Uses the tree's current selection, not the node under the pointer. Every node's
                // user object must be a ListenerNodeInfo, or the cast fails.
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                
                if (selectedNode != null) {
                    _lastSelectedNode = (ListenerNodeInfo) selectedNode.getUserObject();
                    _nodeType = _lastSelectedNode.getType();
                    // Created once and registered with this listener so that menuWillShow is
                    // called before each showing.
                    if (_contextMenu==null){
                        _contextMenu = new ContextMenu();
                        _contextMenu.addContextMenuListener(this);
                    }
                    // Each showing gets a fresh IDE context carrying the triggering mouse event.
                    Context context = Context.newIdeContext();
                    context.setEvent(e);
                    _contextMenu.show(context);
                    return;
                }
            }
            return;
        }
        
        /**
         * There is no default action, so returning false leaves that decision to the context menu
         * framework.
         */
        public boolean handleDefaultAction(Context context) {
            return false;
        }

        /* Build Customized Context Menu */
        public void menuWillShow(ContextMenu contextmenu) {
            // Before any node has been recorded, the menu is left untouched.
            if (_nodeType==null) {
            return;
        }
            // Entries are rebuilt on every showing; a node type matching none of the cases below
            // leaves the menu empty.
            contextmenu.removeAll();
 
            // The root "Listener" node offers every connection and file command. Whether each item
            // is enabled is still decided by update.
            if (_nodeType.equals("Listener")) {
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(CONNECT_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(DISCONNECT_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(NEW_ADMIN_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(OPEN_FILE_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(SAVE_FILE_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(RETRIEVE_SETTINGS_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(UPLOAD_SETTINGS_ACTION)));
            	contextmenu.add(contextmenu.createMenuItem(IdeAction.get(TEST_SETTINGS_ACTION)));
            } else if (_nodeType.equals("DBSettings")){
                // Only the "DBSettings" group node can add a new entry; a single "DBSettingsName"
                // node can be deleted, and "Reports" can be refreshed.
                contextmenu.add(contextmenu.createMenuItem(IdeAction.get(NEW_DB_SETTINGS_ACTION)));
            }  else if (_nodeType.equals("DBSettingsName")){
                contextmenu.add(contextmenu.createMenuItem(IdeAction.get(DEL_DB_SETTINGS_ACTION)));
            } else if (_nodeType.equals("Reports")){
                contextmenu.add(contextmenu.createMenuItem(IdeAction.get(REPORT_REFRESH_ACTION)));
            }
        }

        public void menuWillHide(ContextMenu contextmenu) {
            // NOOP
        }

    }
}
