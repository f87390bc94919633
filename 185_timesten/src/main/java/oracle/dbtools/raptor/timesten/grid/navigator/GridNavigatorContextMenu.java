/*
 * Builds the right-click menus of the TimesTen grid navigator tree and carries out the commands
 * picked from them. menuWillShow looks at the single selected node's kind and adds the matching
 * IdeAction items, enabling some only when the current grid is populated or the object is applied
 * to the current model. handleEvent later receives the chosen action's command id, resolves the
 * grid, host, database or instance it targets from the TTGridRootNode singleton and the node's
 * short label, and opens a dialog or wizard or queues a background grid command. Both methods read
 * the same current-grid, current-host, current-DB and current-instance selection held by
 * TTGridRootNode, and the command-id constants tie the menu items to their handlers.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.CloneHostPanel;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CreateRepositoryPanel;
import oracle.dbtools.raptor.timesten.grid.CredentialsPanel;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.DSGAssignmentPanel;
import oracle.dbtools.raptor.timesten.grid.EditHostPanel;
import oracle.dbtools.raptor.timesten.grid.ExportImportPanel;
import oracle.dbtools.raptor.timesten.grid.ExportImportPanel.ExportImportObject;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridMgmtInfoPanel;
import oracle.dbtools.raptor.timesten.grid.LatestModelChangesPanel;
import oracle.dbtools.raptor.timesten.grid.ManageExistingGridPanel;
import oracle.dbtools.raptor.timesten.grid.NewStandaloneHostPanel;
import oracle.dbtools.raptor.timesten.grid.PasswordlessSSHTestPanel;
import oracle.dbtools.raptor.timesten.grid.RegisterClientServerDSN;
import oracle.dbtools.raptor.timesten.grid.SSHChannel;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.TTGridWizMain;
import oracle.dbtools.raptor.timesten.grid.database.DBDefEditor;
import oracle.dbtools.raptor.timesten.grid.database.DatabaseConnectablesPanel;
import oracle.dbtools.raptor.timesten.grid.database.DatabaseDistributionPanel;
import oracle.dbtools.raptor.timesten.grid.database.DbDestroyDialog;
import oracle.dbtools.raptor.timesten.grid.database.NewConnectablePanel;
import oracle.dbtools.raptor.timesten.grid.database.NewDBDefinitionPanel;
import oracle.dbtools.raptor.timesten.grid.database.WizardMain;
import oracle.dbtools.raptor.timesten.grid.editors.ConnectablesEditor;
import oracle.dbtools.raptor.timesten.grid.editors.HostEditor;
import oracle.dbtools.raptor.timesten.grid.editors.InstallationEditor;
import oracle.dbtools.raptor.timesten.grid.editors.InstanceEditor;
import oracle.dbtools.raptor.timesten.grid.editors.RepositoryEditor;
import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.dbtools.raptor.timesten.grid.installations.InstallationCreatePanel;
import oracle.dbtools.raptor.timesten.grid.instance.EditInstancePanel;
import oracle.dbtools.raptor.timesten.grid.instance.ExecuteCommandPanel;
import oracle.dbtools.raptor.timesten.grid.instance.InstanceActionPanel;
import oracle.dbtools.raptor.timesten.grid.instance.NewInstancePanel;
import oracle.dbtools.raptor.timesten.grid.instance.NewInstanceWizard;
import oracle.dbtools.raptor.timesten.grid.loginspector.LogInspectorMainWindow;
import oracle.dbtools.raptor.timesten.grid.loginspector.LogInspectorMainWindow.LogViewerType;
import oracle.dbtools.raptor.timesten.grid.management.ActiveStandbyPairManagement;
import oracle.dbtools.raptor.timesten.grid.object.ConfigObject;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DBDefObject;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject.ModelVersion;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.grid.object.PhysicalGroupObject;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.grid.physicalGroups.PhysicalGroupCreatePanel;
import oracle.dbtools.raptor.timesten.grid.shutdown.StopGridWizardMain;
import oracle.dbtools.raptor.timesten.grid.start.StartGridWizardMain;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.navigator.NavigatorConstants;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.JDeveloperMenuConstants;

/**
 * Acts as both the menu builder and the command controller for the grid navigator. As a
 * ContextMenuListener it fills the popup before it shows. As a Controller it executes the chosen
 * action in handleEvent. update always answers false, so every enable or disable decision is made
 * while the menu is built rather than when an action is polled. handleDefaultAction always answers
 * true. The class keeps no per-instance state; all selection state comes from TTGridRootNode.
 */
public class GridNavigatorContextMenu implements ContextMenuListener, Controller {  
    static final String DELETE_HOST_CONFIRMATION_ID = "DeleteHostConfirmation";
    static final String DELETE_INSTANCE_CONFIRMATION_ID  = "DeleteInstanceConfirmation";

    /**
     * Each command is declared as three constants: a command name, a numeric id obtained from
     * Ide.findOrCreateCmdID for that name, and the IdeAction registered under that id. handleEvent
     * dispatches on the numeric id. A new command must also be added to commandIDList, or
     * handleEvent rejects it before any branch is reached.
     */
    static final String GRID_WIZARD_CMD = "Grid_Nav.GridWizard";  
    static final int    GRID_WIZARD_ID = Ide.findOrCreateCmdID(GRID_WIZARD_CMD);  
    static final IdeAction ACTION_GRID_WIZARD = IdeAction.find(GRID_WIZARD_ID);
    
    static final String NEW_GRID_CMD = "Grid_Nav.NewGrid";  
    static final int    NEW_GRID_ID = Ide.findOrCreateCmdID(NEW_GRID_CMD);  
    static final IdeAction ACTION_NEW_GRID = IdeAction.find(NEW_GRID_ID);
    
    static final String MANAGE_GRID_CMD = "Grid_Nav.ManageGrid";  
    static final int    MANAGE_GRID_ID = Ide.findOrCreateCmdID(MANAGE_GRID_CMD);  
    static final IdeAction ACTION_MANAGE_GRID = IdeAction.find(MANAGE_GRID_ID);
    
    /**
     * The wizard, new-grid, manage-grid and test-SSH commands are handled in handleEvent before
     * the current grid is looked up, so they work from the root node even when no grid is selected
     * or none exists yet.
     */
    static final String TEST_GRID_CMD = "Grid_Nav.TestGridReq";  
    static final int    TEST_GRID_ID = Ide.findOrCreateCmdID(TEST_GRID_CMD);  
    static final IdeAction ACTION_TEST_GRID = IdeAction.find(TEST_GRID_ID);
    
    static final String START_GRID_CMD = "Grid_Nav.StartGrid";  
    static final int    START_GRID_ID = Ide.findOrCreateCmdID(START_GRID_CMD);  
    static final IdeAction ACTION_START_GRID = IdeAction.find(START_GRID_ID);
	
    /**
     * Connect and disconnect, like every command declared after this point, need a current grid
     * and pass the credential check in handleEvent before they run.
     */
    static final String GRID_CONN_CMD = "Grid_Nav.GridConnect";  
    static final int    GRID_CONN_ID = Ide.findOrCreateCmdID(GRID_CONN_CMD);   
    static final IdeAction ACTION_GRID_CONN = IdeAction.find(GRID_CONN_ID);
    
    static final String GRID_DISCONN_CMD = "Grid_Nav.GridDisconnect";  
    static final int    GRID_DISCONN_ID = Ide.findOrCreateCmdID(GRID_DISCONN_CMD);   
    static final IdeAction ACTION_GRID_DISCONN = IdeAction.find(GRID_DISCONN_ID);
    
    static final String STOP_GRID_CMD = "Grid_Nav.StopGrid";  
    static final int    STOP_GRID_ID = Ide.findOrCreateCmdID(STOP_GRID_CMD);  
    static final IdeAction ACTION_STOP_GRID = IdeAction.find(STOP_GRID_ID);
    
    static final String INST_STATUS_CMD = "Grid_Nav.InstStatus";
    static final int    INST_STATUS_ID = Ide.findOrCreateCmdID(INST_STATUS_CMD);
    static final IdeAction ACTION_INST_STATUS = IdeAction.find(INST_STATUS_ID);
	
    static final String CREATE_DB_CMD = "Grid_Nav.CreateDb";
    static final int    CREATE_DB_ID = Ide.findOrCreateCmdID(CREATE_DB_CMD);
    static final IdeAction ACTION_CREATE_DB = IdeAction.find(CREATE_DB_ID);
    
    static final String EXPORT_DBDEF_CMD = "Grid_Nav.ExportDbDef";
    static final int    EXPORT_DBDEF_ID = Ide.findOrCreateCmdID(EXPORT_DBDEF_CMD);
    static final IdeAction ACTION_EXPORT_DBDEF = IdeAction.find(EXPORT_DBDEF_ID);

    static final String DELETE_DBDEF_CMD = "Grid_Nav.DeleteDbDef";
    static final int    DELETE_DBDEF_ID = Ide.findOrCreateCmdID(DELETE_DBDEF_CMD);
    static final IdeAction ACTION_DELETE_DBDEF = IdeAction.find(DELETE_DBDEF_ID);
    
    static final String EXPORT_MODEL_CMD = "Grid_Nav.ExportModel";  
    static final int    EXPORT_MODEL_ID = Ide.findOrCreateCmdID(EXPORT_MODEL_CMD);  
    static final IdeAction ACTION_EXPORT_MODEL = IdeAction.find(EXPORT_MODEL_ID);
        
    static final String EXPORT_CLIENT_DSN = "Grid_Nav.ExportInstallClientDSN";
    static final int EXPORT_CLIENT_ID   = Ide.findOrCreateCmdID(EXPORT_CLIENT_DSN);
    static final IdeAction ACTION_EXPORT_CLIENT = IdeAction.find(EXPORT_CLIENT_ID);
    
    static final String APPLY_GRID_CMD = "Grid_Nav.ApplyGrid";  
    static final int    APPLY_GRID_ID = Ide.findOrCreateCmdID(APPLY_GRID_CMD);  
    static final IdeAction ACTION_APPLY_GRID = IdeAction.find(APPLY_GRID_ID);
    
    static final String REMOVE_GRID_CMD = "Grid_Nav.RemoveGrid";  
    static final int    REMOVE_GRID_ID = Ide.findOrCreateCmdID(REMOVE_GRID_CMD);  
    static final IdeAction ACTION_REMOVE_GRID = IdeAction.find(REMOVE_GRID_ID);
    
    static final String GRID_SHOW_CHANGES_CMD = "Grid_Nav.ShowChanges";  
    static final int    GRID_SHOW_CHANGES_ID = Ide.findOrCreateCmdID(GRID_SHOW_CHANGES_CMD);  
    static final IdeAction ACTION_GRID_SHOW_CHANGES = IdeAction.find(GRID_SHOW_CHANGES_ID);
    
    static final String GRID_EXE_ALL_CMD = "Grid_Nav.InstanceExecAll";  
    static final int    GRID_EXEC_ALL_ID = Ide.findOrCreateCmdID(GRID_EXE_ALL_CMD);  
    static final IdeAction ACTION_GRID_EXEC_ALL = IdeAction.find(GRID_EXEC_ALL_ID);
    
    static final String GRID_PROP_CMD = "Grid_Nav.GridProp";  
    static final int    GRID_PROP_ID = Ide.findOrCreateCmdID(GRID_PROP_CMD);  
    static final IdeAction ACTION_GRID_PROP = IdeAction.find(GRID_PROP_ID);
    
    static final String USE_CURRENT_MODEL_CMD = "Grid_Nav.CurrentModel";  
    static final int    USE_CURRENT_MODEL_ID = Ide.findOrCreateCmdID(USE_CURRENT_MODEL_CMD);  
    static final IdeAction ACTION_USE_CURRENT_MODEL = IdeAction.find(USE_CURRENT_MODEL_ID);
    
    static final String USE_LATEST_MODEL_CMD = "Grid_Nav.LatestModel";  
    static final int    USE_LATEST_MODEL_ID = Ide.findOrCreateCmdID(USE_LATEST_MODEL_CMD);  
    static final IdeAction ACTION_USE_LATEST_MODEL = IdeAction.find(USE_LATEST_MODEL_ID);
    
    static final String GRID_VIEW_MSGLOG_CMD = "Grid_Nav.ViewMsgLogs";  
    static final int    GRID_VIEW_MSGLOG_ID = Ide.findOrCreateCmdID(GRID_VIEW_MSGLOG_CMD);  
    static final IdeAction ACTION_VIEW_MSGLOG = IdeAction.find(GRID_VIEW_MSGLOG_ID);
    
    static final String GRID_VIEW_ERRORLOG_CMD = "Grid_Nav.ViewErrorLogs";  
    static final int    GRID_VIEW_ERRORLOG_ID = Ide.findOrCreateCmdID(GRID_VIEW_ERRORLOG_CMD);  
    static final IdeAction ACTION_VIEW_ERRORLOG = IdeAction.find(GRID_VIEW_ERRORLOG_ID);
    
    static final String NEW_DB_CMD = "Grid_Nav.NewDatabase";  
    static final int    NEW_DB_ID = Ide.findOrCreateCmdID(NEW_DB_CMD);  
    static final IdeAction ACTION_NEW_DB = IdeAction.find(NEW_DB_ID);
    
    static final String NEW_DBDEF_CMD = "Grid_Nav.NewDBDef";  
    static final int    NEW_DBDEF_ID = Ide.findOrCreateCmdID(NEW_DBDEF_CMD);  
    static final IdeAction ACTION_NEW_DBDEF = IdeAction.find(NEW_DBDEF_ID);
    
    static final String EDIT_DBDEF_CMD = "Grid_Nav.EditDBDef";  
    static final int    EDIT_DBDEF_ID = Ide.findOrCreateCmdID(EDIT_DBDEF_CMD);  
    static final IdeAction ACTION_EDIT_DBDEF = IdeAction.find(EDIT_DBDEF_ID);
    
    static final String NEW_HOST_CMD = "Grid_Nav.NewHost";
    static final int NEW_HOST_ID   = Ide.findOrCreateCmdID(NEW_HOST_CMD);
    static final IdeAction ACTION_NEW_HOST = IdeAction.find(NEW_HOST_ID);
    
    static final String ASSIGN_DSGS_CMD = "Grid_Nav.AssignToDSGs";
    static final int ASSIGN_DSGS_ID   = Ide.findOrCreateCmdID(ASSIGN_DSGS_CMD);
    static final IdeAction ACTION_ASSIGN_DSGS = IdeAction.find(ASSIGN_DSGS_ID); 
    
    static final String CLONE_HOST_CMD = "Grid_Nav.CloneHost";
    static final int CLONE_HOST_ID   = Ide.findOrCreateCmdID(CLONE_HOST_CMD);
    static final IdeAction ACTION_CLONE_HOST = IdeAction.find(CLONE_HOST_ID); 
    
    static final String EDIT_HOST_CMD = "Grid_Nav.EditHost";
    static final int EDIT_HOST_ID   = Ide.findOrCreateCmdID(EDIT_HOST_CMD);
    static final IdeAction ACTION_EDIT_HOST = IdeAction.find(EDIT_HOST_ID); 
    
    static final String DELETE_HOST_CMD = "Grid_Nav.DeleteHost";
    static final int DELETE_HOST_ID   = Ide.findOrCreateCmdID(DELETE_HOST_CMD);
    static final IdeAction ACTION_DELETE_HOST = IdeAction.find(DELETE_HOST_ID); 
    
    static final String NEW_INSTALLATION_CMD = "Grid_Nav.NewInstallation";
    static final int NEW_INSTALLATION_ID   = Ide.findOrCreateCmdID(NEW_INSTALLATION_CMD);
    static final IdeAction ACTION_NEW_INSTALLATION = IdeAction.find(NEW_INSTALLATION_ID); 
    
    static final String DELETE_INSTALLATION_CMD = "Grid_Nav.DeleteInstallation";
    static final int DELETE_INSTALLATION_ID   = Ide.findOrCreateCmdID(DELETE_INSTALLATION_CMD);
    static final IdeAction ACTION_DELETE_INSTALLATION = IdeAction.find(DELETE_INSTALLATION_ID); 
    
    static final String NEW_INSTANCE_CMD = "Grid_Nav.NewInstance";
    static final int NEW_INSTANCE_ID   = Ide.findOrCreateCmdID(NEW_INSTANCE_CMD);
    static final IdeAction ACTION_NEW_INSTANCE = IdeAction.find(NEW_INSTANCE_ID); 
    
    static final String NEW_MGMT_INSTANCE_CMD = "Grid_Nav.NewMgmtInst";
    static final int NEW_MGMT_INSTANCE_ID   = Ide.findOrCreateCmdID(NEW_MGMT_INSTANCE_CMD);
    static final IdeAction ACTION_NEW_MGMT_INSTANCE = IdeAction.find(NEW_MGMT_INSTANCE_ID); 
    
    static final String MGMT_INSTANCE_CMD = "Grid_Nav.MgmtInst";
    static final int MGMT_INSTANCE_ID   = Ide.findOrCreateCmdID(MGMT_INSTANCE_CMD);
    static final IdeAction ACTION_MGMT_INSTANCE = IdeAction.find(MGMT_INSTANCE_ID); 
    
    static final String NEW_DATA_INSTANCE_CMD = "Grid_Nav.NewDataInst";
    static final int NEW_DATA_INSTANCE_ID   = Ide.findOrCreateCmdID(NEW_DATA_INSTANCE_CMD);
    static final IdeAction ACTION_NEW_DATA_INSTANCE = IdeAction.find(NEW_DATA_INSTANCE_ID); 
    
    static final String SWITCH_INSTANCE_CMD = "Grid_Nav.Switch";
    static final int SWITCH_INSTANCE_ID   = Ide.findOrCreateCmdID(SWITCH_INSTANCE_CMD);
    static final IdeAction ACTION_SWITCH_INSTANCE = IdeAction.find(SWITCH_INSTANCE_ID); 
    
    static final String STDBY_START_CMD = "Grid_Nav.StdbyStart";
    static final int STDBY_START_ID   = Ide.findOrCreateCmdID(STDBY_START_CMD);
    static final IdeAction ACTION_STDBY_START = IdeAction.find(STDBY_START_ID);
    
    static final String STDBY_STOP_CMD = "Grid_Nav.StdbyStop";
    static final int STDBY_STOP_ID   = Ide.findOrCreateCmdID(STDBY_STOP_CMD);
    static final IdeAction ACTION_STDBY_STOP = IdeAction.find(STDBY_STOP_ID); 
    
    static final String REPLACE_CMD = "Grid_Nav.Replace";
    static final int REPLACE_ID   = Ide.findOrCreateCmdID(REPLACE_CMD);
    static final IdeAction ACTION_REPLACE = IdeAction.find(REPLACE_ID); 
    
    static final String HOST_EXEC_CMD = "Grid_Nav.HostExec";
    static final int HOST_EXEC_ID   = Ide.findOrCreateCmdID(HOST_EXEC_CMD);
    static final IdeAction ACTION_HOST_EXEC = IdeAction.find(HOST_EXEC_ID); 
    
    static final String START_INSTANCE_CMD = "Grid_Nav.StartInstance";
    static final int START_INSTANCE_ID   = Ide.findOrCreateCmdID(START_INSTANCE_CMD);
    static final IdeAction ACTION_START_INSTANCE = IdeAction.find(START_INSTANCE_ID); 
    
    static final String START_SERVER_INST_CMD = "Grid_Nav.StartServerInst";
    static final int START_SERVER_INST_ID   = Ide.findOrCreateCmdID(START_SERVER_INST_CMD);
    static final IdeAction ACTION_START_SERVER_INST = IdeAction.find(START_SERVER_INST_ID); 
    
    static final String STOP_INSTANCE_CMD = "Grid_Nav.StopInstance";
    static final int STOP_INSTANCE_ID   = Ide.findOrCreateCmdID(STOP_INSTANCE_CMD);
    static final IdeAction ACTION_STOP_INSTANCE = IdeAction.find(STOP_INSTANCE_ID); 
    
    static final String STOP_SERVER_INST_CMD = "Grid_Nav.StopServerInst";
    static final int STOP_SERVER_INST_ID   = Ide.findOrCreateCmdID(STOP_SERVER_INST_CMD);
    static final IdeAction ACTION_STOP_SERVER_INST = IdeAction.find(STOP_SERVER_INST_ID); 
    
    static final String INSTANCE_EXEC_CMD = "Grid_Nav.InstanceExec";
    static final int INSTANCE_EXEC_ID   = Ide.findOrCreateCmdID(INSTANCE_EXEC_CMD);
    static final IdeAction ACTION_INSTANCE_EXEC = IdeAction.find(INSTANCE_EXEC_ID); 
    
    static final String EDIT_INSTANCE_CMD = "Grid_Nav.EditInstance";
    static final int EDIT_INSTANCE_ID   = Ide.findOrCreateCmdID(EDIT_INSTANCE_CMD);
    static final IdeAction ACTION_EDIT_INSTANCE = IdeAction.find(EDIT_INSTANCE_ID); 
    
    static final String DELETE_INSTANCE_CMD = "Grid_Nav.DeleteInstance";
    static final int DELETE_INSTANCE_ID   = Ide.findOrCreateCmdID(DELETE_INSTANCE_CMD);
    static final IdeAction ACTION_DELETE_INSTANCE = IdeAction.find(DELETE_INSTANCE_ID); 
    
    static final String START_DB_CMD = "Grid_Nav.StartDB";
    static final int START_DB_ID   = Ide.findOrCreateCmdID(START_DB_CMD);
    static final IdeAction ACTION_START_DB = IdeAction.find(START_DB_ID); 
    
    static final String STOP_DB_CMD = "Grid_Nav.StopDB";
    static final int STOP_DB_ID   = Ide.findOrCreateCmdID(STOP_DB_CMD);
    static final IdeAction ACTION_STOP_DB = IdeAction.find(STOP_DB_ID); 
    
    static final String LOAD_DB_CMD = "Grid_Nav.LoadDB";
    static final int LOAD_DB_ID   = Ide.findOrCreateCmdID(LOAD_DB_CMD);
    static final IdeAction ACTION_LOAD_DB = IdeAction.find(LOAD_DB_ID);
    
    static final String OPEN_DB_CMD = "Grid_Nav.OpenDB";
    static final int OPEN_DB_ID   = Ide.findOrCreateCmdID(OPEN_DB_CMD);
    static final IdeAction ACTION_OPEN_DB = IdeAction.find(OPEN_DB_ID); 
    
    static final String CLOSE_DB_CMD = "Grid_Nav.CloseDB";
    static final int CLOSE_DB_ID   = Ide.findOrCreateCmdID(CLOSE_DB_CMD);
    static final IdeAction ACTION_CLOSE_DB = IdeAction.find(CLOSE_DB_ID); 
    
    static final String UNLOAD_DB_CMD = "Grid_Nav.UnloadDB";
    static final int UNLOAD_DB_ID   = Ide.findOrCreateCmdID(UNLOAD_DB_CMD);
    static final IdeAction ACTION_UNLOAD_DB = IdeAction.find(UNLOAD_DB_ID); 
    
    static final String DESTROY_DB_CMD = "Grid_Nav.DestroyDB";
    static final int DESTROY_DB_ID   = Ide.findOrCreateCmdID(DESTROY_DB_CMD);
    static final IdeAction ACTION_DESTROY_DB = IdeAction.find(DESTROY_DB_ID); 
    
    static final String REDISTRIBUTE_DB_CMD = "Grid_Nav.RedistributeDB";
    static final int REDISTRIBUTE_DB_ID   = Ide.findOrCreateCmdID(REDISTRIBUTE_DB_CMD);
    static final IdeAction ACTION_REDISTRIBUTE_DB = IdeAction.find(REDISTRIBUTE_DB_ID);
	
    static final String CONN_CMD = "Grid_Nav.Connectable";
    static final int CONN_ID   = Ide.findOrCreateCmdID(CONN_CMD);
    static final IdeAction ACTION_CONN = IdeAction.find(CONN_ID); 
    
    static final String NEW_CS_CONN_CMD = "Grid_Nav.NewCSConn";
    static final int NEW_CS_CONN_ID   = Ide.findOrCreateCmdID(NEW_CS_CONN_CMD);
    static final IdeAction ACTION_NEW_CS_CONN = IdeAction.find(NEW_CS_CONN_ID);
    
    static final String NEW_D_CONN_CMD = "Grid_Nav.NewDirConn";
    static final int NEW_D_CONN_ID   = Ide.findOrCreateCmdID(NEW_D_CONN_CMD);
    static final IdeAction ACTION_NEW_D_CONN = IdeAction.find(NEW_D_CONN_ID);
    
    static final String EXPORT_CONN_CMD = "Grid_Nav.ExportConn";
    static final int EXPORT_CONN_ID   = Ide.findOrCreateCmdID(EXPORT_CONN_CMD);
    static final IdeAction ACTION_EXPORT_CONN = IdeAction.find(EXPORT_CONN_ID);
    
    static final String DELETE_CONN_CMD = "Grid_Nav.DeleteConn";
    static final int DELETE_CONN_ID   = Ide.findOrCreateCmdID(DELETE_CONN_CMD);
    static final IdeAction ACTION_DELETE_CONN = IdeAction.find(DELETE_CONN_ID);
    
    static final String EDIT_CONN_CMD = "Grid_Nav.EditConnectable";
    static final int EDIT_CONN_ID   = Ide.findOrCreateCmdID(EDIT_CONN_CMD);
    static final IdeAction ACTION_EDIT_CONN = IdeAction.find(EDIT_CONN_ID);
    
    static final String NEW_PG_CMD = "Grid_Nav.NewPG";
    static final int NEW_PG_ID   = Ide.findOrCreateCmdID(NEW_PG_CMD);
    static final IdeAction ACTION_NEW_PG = IdeAction.find(NEW_PG_ID); 
    
    static final String EDIT_PG_CMD = "Grid_Nav.EditPG";
    static final int EDIT_PG_ID   = Ide.findOrCreateCmdID(EDIT_PG_CMD);
    static final IdeAction ACTION_EDIT_PG = IdeAction.find(EDIT_PG_ID); 
    
    static final String DELETE_PG_CMD = "Grid_Nav.DeletePG";
    static final int DELETE_PG_ID   = Ide.findOrCreateCmdID(DELETE_PG_CMD);
    static final IdeAction ACTION_DELETE_PG = IdeAction.find(DELETE_PG_ID); 
    
    /**
     * Unlike its neighbours, this action field has no ACTION_ prefix; menuWillShow adds it to the
     * grid node's Execute submenu under this name.
     */
    static final String SHELL_PROMPT_CMD = "Grid_Nav.Shell";  
    static final int    SHELL_PROMPT_ID = Ide.findOrCreateCmdID(SHELL_PROMPT_CMD);  
    static final IdeAction SHELL_PROMPT_PG = IdeAction.find(SHELL_PROMPT_ID);
    
    static final String EXPORT_CMD = "Grid_Nav.Export";  
    static final int    EXPORT_ID = Ide.findOrCreateCmdID(EXPORT_CMD);  
    static final IdeAction ACTION_EXPORT = IdeAction.find(EXPORT_ID);
	
	static final String IMPORT_CMD = "Grid_Nav.Import";  
    static final int    IMPORT_ID = Ide.findOrCreateCmdID(IMPORT_CMD);  
    static final IdeAction ACTION_IMPORT = IdeAction.find(IMPORT_ID);
    
    /**
     * Filter and clear-filter are offered on the plain host folder and call into the grid node of
     * the current grid, which holds the host filter.
     */
    static final String FILTER_CMD = "Grid_Nav.FilterHost";
    static final int    FILTER_ID  = Ide.findOrCreateCmdID(FILTER_CMD);
    static final IdeAction ACTION_FILTER = IdeAction.find(FILTER_ID);
    
    static final String CLEAR_FILTER_CMD = "Grid_Nav.ClearFilterHost";
    static final int    CLEAR_FILTER_ID  = Ide.findOrCreateCmdID(CLEAR_FILTER_CMD);
    static final IdeAction ACTION_CLEAR_FILTER = IdeAction.find(CLEAR_FILTER_ID);
    
    static final String CREATE_REPOSITORY_CMD = "Grid_Nav.CreateRepository";
    static final int CREATE_REPOSITORY_ID   = Ide.findOrCreateCmdID(CREATE_REPOSITORY_CMD);
    static final IdeAction ACTION_CREATE_REPOSITORY = IdeAction.find(CREATE_REPOSITORY_ID); 
	
    static final String DETACH_REPOSITORY_CMD = "Grid_Nav.DetachRepository";
    static final int DETACH_REPOSITORY_ID   = Ide.findOrCreateCmdID(DETACH_REPOSITORY_CMD);
    static final IdeAction ACTION_DETACH_REPOSITORY = IdeAction.find(DETACH_REPOSITORY_ID); 
    
    /**
     * Lists the ids handleEvent accepts. Any id outside it makes handleEvent return false at once,
     * so the IDE treats the action as not handled by this controller. The list comes from
     * Arrays.asList and is fixed-size. contains compares boxed Integer values by equals, so the
     * int command id autoboxes and matches correctly.
     */
    static final List<Integer> commandIDList = Arrays.asList(new Integer[]{GRID_WIZARD_ID, NEW_GRID_ID, MANAGE_GRID_ID, TEST_GRID_ID,
                                                START_GRID_ID, GRID_CONN_ID, GRID_DISCONN_ID,
                                                STOP_GRID_ID, CREATE_DB_ID, EXPORT_DBDEF_ID, DELETE_DBDEF_ID, 
                                                EXPORT_MODEL_ID, EXPORT_CLIENT_ID,
                                                APPLY_GRID_ID, REMOVE_GRID_ID, GRID_SHOW_CHANGES_ID, GRID_EXEC_ALL_ID, GRID_PROP_ID,
                                                INST_STATUS_ID, USE_CURRENT_MODEL_ID, USE_LATEST_MODEL_ID, GRID_VIEW_MSGLOG_ID, GRID_VIEW_ERRORLOG_ID,
                                                NEW_DB_ID, NEW_DBDEF_ID, EDIT_DBDEF_ID, NEW_HOST_ID, ASSIGN_DSGS_ID,
                                                CLONE_HOST_ID, EDIT_HOST_ID, DELETE_HOST_ID, NEW_INSTALLATION_ID, DELETE_INSTALLATION_ID, 
                                                NEW_INSTANCE_ID, NEW_MGMT_INSTANCE_ID, MGMT_INSTANCE_ID, NEW_DATA_INSTANCE_ID, SWITCH_INSTANCE_ID,
                                                STDBY_START_ID, STDBY_STOP_ID, REPLACE_ID, HOST_EXEC_ID,
                                                START_INSTANCE_ID, START_SERVER_INST_ID, STOP_INSTANCE_ID, STOP_SERVER_INST_ID,
                                                INSTANCE_EXEC_ID, EDIT_INSTANCE_ID, DELETE_INSTANCE_ID,
                                                START_DB_ID, STOP_DB_ID, LOAD_DB_ID, OPEN_DB_ID, CLOSE_DB_ID, UNLOAD_DB_ID, DESTROY_DB_ID, REDISTRIBUTE_DB_ID,
                                                CONN_ID, NEW_CS_CONN_ID, NEW_D_CONN_ID, EXPORT_CONN_ID, DELETE_CONN_ID, EDIT_CONN_ID,
                                                NEW_PG_ID, EDIT_PG_ID, DELETE_PG_ID, SHELL_PROMPT_ID, EXPORT_ID, IMPORT_ID, FILTER_ID,
                                                CLEAR_FILTER_ID, CREATE_REPOSITORY_ID, DETACH_REPOSITORY_ID
    });
    /**
     * Records failures and interruptions while waiting on the background grid display task in
     * runGridDisplayCommand.
     */
    private static final Logger logger = Logger.getLogger(GridNavigatorContextMenu.class.getName());
    
    //returns true if action has been handled
    public boolean handleEvent(IdeAction action, Context context) {
        // Stays false unless a branch below handles the command. A false result tells the IDE the
        // action was not consumed.
        boolean retVal = false;
        int cmdId = action.getCommandId();
        // The current grid is resolved before any check. It may be null when no grid is selected,
        // and the first four commands below never touch it.
        GridObject currentGrid = 
                TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
        
        if(!commandIDList.contains(cmdId)) {
            return false;
        }
        if(cmdId == GRID_WIZARD_ID) {
            TTGridWizMain.getInstance().launchWizard();
            return true;
        }
		
	if(cmdId == NEW_GRID_ID) {
            launchNewGrid();
            return true;
        }
        
        if(cmdId == MANAGE_GRID_ID) {
            launchManageGridUI(null);
            return true;
        }
        
        if(cmdId == TEST_GRID_ID) {
            launchTestGridUI();
            return true;
        }
        
        // Every command past this point operates on a grid, so with no current grid the method
        // returns false, and the action counts as unhandled.
        if (null == currentGrid) {
            return retVal;
        }
        
        if (cmdId == GRID_PROP_ID) {
            launchManageGridUI(currentGrid);
            return true;
        }
        
        // Removing a grid first asks for confirmation. Only when the user agrees does it close the
        // grid's SSH session, delete the stored grid by name, drop its GUID from the stored host
        // filters, remove it from the tree and close its open editors. The method returns true
        // even when the user declines, so the IDE does not pass the action on.
        if (cmdId == REMOVE_GRID_ID) {
            if((currentGrid != null) &&
                    Common.displayConfirm(Ide.getMainWindow(), 
                    Messages.getString("TimestenGrid.removeGridDialog"), Messages.getString("TimestenGrid.removeGrid"), null, true)) {
                currentGrid.getExecutor().disconnectSSHSession();
                TTGridRootNode.getStorage().removeGrid(currentGrid.getName());
                TTGridRootNode.getStorage().removeGuidFromFilters(currentGrid.getGUID());
                TTGridRootNode.getInstance().removeGrid(currentGrid);
                currentGrid.closeEditors();
            }
            return true;
        }
        
        // Grid-removal and properties are handled above this check and so never ask for
        // credentials. Every later command needs either a password or a key file on the working
        // host. When both are null the user is prompted. If both are still null after the prompt,
        // the command is swallowed by returning true without doing anything.
        if(currentGrid.getExecutor().getWorkingHost().getPwd() == null && 
                currentGrid.getExecutor().getWorkingHost().getKeyFile() == null &&
                !promptForPasswordKeyFile(currentGrid)) {
            return true;
        }	
        
        // Connecting reloads the grid's tree information through GridMouseListener, passing the
        // root's grid tree path. The two false flags match the ones used by the model-version
        // commands further down.
        if (cmdId == GRID_CONN_ID) {
            GridMouseListener.updateGridInfo(currentGrid.getGridNode().getCustomTree(), TTGridRootNode.getInstance().getGridPath(), 
                    currentGrid, false, false);
            retVal = true;
        } else if (cmdId == GRID_DISCONN_ID) {
            // Disconnect asks for confirmation with the grid's short name formatted into the
            // message. It only disconnects on a yes, but reports the action as handled either way.
            if(MessageDialog.confirm(Ide.getMainWindow(), 
                    MessageFormat.format(Messages.getString("TimesTenGrid.discFromGridConfirm"), currentGrid.getShortName()), 
                    Messages.getString("TimesTenGrid.discFromGridConfirmTitle"), null, true)) {
                currentGrid.disconnect();
            }
            retVal = true;
        } else if(cmdId == APPLY_GRID_ID) {
            // Apply-changes shows the pending model changes in a LatestModelChangesPanel. The
            // dialog's cancel and OK buttons are relabelled No and Yes, and the dialog is disposed
            // on close, sized 400 by 300 and centred on the main window. The panel receives the
            // dialog through setDialog and is registered under the apply-changes help topic.
            final LatestModelChangesPanel panel = new LatestModelChangesPanel(currentGrid, true, true);
            JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.MCWarningTitle"), panel);
            panel.setDialog(dialog);
            dialog.setButtonMask(7);
            dialog.setCancelButtonText(Messages.getString("TimesTen.common.no"));
            dialog.setOKButtonText(Messages.getString("TimesTen.common.yes"));
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);           
            dialog.setSize(400, 300);
            HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.GRID_APPLY_CHANGES.toString());
            IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
            dialog.getComponent(dialog.getCancelButtonMnemonic()).setFocusable(true);
            retVal = true;
        } else if(cmdId == EXPORT_MODEL_ID || cmdId == EXPORT_ID) {
            ExportImportObject configObjType = null;
            if(cmdId == EXPORT_MODEL_ID) {
                configObjType = ExportImportObject.GRID_MODEL;
            } else {
                AbstractNode node = (AbstractNode) context.getNode();
                if (node.isMembershipConfigNode()) {
                    configObjType = ExportImportObject.MEMBERSHIP_CONFIGURATION;
                } else if (node.isInstanceConfigNode()) {
                    configObjType = ExportImportObject.INSTANCE_CONFIGURATION;
                } else if (node.isSQLNetNode()) {
                    configObjType = ExportImportObject.SQLNET;
                } else if (node.isTNSNamesNode()) {
                    configObjType = ExportImportObject.TNS_NAMES;
                }  
            }
            launchExportImportUI(currentGrid, configObjType,true);
            retVal = true;
    	} else if(cmdId == EXPORT_CLIENT_ID) {
            launchExportClientDSN();
            retVal = true;
    	} else if(cmdId == IMPORT_ID) {
            ExportImportObject configObjType = null;     
            AbstractNode node = (AbstractNode) context.getNode();
            if (node.isMembershipConfigNode()) {
                configObjType = ExportImportObject.MEMBERSHIP_CONFIGURATION;
            } else if (node.isInstanceConfigNode()) {
                configObjType = ExportImportObject.INSTANCE_CONFIGURATION;
            } else if (node.isSQLNetNode()) {
                configObjType = ExportImportObject.SQLNET;
            } else if (node.isTNSNamesNode()) {
                configObjType = ExportImportObject.TNS_NAMES;
            }  
            launchExportImportUI(currentGrid, configObjType,false);
            retVal = true;
    	} else if(cmdId == USE_CURRENT_MODEL_ID) {
            GridMouseListener.updateGridInfo(currentGrid.getGridNode().getCustomTree(), null, 
                    currentGrid, false, false, ModelVersion.CURRENT);
            retVal = true;
        } else if (cmdId == USE_LATEST_MODEL_ID) {
            GridMouseListener.updateGridInfo(currentGrid.getGridNode().getCustomTree(), null, 
                    currentGrid, false, false);
            retVal = true;
        } else if (cmdId == STOP_GRID_ID) {
            StopGridWizardMain.getInstance().launchWizard();
            retVal = true;
        } else if(cmdId == START_GRID_ID) {
            StartGridWizardMain.getInstance().launchWizard();
            retVal = true;
        } else if(cmdId == NEW_DATA_INSTANCE_ID) {
            launchNewInstanceWizardUI(false);
        }
		
        // This is a separate if-chain from the one above. Each command id is tested against every
        // chain, and only the chain containing its branch acts on it.
        if (cmdId == GRID_EXEC_ALL_ID) {
            launchExecUI(new ExecuteCommandPanel(currentGrid));
            retVal = true;
        } else if ((cmdId == GRID_VIEW_MSGLOG_ID) || (cmdId == GRID_VIEW_ERRORLOG_ID)) {
            launchViewLogsUI(currentGrid, cmdId == GRID_VIEW_MSGLOG_ID ? LogViewerType.MSG : LogViewerType.ERROR);
            retVal = true;
        } else if(cmdId == GRID_SHOW_CHANGES_ID) {
            launchShowChanges(currentGrid);
            retVal = true;
        } else if(cmdId == SHELL_PROMPT_ID) {
            GridMouseListener.openEditor(currentGrid.getGridNode().getShellNode(), null, currentGrid);
            retVal = true;
        } else if(cmdId == INST_STATUS_ID) {
            GridMouseListener.openEditor(currentGrid.getGridNode().getInstStatusNode(), null, currentGrid);
            retVal = true;
        }
        
        // Load and start share one path, and shouldStart tells tryToLoadStart which of the two to
        // perform. The database is found by the node's short label, and the follow-up runs as a
        // callback handed to updateDBStatusOnRaptorTask. A database whose distribution map has no
        // elements cannot be loaded, so the user is offered the distribution dialog instead. For
        // example, a new database with no hosts distributed shows the confirm, and a yes opens
        // DatabaseDistributionPanel for it.
        if ((cmdId == LOAD_DB_ID) || (cmdId == START_DB_ID)) {
            final String dbName = context.getNode().getShortLabel();
            final boolean shouldStart = cmdId == START_DB_ID;
            
            final DatabaseObject db = currentGrid.getDatabase(dbName);
            currentGrid.updateDBStatusOnRaptorTask(db, () -> {
                //if there are no hosts in the distribution map
                if(db.getElementInDistMap().size() == 0) {
                    if (Common.displayConfirm(Ide.getMainWindow(), 
                        Messages.getString("TimesTenGrid.dbNoDistributionMessage"), Messages.getString("TimesTenGrid.startDB"), null, true)) {
                        DatabaseDistributionPanel.showDialog(currentGrid, currentGrid.getDatabase(dbName));
                    }
                } else {
                    // currentGrid is never reassigned in handleEvent, so it is effectively final
                    // and the lambdas here may capture it directly. This alias and the similar
                    // copies below only point at the same grid. Assigning currentGrid anywhere
                    // would stop these lambdas from compiling.
                    final GridObject copyPtr = currentGrid;
                    copyPtr.getDatabase(dbName).tryToLoadStart(shouldStart);
                }
            });
            retVal = true;
        } else if((cmdId == NEW_MGMT_INSTANCE_ID) || (cmdId == MGMT_INSTANCE_ID)) {
            launchNewInstanceWizardUI(true);
            retVal = true;
        } else if(cmdId == SWITCH_INSTANCE_ID) {
            //active switch
            ActiveStandbyPairManagement manager = new ActiveStandbyPairManagement(currentGrid);
            manager.activeSwitch();
            retVal = true;
        } else if(cmdId == STDBY_START_ID) {
            ActiveStandbyPairManagement manager = new ActiveStandbyPairManagement(currentGrid);
            manager.standbyStart();
            retVal = true;
        } else if(cmdId == STDBY_STOP_ID) {
            ActiveStandbyPairManagement manager = new ActiveStandbyPairManagement(currentGrid);
            manager.stopStandby();
            retVal = true;
        } else if(cmdId == REPLACE_ID) {
            // A management instance label may be a full dotted name or a bare instance name. When
            // the label contains a dot it is looked up as a whole. Otherwise it is paired with the
            // root's current host. For example, "h1.mgmt" is used as is, while "mgmt" under
            // current host "h1" is looked up by host "h1" and name "mgmt". The wizard is opened in
            // replace mode for that instance.
            InstanceObject inst;
            TTGridRootNode root = TTGridRootNode.getInstance();
            if(context.getNode().getShortLabel().contains(".")) {
                inst = currentGrid.getInstance(context.getNode().getShortLabel());
            } else {
                inst = currentGrid.getInstance(root.getCurrentHost(), context.getNode().getShortLabel());
            }
            launchGUI(new NewInstanceWizard(true, inst), Messages.getString("TimestenGrid.replaceMgmtTitle"), new Dimension(500, 430));
            retVal = true;
        } else if ((cmdId == OPEN_DB_ID)) {
            final String dbName = context.getNode().getShortLabel();
            final DatabaseObject db = currentGrid.getDatabase(dbName);
            GridCommand cmd = GridCommand.OPEN_DATABASE;
            cmd.prepareCommand(dbName);
            final GridObject gridCopy = currentGrid;
            currentGrid.updateDBStatusOnRaptorTask(db, () -> {
                if(db.getElementInDistMap().size() == 0) {
                    if (Common.displayConfirm(Ide.getMainWindow(), 
                        Messages.getString("TimesTenGrid.dbNoDistributionMessage"), Messages.getString("TimesTenGrid.openDB"), null, true)) {
                        DatabaseDistributionPanel.showDialog(gridCopy, gridCopy.getDatabase(dbName));
                    }
                } else {
                    currentGrid.executeCommandOnRaptorTask(MessageFormat.format(Messages.getString("TimesTenGrid.openingDBCommand"), dbName), 
                        cmd, new Runnable() {
                            public void run() {
                                Common.displayInfoMsg(null, 
                                    MessageFormat.format(Messages.getString("TimesTenGrid.openDBStarted"), dbName), 
                                    Messages.getString("TimesTenGrid.commandIssued"));
                            }
                        }, false);	//and show an info dialog when command start succeeds				
                }
            });
            retVal = true;
        } else if ((cmdId == REDISTRIBUTE_DB_ID)) {
            final String dbName = context.getNode().getShortLabel();
            final GridObject currGrid = currentGrid;
            final DatabaseObject db = currentGrid.getDatabase(dbName);
            currentGrid.updateDBStatusOnRaptorTask(db, () -> {
                DatabaseDistributionPanel.showDialog(currGrid, currGrid.getDatabase(dbName)); 
            });
            retVal = true;
        } else if ((cmdId == DESTROY_DB_ID)) {
            final DatabaseObject db = currentGrid.getDatabase(context.getNode().getShortLabel());
            currentGrid.updateDatabasesConnectionCountOnRaptorTask(db, () -> {
                DbDestroyDialog.showDBDestroyDialog(currentGrid, db);
            });
            retVal = true;
        } else if (cmdId == NEW_CS_CONN_ID) {
            launchNewConnectable(currentGrid, currentGrid.getDBDef(TTGridRootNode.getInstance().getCurrentDB()), true);
            retVal = true;
        } else if (cmdId == NEW_D_CONN_ID) {
            launchNewConnectable(currentGrid, currentGrid.getDBDef(TTGridRootNode.getInstance().getCurrentDB()), false);
            retVal = true;
        } else if (cmdId == EXPORT_CONN_ID) {
            String connName = context.getNode().getShortLabel();
            ConnectableObject conn = currentGrid.getDBDef(TTGridRootNode.getInstance().getCurrentDB()).getConnectable(connName);
            DatabaseConnectablesPanel.exportMenuActionPerformed(conn);
            retVal = true;
        } else if (cmdId == DELETE_CONN_ID) {
            String connName = context.getNode().getShortLabel();
            currentGrid.getDBDef(TTGridRootNode.getInstance().getCurrentDB()).getConnectable(connName).deleteConfirmDialog(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.deleteConnectable"), connName), 
                    Messages.getString("TimesTenGrid.deleteConnTitle"), null, () -> {
                closeEditor(currentGrid, ConnectablesEditor.class, connName);
            });
        } else if (cmdId == EDIT_CONN_ID) {
            String conName = context.getNode().getShortLabel();
            String currentDB = TTGridRootNode.getInstance().getCurrentDB();
            launchEditConnectable(currentGrid, currentGrid.getDBDef(currentDB), 
                    currentGrid.getDBDef(currentDB).getConnectable(conName));
        } else if (cmdId == EXPORT_DBDEF_ID) {
            currentGrid.getDBDef(TTGridRootNode.getInstance().getCurrentDB()).exportDBDef();
        } else if (cmdId == DELETE_DBDEF_ID) {
            String dbdefName = context.getNode().getShortLabel();
            final DBDefObject dbDef = currentGrid.getDBDef(dbdefName);
            dbDef.deleteConfirmDialog(Ide.getMainWindow(),
                    MessageFormat.format(Messages.getString("TimesTenGrid.destroyDBDefWNameConfirmation"), dbdefName),
                    Messages.getString("TimesTenGrid.destroyDBDefConfirmation"), null, 
                            () -> closeEditor(currentGrid, DBDefEditor.class, dbDef.getName()));
            retVal = true;
        } else if ((cmdId == CREATE_DB_ID)) {
            String dbdefName = context.getNode().getShortLabel();
            
            //verify if there are data instances
            if(currentGrid.getAllDataInstances().size() == 0) {
                Common.displayErrorMsg(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.dbNotCreatedNoDataInst"), dbdefName));
                return true;
            }
            GridCommand cmd = GridCommand.CREATE_DATABASE;
            cmd.prepareCommand(dbdefName);
            currentGrid.executeCommandOnRaptorTask(Messages.getString("TimesTenGrid.creatingDB"), cmd, new Runnable() {
                public void run() {
                    Common.displayInfoMsg(null, 
                        MessageFormat.format(Messages.getString("TimesTenGrid.successcreatingDB"), dbdefName), 
                        Messages.getString("TimesTenGrid.commandIssued")); 
                }
            }, true);	//and show an info dialog when command start succeeds					
            retVal = true;
        } else if((cmdId == NEW_DB_ID)) {
            //verify if there are data instances
            if(currentGrid.getAllDataInstances().size() == 0) {
                Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TimesTenGrid.cantCreateDBsNoDataInst"));
                return true;
            }
            WizardMain.getInstance().launchWizard();
            retVal = true;
        } else if ((cmdId == NEW_DBDEF_ID)) {
            launchNewDBDef(currentGrid);
            retVal = true;
        } else if ((cmdId == EDIT_DBDEF_ID)) {
            launchEditDBDef(currentGrid, currentGrid.getDBDef(context.getNode().getShortLabel()));
            retVal = true;
        } else if((cmdId == STOP_DB_ID) || (cmdId == CLOSE_DB_ID) || (cmdId == UNLOAD_DB_ID)) {
            DatabaseObject db = currentGrid.getDatabase(context.getNode().getShortLabel());
            showDisconnectionConfirmation(db, currentGrid, cmdId);
            retVal = true;
        } else if((cmdId == START_INSTANCE_ID) || (cmdId == START_SERVER_INST_ID) 
                || (cmdId == EDIT_INSTANCE_ID) || (cmdId == STOP_INSTANCE_ID) 
                || (cmdId == STOP_SERVER_INST_ID) || (cmdId == INSTANCE_EXEC_ID)) {
            InstanceObject inst = currentGrid.getInstance(currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost()),
                    context.getNode().getShortLabel());
            if (cmdId == START_INSTANCE_ID) {
                InstanceActionPanel.showStartInstanceDialog(inst);
            } else if (cmdId == START_SERVER_INST_ID) {
                InstanceActionPanel.showStartServerInstDialog(inst);
            } else if (cmdId == EDIT_INSTANCE_ID) {
                launchEditInstanceUI(inst);
            } else if (cmdId == STOP_INSTANCE_ID) {
                InstanceActionPanel.showStopInstanceDialog(inst);
            } else if (cmdId == STOP_SERVER_INST_ID) {
                InstanceActionPanel.showStopServerInstDialog(inst);
            } else if (cmdId == INSTANCE_EXEC_ID) {
                launchExecUI(new ExecuteCommandPanel(inst, currentGrid));
            }
            retVal = true;
        } else if (cmdId == HOST_EXEC_ID) {
            HostObject host = currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
            launchExecUI(new ExecuteCommandPanel(host, currentGrid));
            retVal = true;            
        } else if (cmdId == DELETE_HOST_ID) {
            HostObject host = currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
            if((host != null) && (host.canBeDeleted(currentGrid))) {
                host.deleteConfirmDialog(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.deleteHostInfo"), host.getName()),
                        Messages.getString("TimesTenGrid.deleteHost"), null, 
                        () -> closeEditor(currentGrid, HostEditor.class, host.getName()));
            } 
            retVal = true;      
        } else if(cmdId == NEW_HOST_ID) {
            launchNewHostUI();
            retVal = true;
        } else if(FILTER_ID == cmdId) {
            // launch the filter dialog.
            currentGrid.getGridNode().launchNodeFilter(currentGrid);
            retVal = true;
        } else if(CLEAR_FILTER_ID == cmdId) {
            // clear the filter.
            currentGrid.getGridNode().clearHostFilter(currentGrid);
            retVal = true;
        } else if(cmdId == ASSIGN_DSGS_ID) {
            launchAssignDSGsUI(currentGrid);
            retVal = true;
        } else if(cmdId == CLONE_HOST_ID) {
            launchCloneHostUI(context.getNode().getShortLabel());
            retVal = true;
        } else if(cmdId == NEW_PG_ID) {
            launchNewPGUI();
            retVal = true;
        } else if(cmdId == EDIT_PG_ID) {
            launchEditPG(currentGrid.getPhysicalGroup(context.getNode().getShortLabel()));
            retVal = true;
        } else if(cmdId == DELETE_PG_ID) {
            PhysicalGroupObject physicalGroup = currentGrid.getPhysicalGroup(context.getNode().getShortLabel());
            physicalGroup.deleteConfirmDialog(Ide.getMainWindow(),
                    MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleteConfirmation"), physicalGroup.getName()),
                    Messages.getString("TimesTenGrid.physicalGroupDelete"), null, null);
            retVal = true;           
        } else if(cmdId == EDIT_HOST_ID) {
            launchEditHostUI(context.getNode().getShortLabel());
            retVal = true;      
        } else if(cmdId == NEW_INSTANCE_ID) {
            launchNewInstanceUI();
            retVal = true;      
        } else if(cmdId == NEW_INSTALLATION_ID) {
            HostObject host = currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
            launchNewInstallationUI(host);
            retVal = true;      
        } else if(cmdId == DELETE_INSTALLATION_ID) {
            HostObject host = currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
            InstallationObject inst = host.getInstallation(context.getNode().getShortLabel());
            inst.deleteConfirmDialog(Ide.getMainWindow(), 
                    MessageFormat.format(Messages.getString("TimesTenGrid.installationDeleteConfirmation"), 
                            inst.getFullName()), 
                    Messages.getString("TimesTenGrid.installationDelete"), null, 
                            () -> closeEditor(currentGrid, InstallationEditor.class, inst.getFullName()));
            retVal = true;      
        } else if(cmdId == DELETE_INSTANCE_ID) {
            InstanceObject inst;
            String name = context.getNode().getShortLabel();
            if(name.contains(".")) {
                inst = currentGrid.getInstance(name);
            } else {
                inst = currentGrid.getInstance(TTGridRootNode.getInstance().getCurrentHost(), name);
            }
            if(inst.isMgmtInstance()) {
                TTGridRootNode.getInstance().setCurrentHost(inst.getHost().getName());
                inst.deleteConfirmDialog(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.deleteInstanceConfirm"), inst.getFullName()),
                    Messages.getString("TimesTenGrid.deleteInstance"), null, () -> closeEditor(currentGrid, InstanceEditor.class, inst.getFullName()));
            } else {
                inst.deleteConfirmDialog(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.deleteInstanceInfo"), inst.getFullName()),
                        Messages.getString("TimesTenGrid.deleteInstance"), null, () -> closeEditor(currentGrid, InstanceEditor.class, inst.getFullName()));
            }           
            retVal = true;      
        } else if (cmdId ==  CREATE_REPOSITORY_ID) {
            launchGUI(new CreateRepositoryPanel(), Messages.getString("TimesTenGrid.RepositoryCreate"), new Dimension(450, 300));
            retVal = true;
        } else if (cmdId == DETACH_REPOSITORY_ID) {
            String repName = context.getNode().getShortLabel();
            RepositoryObject repOb = currentGrid.getRepository(repName);
            if (MessageDialog.confirm(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.RepositoryDetachConfirm"), repName), 
                    Messages.getString("TimesTenGrid.RepositoryDetach"), null, true)) {
                repOb.detach(() -> closeEditor(currentGrid, RepositoryEditor.class, repName));
            }
            retVal =  true;
        }
        return retVal;
    } 
    
    /**
     * Closes the open editors that show the named object. Only TTBaseEditor instances whose
     * context property "gridName" equals this grid's name are considered. For instance and
     * installation editors the label compared is the current host, a dot and the node label; for
     * others it is the bare node label. For example, with current host "h1", an InstanceEditor on
     * "i1" matches name "h1.i1". The loop does not stop at the first hit, so every matching editor
     * closes.
     */
    private void closeEditor(final GridObject currGrid, Class<?> cl, String name) {
        for (Editor editor : EditorManager.getEditorManager().getAllEditors()) {
            if (editor instanceof TTBaseEditor) {
                if ((editor.getContext().getProperty("gridName")).equals(currGrid.getName())) {
                    StringBuilder label = new StringBuilder();
                    if ((editor instanceof InstanceEditor) || (editor instanceof InstallationEditor)) {
                        label.append(TTGridRootNode.getInstance().getCurrentHost());
                        label.append(".");
                    } 
                    label.append(editor.getContext().getNode().getShortLabel());
                    if(cl.isInstance(editor) && name.equals(label.toString())) {
                        // closeEditors takes a list, so the matched editor is wrapped in a
                        // one-element list. Delete callbacks may run off the event thread, so the
                        // close is moved onto it with invokeAndWait, and the caller waits for it.
                        // On the event thread the close happens directly. A failure or
                        // interruption is logged and the loop continues.
                        final List<TTBaseEditor> list = Arrays.asList((TTBaseEditor)editor);
                        if(!SwingUtilities.isEventDispatchThread()) {
                            try {
                                SwingUtilities.invokeAndWait(() -> EditorManager.getEditorManager().closeEditors(list));
                            } catch (InvocationTargetException | InterruptedException ex) {
                                Logger.getLogger(GridObject.class.getName()).log(Level.SEVERE, 
                                    ex.getMessage());
                            }
                        } else {
                            EditorManager.getEditorManager().closeEditors(list);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * After the database's connection count is refreshed, this validates the state, picks the
     * title, message and command for stop, close or unload, and shows a confirmation dialog. The
     * command runs only when the dialog is accepted. Invalid states end with an error message and
     * no dialog: closing a database that is not open, unloading one that is open or not loaded,
     * and stopping one that is not loaded.
     */
    private void showDisconnectionConfirmation(final DatabaseObject db, final GridObject currentGrid, final int cmdId) {
        currentGrid.updateDatabasesConnectionCountOnRaptorTask(db, () -> {
            Runnable doCommand;
            String title;
            String message = "";
            final String dbName = db.getName();
            boolean isForceOptionSupported;
            JEWTDialog dialog;
            TTGUIBasePanel panel;
            final JTextPane forceOptWarnText;
            final JCheckBox forceDisconnect;
        
            doCommand = null;
            title = "";
            // The force-disconnect checkbox and the disconnect-aware messages are used only when
            // the grid's version is at least 18.1.2.0.0.
            isForceOptionSupported = Common.gridVersionGreaterThanOrEqual(currentGrid, "18.1.2.0.0");
            // The checkbox is always created but added to the panel only for stop and unload on a
            // new enough grid. doCommand reads it when it runs after the dialog closes, so the
            // user's final choice is what gets sent.
            forceDisconnect = new JCheckBox(Messages.getString("TimesTenGrid.forceDisconnect"));
            // Close requires an open database. The close command goes to a background task and
            // reports an info message once it has been issued.
            if (cmdId == CLOSE_DB_ID) {
                if (!db.getDBStatus().isOpen()) {
                    Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TimesTenGrid.dbIsAlreadyClosed"));
                    return;
                }
                title = Messages.getString("TimesTenGrid.closeDBConfirmTitle");
                message = Messages.getString("TimesTenGrid.closeDBConfirm");
                doCommand = () -> {
                    GridCommand cmd = GridCommand.CLOSE_DATABASE;
                    cmd.prepareCommand(dbName);
                    currentGrid.executeCommandOnRaptorTask(MessageFormat.format(Messages.getString("TimesTenGrid.closingDBCommand"), dbName), cmd,
                            () -> Common.displayInfoMsg(null, MessageFormat.format(Messages.getString("TimesTenGrid.closeDBStarted"), dbName), 
                                    Messages.getString("TimesTenGrid.commandIssued")), false); 
                };
            } else if (cmdId == UNLOAD_DB_ID) {
                if (db.getDBStatus().isOpen()) {
                    Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TimesTenGrid.dbIsOpen"));
                    return;
                }
                if (!db.getDBStatus().isLoaded()) {
                    Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TimesTenGrid.dbIsAlreadyUnloaded"));
                    return;
                }
                title = Messages.getString("TimesTenGrid.unloadDBConfirmTitle");
                message = isForceOptionSupported ? Messages.getString("TimesTenGrid.unloadDBConfirmDBDisconn") : Messages.getString("TimesTenGrid.unloadDBConfirm");
                doCommand = () -> {
                    GridCommand cmd = GridCommand.UNLOAD_DATABASE;
                    if (isForceOptionSupported) {
                        GridCommand unload = GridCommand.PERL_UNLOAD_DATABASE;
                        final String forceDiscFlag = forceDisconnect.isSelected() ? "-forceDisconnect" : "" ;
                        unload.prepareCommand(dbName, forceDiscFlag);
                        currentGrid.executePerlOnSwingWorker(MessageFormat.format(Messages.getString("TimesTenGrid.tituloUnloadDBCommand"), dbName), 
                                MessageFormat.format(Messages.getString("TimesTenGrid.unloadingDBCommand"), dbName), unload, 
                                MessageFormat.format(Messages.getString("TimesTenGrid.successUnloadDBCommand"), dbName), 
                                MessageFormat.format(Messages.getString("TimesTenGrid.failedUnloadDBCommand"), dbName));
                    } else {
                        cmd.prepareCommand(dbName);
                        currentGrid.executeCommandOnRaptorTask(MessageFormat.format(Messages.getString("TimesTenGrid.unloadingDBCommand"), dbName), cmd,
                                () -> Common.displayInfoMsg(null, MessageFormat.format(Messages.getString("TimesTenGrid.unloadDBStarted"), dbName), 
                                        Messages.getString("TimesTenGrid.commandIssued")), false);
                    }
                };
            } else if (cmdId == STOP_DB_ID) {
                title = Messages.getString("TimesTenGrid.stopDBConfirmTitle");
                message = isForceOptionSupported ? Messages.getString("TimesTenGrid.stopDBConfirmDBDisconn") : Messages.getString("TimesTenGrid.stopDBConfirm");
                if (!db.getDBStatus().isLoaded()) {
                    Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TimesTenGrid.dbIsAlreadyStopped"));
                    return;
                }
                doCommand = () -> {
                    // Flags are passed as empty strings when not wanted. For example, on an
                    // 18.1.2.0.0 grid with the box ticked, the command is prepared with the
                    // database name, "-dbDisconnect" and "-forceDisconnect". On an older grid,
                    // where the box is not shown and so stays unticked, both flags are empty.
                    GridCommand cmd = GridCommand.PERL_STOP_DATABASE;
                    final String distOptionFlag = isForceOptionSupported ? "-dbDisconnect" : "";
                    final String forceDiscFlag = forceDisconnect.isSelected() ? "-forceDisconnect" : "" ;
                    cmd.prepareCommand(dbName, distOptionFlag, forceDiscFlag);
                    currentGrid.executePerlOnSwingWorker(MessageFormat.format(Messages.getString("TimesTenGrid.tituloStopDBCommand"), dbName), 
                            MessageFormat.format(Messages.getString("TimesTenGrid.stopingDBCommand"), dbName), cmd, 
                            MessageFormat.format(Messages.getString("TimesTenGrid.successStopDBCommand"), dbName), 
                            MessageFormat.format(Messages.getString("TimesTenGrid.failedStopDBCommand"), dbName));
                };
            }
            // Read-only, non-focusable text panes styled with the look-and-feel label colour, font
            // and border act as wrapping labels. Only the width and height of the bounds rectangle
            // are changed, and they become a 250 by 80 preferred size.
            final JTextPane dbdefLabelText = new JTextPane();
            dbdefLabelText.setOpaque(false);
            dbdefLabelText.setEditable(false);
            dbdefLabelText.setFocusable(false);
            dbdefLabelText.setBackground(UIManager.getColor("Label.background"));
        
            dbdefLabelText.setFont(UIManager.getFont("Label.font"));
            dbdefLabelText.setBorder(UIManager.getBorder("Label.border"));
            Rectangle tmpRect = dbdefLabelText.getBounds();
            tmpRect.width = 250;
            tmpRect.height = 80;
            dbdefLabelText.setPreferredSize(new Dimension(tmpRect.width, tmpRect.height));
            // The chosen message is a MessageFormat pattern that gets the database name as its
            // only argument.
            dbdefLabelText.setText(MessageFormat.format(message, dbName));
        
            forceOptWarnText = new JTextPane();
            forceOptWarnText.setOpaque(false);
            forceOptWarnText.setEditable(false);
            forceOptWarnText.setFocusable(false);
            forceOptWarnText.setBackground(UIManager.getColor("Label.background"));
            forceOptWarnText.setFont(UIManager.getFont("Label.font"));
            forceOptWarnText.setBorder(UIManager.getBorder("Label.border"));
            tmpRect = forceOptWarnText.getBounds();
            tmpRect.width = 250;
            tmpRect.height = 80;
            forceOptWarnText.setPreferredSize(new Dimension(tmpRect.width, tmpRect.height));
            forceOptWarnText.setText(Messages.getString("TimesTenGrid.forceDisconnectWarning"));
        
            panel = new TTGUIBasePanel();
            panel.setLayout(new GridBagLayout());
            
            Object[] params;
            panel.add(dbdefLabelText, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        
            // The panel stacks the message in GridBag row 0 and, when the force option applies,
            // the checkbox in row 1 and its warning in row 2, all filling their cells with equal
            // weight. Close never shows the force option.
            if (isForceOptionSupported && (cmdId != CLOSE_DB_ID)) {
                params = new Object[] {dbdefLabelText, forceDisconnect, forceOptWarnText};
                panel.add(forceDisconnect, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
                panel.add(forceOptWarnText, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
            } else {
                params = new Object[] {dbdefLabelText};
            }
            // The dialog is sized 400 by 200, disposed on close and centred. The panel listens to
            // its buttons. The OK result is read after setVisible returns.
            HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.STOP_CLOSE_UNLOAD.toString());
            dialog = UIUtils.createPanelDialog(panel, title, panel);
            panel.setDialog(dialog);
            dialog.setButtonMask(7);
            final Dimension dim = new Dimension(400, 200);
            dialog.setSize(dim);
            dialog.setMinimumSize(dim);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
            dialog.addActionListener(panel);
            dialog.setVisible(true);
        
            if (dialog.isOked()) {
                doCommand.run();
            }
        });
    }
    
    /**
     * Returns false for every action, so this controller never sets the enabled state through
     * updates; menuWillShow does that when it builds the menu.
     */
    public boolean update(IdeAction action, Context context) {
        return false;
    }

    public boolean handleDefaultAction(Context context) {
        return true;
    }

    public void menuWillHide(ContextMenu menu) {
    }

    /**
     * Builds the popup for the clicked node. The IDE's New item is removed first. With no
     * selection nothing is added. Every branch also requires a single selection, so a
     * multi-selection gets no grid items. Branches are tested in order and the first node kind
     * that matches decides the items. The float passed with each item chooses the menu section it
     * lands in.
     */
    public void menuWillShow(ContextMenu menu) {
        Context context = menu.getContext();

        NavigatorConstants.removeNewMenuItem(menu);
        
        Element[] selectedElements = context.getSelection();
        if (selectedElements.length == 0) {
            return;
        }
        boolean isMultiSelection = selectedElements.length > 1;
        
        Element firstElement = selectedElements[0];
        AbstractNode firstNode = (AbstractNode) firstElement;
        // The root node gets the four grid-level entries that work without a current grid. The SSH
        // test entry is placed in the file-exit section.
        if(!isMultiSelection && firstElement instanceof TTGridRootNode) {
            menu.add(menu.createMenuItem(ACTION_GRID_WIZARD), 1.0F);
            menu.add(menu.createMenuItem(ACTION_NEW_GRID), 1.0F);
            menu.add(menu.createMenuItem(ACTION_MANAGE_GRID), 1.0F);
            menu.add(menu.createMenuItem(ACTION_TEST_GRID), MenuConstants.SECTION_FILE_EXIT);
        } else if(!isMultiSelection && firstNode.isGridNode()) {
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject grid = root.getGrid(root.getCurrentGrid());
            boolean isGridPopulated = (null != grid) && grid.isPopulated();
            JMenu submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.new"), 0);
            submenu.add(ACTION_NEW_DATA_INSTANCE);
            submenu.add(ACTION_MGMT_INSTANCE);
            submenu.setEnabled(isGridPopulated);
            menu.add(submenu, 1.0F);
            
            JMenuItem menuItem = menu.createMenuItem(ACTION_GRID_CONN);
            menuItem.setEnabled(!isGridPopulated);
            menu.add(menuItem, 1.0F);
            menuItem = menu.createMenuItem(ACTION_GRID_DISCONN);
            menuItem.setEnabled(grid.isPopulated());
            menu.add(menuItem, 1.0F);
            menu.add(menu.createMenuItem(ACTION_REMOVE_GRID), 1.0F);
            submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.gridModel"), 0);
            submenu.add(menu.createMenuItem(ACTION_GRID_SHOW_CHANGES));
            submenu.add(menu.createMenuItem(ACTION_APPLY_GRID));
            submenu.add(menu.createMenuItem(ACTION_EXPORT_MODEL));
            
            // The two sync choices sit in one ButtonGroup, so only one can be selected. The
            // selected item mirrors the model version the grid is currently showing.
            JMenu subsubmenu = menu.createSubMenu(Messages.getString("TimesTenGrid.SyncGrid"), 0);
            ButtonGroup syncModel = new ButtonGroup();

            JRadioButtonMenuItem latestModel = new JRadioButtonMenuItem(ACTION_USE_LATEST_MODEL);
            latestModel.setSelected(grid.getShowingVersion() == ModelVersion.LATEST);
            syncModel.add(latestModel);
            subsubmenu.add(latestModel);

            JRadioButtonMenuItem currentModel = new JRadioButtonMenuItem(ACTION_USE_CURRENT_MODEL);
            currentModel.setSelected(grid.getShowingVersion() == ModelVersion.CURRENT);
            syncModel.add(currentModel);
            subsubmenu.add(currentModel);
            submenu.add(subsubmenu);
            
            submenu.setEnabled(isGridPopulated);
            menu.add(submenu, MenuConstants.SECTION_FILE_IMPORT_EXPORT);
            submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.InspectLogMenu"), 0);
            submenu.add(ACTION_VIEW_MSGLOG);
            submenu.add(ACTION_VIEW_ERRORLOG);
            submenu.setEnabled(isGridPopulated);      
            menu.add(submenu, MenuConstants.SECTION_FILE_ADDINS);
    	
            // Start grid stays enabled on an unpopulated grid, while status, active switch,
            // standby start, standby stop and stop grid need it populated.
            submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.gridCtrl"), 0);
            submenu.add(menu.createMenuItem(ACTION_START_GRID));
            menuItem = menu.createMenuItem(ACTION_INST_STATUS);
            menuItem.setEnabled(isGridPopulated);
            submenu.add(menuItem);
            menuItem = menu.createMenuItem(ACTION_SWITCH_INSTANCE);
            menuItem.setEnabled(isGridPopulated);
            submenu.add(menuItem);
            menuItem = menu.createMenuItem(ACTION_STDBY_START);
            menuItem.setEnabled(isGridPopulated);
            submenu.add(menuItem);
            menuItem = menu.createMenuItem(ACTION_STDBY_STOP);
            menuItem.setEnabled(isGridPopulated);
            submenu.add(menuItem);
            menuItem = menu.createMenuItem(ACTION_STOP_GRID);
            menuItem.setEnabled(isGridPopulated);
            submenu.add(menuItem);
            menu.add(submenu, MenuConstants.SECTION_FILE_ADDINS);

            submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.execute"), 0);
            submenu.add(ACTION_GRID_EXEC_ALL);
            submenu.add(SHELL_PROMPT_PG);
            submenu.setEnabled(isGridPopulated);
            menu.add(submenu, MenuConstants.SECTION_FILE_ADDINS);
            menu.add(menu.createMenuItem(ACTION_GRID_PROP), MenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
        } else if (!isMultiSelection && firstNode.isDBDefFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_DBDEF), 1.0F);
        } else if (!isMultiSelection && firstNode.isDatabaseFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_DB), 1.0F);
        } else if (!isMultiSelection && (firstNode.isDBDefNode())) {
            // Create database is enabled only when the definition named by the root's current DB
            // is applied to the current model. Edit, export and delete stay enabled.
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject grid = root.getGrid(root.getCurrentGrid());
            DBDefObject db = grid.getDBDef(root.getCurrentDB());
            boolean isDbDefInGrid = db.isAppliedToCurrent();
            
            JMenuItem menuItem = menu.createMenuItem(ACTION_CREATE_DB);
            menuItem.setEnabled(isDbDefInGrid);
            menu.add(menuItem, 1.0F);
            menu.add(menu.createMenuItem(ACTION_EDIT_DBDEF), 1.0F);
            menu.add(menu.createMenuItem(ACTION_EXPORT_DBDEF), JDeveloperMenuConstants.SECTION_FILE_ERASE_REMOVE);
            menu.add(menu.createMenuItem(ACTION_DELETE_DBDEF), JDeveloperMenuConstants.SECTION_FILE_ADDINS);
        } else if(!isMultiSelection && firstNode.isHostFolderNode()) {
            // The management host folder gets a submenu of active/standby and
            // new-management-instance actions. A plain host folder gets new host, DSG assignment
            // and the two filter entries.
            if(firstNode.isMgmtHostFolderNode()) {
                JMenu submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.gridMgmt"), 0);
                submenu.add(ACTION_SWITCH_INSTANCE);
                submenu.add(ACTION_STDBY_START);
                submenu.add(ACTION_STDBY_STOP);
                submenu.add(ACTION_NEW_MGMT_INSTANCE);
                submenu.setEnabled(true);
                menu.add(submenu, 1.0F);
            } else {
                menu.add(menu.createMenuItem(ACTION_NEW_HOST), 1.0F);
                menu.add(menu.createMenuItem(ACTION_ASSIGN_DSGS), 1.0F);
                menu.add(menu.createMenuItem(ACTION_FILTER), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
                menu.add(menu.createMenuItem(ACTION_CLEAR_FILTER), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
            }
        } else if(!isMultiSelection && firstNode.isHostNode()) {
            // Executing a command on a host is enabled only when the current host is applied to
            // the current model. Clone, edit and delete stay enabled.
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject grid = root.getGrid(root.getCurrentGrid());
            HostObject host = grid.getHost(root.getCurrentHost());
            boolean isHostApplied = host.isAppliedToCurrent();
            menu.add(menu.createMenuItem(ACTION_CLONE_HOST), 1.0F);
            JMenuItem menuItem = menu.createMenuItem(ACTION_HOST_EXEC);
            menuItem.setEnabled(isHostApplied);
            menu.add(menuItem, 1.0F);
            menu.add(menu.createMenuItem(ACTION_EDIT_HOST), 1.0F);
            menu.add(menu.createMenuItem(ACTION_DELETE_HOST), JDeveloperMenuConstants.SECTION_FILE_ERASE_REMOVE);
        } else if(!isMultiSelection && firstNode.isInstallationFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_INSTALLATION), 1.0F);
        } else if(!isMultiSelection && firstNode.isInstallationNode()) {
            menu.add(menu.createMenuItem(ACTION_DELETE_INSTALLATION), 1.0F);
        } else if(!isMultiSelection && firstNode.isInstanceFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_INSTANCE), 1.0F);
        } else if(!isMultiSelection && firstNode.isMgmtInstanceNode()) {
            menu.add(menu.createMenuItem(ACTION_REPLACE), 1.0F);  
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject currentGrid = root.getGrid(root.getCurrentGrid());
            String fullName = currentGrid.getExecutor().getWorkingHost().getHostName() + "." + currentGrid.getExecutor().getWorkingHost().getInstanceName();
        
            InstanceObject inst;
            if(context.getNode().getShortLabel().contains(".")) {
                inst = currentGrid.getInstance(context.getNode().getShortLabel());
             } else {
                inst = currentGrid.getInstance(root.getCurrentHost(), context.getNode().getShortLabel());
            }
            if(!inst.isAppliedToCurrent() || 
                    ((currentGrid.getProperties().getVersion() == 1) && !fullName.equalsIgnoreCase(inst.getFullName()))) {
                menu.add(menu.createMenuItem(ACTION_DELETE_INSTANCE), JDeveloperMenuConstants.SECTION_FILE_EXIT);   
            }
        } else if(!isMultiSelection && firstNode.isInstanceNode()) {
            // The instance is resolved from the root's current host and current instance, not from
            // the node label. A missing instance counts as not applied, which disables edit,
            // execute and the control submenu. Delete stays enabled.
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject grid = root.getGrid(root.getCurrentGrid());
            InstanceObject inst = grid.getInstance(root.getCurrentHost(), root.getCurrentInstance());
            boolean isInstanceApplied = (inst != null) && inst.isAppliedToCurrent();
            
            JMenuItem menuItem = menu.createMenuItem(ACTION_EDIT_INSTANCE);
            menuItem.setEnabled(isInstanceApplied);
            menu.add(menuItem, 1.0F);
            menuItem = menu.createMenuItem(ACTION_INSTANCE_EXEC);
            menuItem.setEnabled(isInstanceApplied);
            menu.add(menuItem, MenuConstants.SECTION_FILE_ADDINS);

            JMenu submenu = menu.createSubMenu(Messages.getString("TimesTenGrid.instCtrl"), 0);
            submenu.add(menu.createMenuItem(ACTION_START_INSTANCE));
            submenu.add(menu.createMenuItem(ACTION_STOP_INSTANCE));
 
            JMenu subMenu = menu.createSubMenu(Messages.getString("TimesTenGrid.server"), 0);
            subMenu.add(menu.createMenuItem(ACTION_START_SERVER_INST));
            subMenu.add(menu.createMenuItem(ACTION_STOP_SERVER_INST));
            submenu.setEnabled(isInstanceApplied);
            submenu.add(subMenu);
            menu.add(submenu, MenuConstants.SECTION_FILE_ADDINS);
            menu.add(menu.createMenuItem(ACTION_DELETE_INSTANCE), JDeveloperMenuConstants.SECTION_FILE_EXIT);
        } else if(!isMultiSelection && firstNode.isDatabaseNode()) {
            // Database actions are enabled only when the grid has a database under the root's
            // current DB name. Destroy is added without that check.
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject grid = root.getGrid(root.getCurrentGrid());
            boolean dbDefInGrid = grid.getDatabase(root.getCurrentDB()) != null;
            
            JMenuItem menuItem = menu.createMenuItem(ACTION_START_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, 1.0F);
            menuItem = menu.createMenuItem(ACTION_LOAD_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, 1.0F);
            menuItem = menu.createMenuItem(ACTION_OPEN_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, 1.0F);
            menuItem = menu.createMenuItem(ACTION_REDISTRIBUTE_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, 1.0F);
            menu.add(menu.createMenuItem(ACTION_DESTROY_DB), JDeveloperMenuConstants.SECTION_FILE_ERASE_REMOVE);
            menuItem = menu.createMenuItem(ACTION_STOP_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, JDeveloperMenuConstants.SECTION_FILE_EXIT);
            menuItem = menu.createMenuItem(ACTION_CLOSE_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, JDeveloperMenuConstants.SECTION_FILE_EXIT);
            menuItem = menu.createMenuItem(ACTION_UNLOAD_DB);
            menuItem.setEnabled(dbDefInGrid);
            menu.add(menuItem, JDeveloperMenuConstants.SECTION_FILE_EXIT);
        } else if(!isMultiSelection && firstNode.isCSConnectableFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_CS_CONN), 1.0F);
        } else if(!isMultiSelection && firstNode.isDirConnectableFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_D_CONN), 1.0F);
        } else if(!isMultiSelection && firstNode.isConnectableNode()) {
            menu.add(menu.createMenuItem(ACTION_EXPORT_CONN), 1.0F);
            menu.add(menu.createMenuItem(ACTION_DELETE_CONN), JDeveloperMenuConstants.SECTION_FILE_ERASE_REMOVE);
            menu.add(menu.createMenuItem(ACTION_EDIT_CONN), 1.0F);
        } else if(!isMultiSelection && firstNode.isPGFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_NEW_PG), 1.0F);
        } else if(!isMultiSelection && firstNode.isPGNode()) {
            menu.add(menu.createMenuItem(ACTION_EDIT_PG), 1.0F);
            menu.add(menu.createMenuItem(ACTION_DELETE_PG), 1.0F);
        } else if(!isMultiSelection && firstNode.isConfigObjectNode()) {
            menu.add(menu.createMenuItem(ACTION_IMPORT), 1.0F);
            JMenuItem exportMenu = menu.createMenuItem(ACTION_EXPORT);
            GridObject currentGrid = TTGridRootNode.getInstance().getGrid((TTGridRootNode.getInstance().getCurrentGrid()));
            ConfigObject configObject = null;
            if (firstNode.isMembershipConfigNode()) {
                configObject = currentGrid.getMembershipConfiguration();
            } else if (firstNode.isInstanceConfigNode()) {
                configObject = currentGrid.getInstanceConfiguration();
            } else if (firstNode.isSQLNetNode()) {
                configObject = currentGrid.getSQLNet();
            } else if (firstNode.isTNSNamesNode()) {
                configObject = currentGrid.getTNSNames();
            } 
            exportMenu.setEnabled(!configObject.getContent().isEmpty());
            menu.add(exportMenu, JDeveloperMenuConstants.SECTION_FILE_IMPORT_EXPORT);
        } else if(!isMultiSelection && firstNode.isRepositoryFolderNode()) {
            menu.add(menu.createMenuItem(ACTION_CREATE_REPOSITORY), 1.0F);
        } else if(!isMultiSelection && firstNode.isRepositoryNode()) {
            menu.add(menu.createMenuItem(ACTION_DETACH_REPOSITORY), MenuConstants.SECTION_FILE_ERASE_REMOVE);
        }
    }
  
    private void launchNewConnectable(GridObject currentGrid, DBDefObject dbDef, boolean isCSConn) {
        NewConnectablePanel panel = new NewConnectablePanel(isCSConn, dbDef, currentGrid);
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.NEW_CONNECTABLE.toString());
        launchConnUI(panel, true);
    }
    
    private void launchEditConnectable(GridObject currentGrid, DBDefObject dbDef, ConnectableObject connectableObject) {
        NewConnectablePanel panel = new NewConnectablePanel(connectableObject, dbDef, currentGrid);
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.CONNECTABLE_EDIT.toString());
        launchConnUI(panel, false);
    }

    /**
     * Both connectable dialogs share this setup. The title key depends on isNew, the size is fixed
     * at a 650 by 450 minimum, and the panel supplies its own OK button and listens to the
     * dialog's actions.
     */
    private void launchConnUI(NewConnectablePanel panel, boolean isNew) {
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString(isNew ? "TimesTenGrid.newConnectable" : "TimesTenGrid.editConnectable"), panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        Dimension dim = new Dimension(650, 450);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(panel.getOkButton());
        dialog.addActionListener(panel);
        dialog.setVisible(true);      
    }
    
    /**
     * Shows the pending model changes for review only. The cancel button is relabelled Close, and
     * no Yes/No labels are set, unlike the apply-changes dialog in handleEvent.
     */
    private void launchShowChanges(GridObject currentGrid) {
        LatestModelChangesPanel panel = new LatestModelChangesPanel(currentGrid, true);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.MCWarningTitle"), panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(5);
        dialog.setCancelButtonText(Messages.getString("TimesTenGrid.Close"));
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setSize(400, 300);
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.GRID_SHOW_CHANGES.toString());
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
    }
    
    /**
     * The command-execution dialog uses only the help button from the mask. The panel provides
     * save-all, clear-all, execute and close buttons. The dialog is resizable and opens at 800 by
     * 600.
     */
    private void launchExecUI(ExecuteCommandPanel panel) {
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.executeCommandTitle"), panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(JEWTDialog.BUTTON_HELP);
        dialog.setSize(new Dimension(800, 600));
        dialog.setResizable(true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addCustomButton(panel.getSaveAllButton());
        dialog.addCustomButton(panel.getClearAllButton());
        dialog.addCustomButton(panel.getExecuteButton());
        dialog.addCustomButton(panel.getCloseButton());
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.setVisible(true);               
    }
    
    private void launchViewLogsUI(GridObject currentGrid, LogViewerType type) {
        String title = (type == LogViewerType.MSG) ? Messages.getString("TimesTenGrid.InspectSupportLog") : Messages.getString("TimesTenGrid.InspectErrorLog");
        LogInspectorMainWindow panel = new LogInspectorMainWindow(currentGrid, type);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, title, panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(20);
        dialog.setSize(new Dimension(800, 600));
        dialog.setResizable(true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.setVisible(true);      
    }
    
    /**
     * The grid-info panel is wrapped in a GridBag pane with 5-pixel insets. The pane is the dialog
     * content, while the inner panel receives the dialog events and owns the Create button. Help
     * is registered on the outer pane.
     */
    private void launchNewGrid() {
        Dimension minDIm = new Dimension(630, 630);
        GridMgmtInfoPanel mgmt = new GridMgmtInfoPanel(false);
        JPanel pane = new JPanel(new GridBagLayout());
        pane.add(mgmt, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        
        JEWTDialog dialog = UIUtils.createPanelDialog(pane, Messages.getString("TimesTenGrid.newTTGrid"), mgmt);
        mgmt.setDialog(dialog);
        dialog.setButtonMask(6);
        dialog.setSize(minDIm);
        dialog.setMinimumSize(minDIm);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(mgmt.getCreateButton());
        HelpSystem.getHelpSystem().registerTopic(pane, TimesTenHelpID.NEW_GRID.toString());
        dialog.setVisible(true);      
    }
    
    private void launchNewDBDef(GridObject currentGrid) {
        NewDBDefinitionPanel panel = new NewDBDefinitionPanel(currentGrid);
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.NEW_DB_DEF.toString());
        launchDBDefPanel(panel, Messages.getString("TimesTenGrid.newDbDef"));
    }
    
    private void launchEditDBDef(GridObject grid, DBDefObject dbDef) {
        NewDBDefinitionPanel panel = new NewDBDefinitionPanel(grid, dbDef);
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.DB_DEF_EDIT.toString());
        launchDBDefPanel(panel, Messages.getString("TimesTenGrid.editDbDef"));
    }
    
    /**
     * The new and edit definition dialogs share this 740 by 700 setup and differ only in the
     * panel's constructor and the title.
     */
    private void launchDBDefPanel(NewDBDefinitionPanel panel, String title) {
        Dimension minDIm = new Dimension(740, 700);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, title, panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        dialog.addCustomButton(panel.getOkButton());
        dialog.setSize(minDIm);
        dialog.setMinimumSize(minDIm);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.setVisible(true);      
    }
    
    /**
     * A null grid opens the panel in manage-existing-grid mode with the matching title and help
     * topic. A grid opens its properties instead. The panel contributes Test and OK buttons.
     */
    private void launchManageGridUI(GridObject currentGrid) {
        String title = (currentGrid == null) ? Messages.getString("TimesTenGrid.manageExistingGrid") :
                    Messages.getString("TimesTen.mvlog.create.properties");
        
        ManageExistingGridPanel panel = new ManageExistingGridPanel(currentGrid);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, title, panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        Dimension dim = new Dimension(550, 400);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(panel.getTestButton());
        dialog.addCustomButton(panel.getOKButton());
        HelpSystem.getHelpSystem().registerTopic(panel, currentGrid == null ? TimesTenHelpID.MANAGE_EXISTING_GRID.toString() : 
                                TimesTenHelpID.GRID_PROPERTIES.toString());
        dialog.setVisible(true);                     
    }
    
    private void launchTestGridUI() {
        PasswordlessSSHTestPanel panel = new PasswordlessSSHTestPanel();
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.testSSH"), panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        dialog.setCancelButtonText(Messages.getString("TimesTenGrid.Close"));
        Dimension dim = new Dimension(600, 670);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.TEST_PWDLESS_SSH.toString());        
        dialog.setVisible(true);
    }
    
    private void launchNewInstanceUI() {
        launchGUI(new NewInstancePanel(), Messages.getString("TimesTenGrid.newInstance"), new Dimension(550, 330));
    } 
    
    /**
     * The instance is formatted into the title with MessageFormat, so its toString text appears
     * there.
     */
    private void launchEditInstanceUI(InstanceObject inst) {
        launchGUI(new EditInstancePanel(inst), MessageFormat.format(Messages.getString("TimesTenGrid.editInstance"), inst), new Dimension(400, 300));
    } 
    
    /**
     * In management mode the wizard is refused when the latest model already holds more than one
     * management instance. For example, with two the error shows, and with one the wizard opens.
     * Management mode also gets a taller dialog, 430 against 400.
     */
    private void launchNewInstanceWizardUI(boolean isMgmtInst) {
        if(isMgmtInst) {
            TTGridRootNode root = TTGridRootNode.getInstance();
            GridObject grid = root.getGrid(root.getCurrentGrid());
            if(grid.getAllMgmtInstancesInLatest().size() > 1) {
                Common.displayErrorMsg(Ide.getMainWindow(), Messages.getString("TimesTenGrid.moreThan2MgmtInstError"));
                return;
            }
        }
        launchGUI(new NewInstanceWizard(isMgmtInst), (isMgmtInst) ? Messages.getString("TimesTenGrid.newMgmtInstance")
                                    : Messages.getString("TimesTenGrid.newDataInstance"), 
                          new Dimension(500, (isMgmtInst) ? 430 : 400));
    }
    
    private void launchNewHostUI() {
        launchGUI(new NewStandaloneHostPanel(), Messages.getString("TimesTenGrid.newHost"), new Dimension(450, 300));
    }
    
    private void launchAssignDSGsUI(GridObject currentGrid) {
        DSGAssignmentPanel panel = new DSGAssignmentPanel();
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.assignToDSG"), panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        Dimension dim = new Dimension(700, 500);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(panel.getSuggestButton());
        dialog.addCustomButton(panel.getOkButton());
        HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.ASSIGN_TO_DSG.toString());
        dialog.setVisible(true);        
    }
    
    private void launchNewPGUI() {
        launchGUI(new PhysicalGroupCreatePanel(), 
            Messages.getString("TimesTenGrid.newPG"), new Dimension(420, 350));
    }
    
    private void launchEditPG(final PhysicalGroupObject physicalObject) {
        launchGUI(new PhysicalGroupCreatePanel(physicalObject), Messages.getString("TimesTenGrid.assignRemoveHostsPG"), 
                new Dimension(420, 350));
    }
    
    private void launchNewInstallationUI(HostObject host) {
        launchGUI(new InstallationCreatePanel(host), Messages.getString("TimesTenGrid.newInstallation"), 
                new Dimension(500, 320));
    }
    
    private void launchCloneHostUI(String sourceHost) {
        launchGUI(new CloneHostPanel(sourceHost), MessageFormat.format(Messages.getString("TimesTenGrid.cloneHost"), sourceHost),
                new Dimension( 400, 250));
    }
    
    private void launchEditHostUI(String hostName) {
        launchGUI(new EditHostPanel(), MessageFormat.format(Messages.getString("TimesTenGrid.editHostTitle"), hostName),
                new Dimension(400, 250));
    }
    
    /**
     * Shared setup for the simple panel dialogs. Minimum, preferred and maximum sizes are all set
     * to dim, so the dialog stays at that size. The panel's own OK button is added as a custom
     * button.
     */
    private void launchGUI(TTGUIBasePanel panel, String title, Dimension dim) {
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, title, panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setPreferredSize(dim);
        dialog.setMaximumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(panel.getOkButton());
        dialog.setVisible(true);      
    }
    
    /**
     * The client DSN export uses a close-button mask plus the panel's custom button in a 400 by
     * 150 dialog.
     */
    private void launchExportClientDSN() {
        Dimension dim = new Dimension(400, 150);
        String title = Messages.getString("TimesTenGrid.exportGridDSNTitle");
        RegisterClientServerDSN panel = new RegisterClientServerDSN(true);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, title, panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(JEWTDialog.BUTTON_CLOSE);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(panel.getCustomButton());
        dialog.setVisible(true);
    }
    
    /**
     * An export needs the grid's other properties. When they are missing, the grid display command
     * is run first and the dialog opens only if that succeeds. Imports open the dialog directly.
     */
    private void launchExportImportUI(GridObject grid, ExportImportObject exportObject, boolean isExport) {
        if (isExport && !grid.getProperties().hasOtherProperties()) {
            runGridDisplayCommand(grid, exportObject, isExport);
        } else {
            showExportImportGUI(grid, exportObject, isExport);
        }
    }

    /**
     * Runs the grid display command as a background task that cannot be cancelled or paused, then
     * stores the returned JSON as the grid's other properties. A command or JSON failure shows the
     * error and yields false. The task's result is awaited here, and the dialog opens only on
     * true. An interruption or execution failure is logged at INFO, and no dialog is shown.
     */
    private void runGridDisplayCommand(final GridObject grid, final ExportImportObject exportObject, final boolean isExport) {
        // we need to execute "grid display" command to populate other properties
        RaptorTask task =  new RaptorTask<Boolean>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {

            @Override
            protected Boolean doWork() throws TaskException {
                try {
                    JsonObject jsonStr = grid.getExecutor().executeCommandGetJson(GridCommand.GRID_DISPLAY, true);
                    grid.getProperties().setOtherProperties(jsonStr);
                } catch (GridCommandException | JsonException jsonExc) {
                    Common.displayErrorMsg(Ide.getMainWindow(), jsonExc.getMessage());
                    return false;
                }
                return true;
            }
        };
        task.setCancellable(false);
        task.setPausable(false);
        task.setMessage(Messages.getString("TimesTenGrid.fetchingGrindInfo"));
        RaptorTaskManager.getInstance().addTask(task);

        try {
            boolean continueExport = (boolean) task.getResult();
            if (continueExport) {
                showExportImportGUI(grid, exportObject, isExport);
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.log(Level.INFO, e.getMessage());
        }
    }
    
    /**
     * Picks the title and help topic for the configuration kind and whether this is an import or
     * an export. Importing a grid model keeps the NONE help topic. Every case uses the same 600 by
     * 200 dialog and the panel's custom action button.
     */
    private void showExportImportGUI(GridObject grid, ExportImportObject exportObject, boolean isExport) {
        String title = "";
        Dimension dim = new Dimension(600, 200);
        TimesTenHelpID helpID = TimesTenHelpID.NONE;
        switch (exportObject) {
            case GRID_MODEL:
                title = (isExport) ? Messages.getString("TimesTenGrid.exportModel") : Messages.getString("TimesTenGrid.importModel");
                helpID = isExport ? TimesTenHelpID.GRID_EXPORT_MODEL : helpID;
                break;
            case MEMBERSHIP_CONFIGURATION:
                title = (isExport) ? Messages.getString("TimesTenGrid.exportMemConf") : Messages.getString("TimesTenGrid.importMemConf");
                helpID = isExport ? TimesTenHelpID.MEMBERSHIP_CONF_EXPORT : TimesTenHelpID.MEMBERSHIP_CONF_IMPORT;
                break;
            case INSTANCE_CONFIGURATION:
                title = (isExport) ? Messages.getString("TimesTenGrid.exportInstConf") : Messages.getString("TimesTenGrid.importInstConf");
                helpID = isExport ? TimesTenHelpID.INST_CONF_EXPORT : TimesTenHelpID.INST_CONF_IMPORT;
                break;
            case SQLNET:
                title = (isExport) ? Messages.getString("TimesTenGrid.exportSQLNet") : Messages.getString("TimesTenGrid.importSQLNet");
                helpID = isExport ? TimesTenHelpID.SQLNET_EXPORT : TimesTenHelpID.SQLNET_IMPORT;
                break;
            case TNS_NAMES:
                title = (isExport) ? Messages.getString("TimesTenGrid.exportTNSNames") : Messages.getString("TimesTenGrid.importTNSNames");
                helpID = isExport ? TimesTenHelpID.TNSNAMES_EXPORT : TimesTenHelpID.TNSNAMES_IMPORT;
                break;
        }
        ExportImportPanel panel = new ExportImportPanel(grid, exportObject, isExport, title);
        JEWTDialog dialog = UIUtils.createPanelDialog(panel, title, panel);
        panel.setDialog(dialog);
        dialog.setButtonMask(6);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(panel.getCustomButton());
        HelpSystem.getHelpSystem().registerTopic(panel, helpID.toString());
        dialog.setVisible(true);                     
    }
    
    /**
     * Shows the credentials dialog on the event thread and returns true when the working host then
     * holds a password or a key file. Off the event thread the dialog is run through invokeAndWait
     * before the check, and an interruption or invocation failure is logged and returns false. On
     * the event thread it is shown directly.
     */
    public static boolean promptForPasswordKeyFile(final GridObject currentGrid) {
        if(!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        showPassworKeyFiledUI(currentGrid);
                    }
                });
                return ((currentGrid.getExecutor().getWorkingHost().getPwd() != null) || (currentGrid.getExecutor().getWorkingHost().getKeyFile() != null));
            } catch (InterruptedException | InvocationTargetException ex) {
                Logger.getLogger(GridNavigatorContextMenu.class.getName()).log(Level.SEVERE, 
                    ex.getMessage());
                return false;
            }
        }
        showPassworKeyFiledUI(currentGrid);
        return ((currentGrid.getExecutor().getWorkingHost().getPwd() != null) || (currentGrid.getExecutor().getWorkingHost().getKeyFile() != null));
    }

    
    /**
     * Asks for a password or key file for the working host's instance administrator. OK starts
     * disabled. Once the dialog closes, a progress monitor is shown while a SwingWorker tries an
     * SSH connection with what was entered. On success the password and key file are stored on the
     * executor and the grid is saved. On failure both are cleared and the SSH error is shown. When
     * neither value is given, nothing is attempted.
     */
    private static void showPassworKeyFiledUI(final GridObject currentGrid) {
        final CredentialsPanel chgDialog = new CredentialsPanel(false);
        chgDialog.initialize();
        chgDialog.setInstanceAdmin(currentGrid.getExecutor().getWorkingHost().getInstanceAdmin(), false);
        JEWTDialog dialog = UIUtils.createPanelDialog(chgDialog, currentGrid.getName(), null);
        chgDialog.setDialog(dialog);
        dialog.setButtonMask(3);
        Dimension dim = new Dimension(320, 250);
        dialog.setPreferredSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setOKButtonEnabled(false);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.setVisible(true);

        final CustomProgressMonitor cpm = new CustomProgressMonitor(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.connectingToHost"), 
                currentGrid.getExecutor().getWorkingHost().getIPaddress()), Messages.getString("TimesTen.common.pleaseWait"), null);

        SwingWorker<Void, Void> sb = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                char[] psswd = chgDialog.getPassword();
                String keyFile = chgDialog.getKeyFile();
                if (psswd != null || keyFile != null) {
                    try {
                        SSHChannel.tryConnect(currentGrid.getExecutor().getWorkingHost().getIPaddress(),
                                currentGrid.getExecutor().getWorkingHost().getInstanceAdmin(), psswd, keyFile);
                        currentGrid.getExecutor().setPwd((psswd));
                        currentGrid.getExecutor().setKeyFile(keyFile);
                        TTGridRootNode.getStorage().saveGrid(currentGrid);
                    } catch (MySSHException ex) {
                        currentGrid.getExecutor().setPwd(null);
                        currentGrid.getExecutor().setKeyFile(null);
                        Common.displayErrorMsg(Ide.getMainWindow(), ex.getMessage());
                    }
                }
                return null;
            }
        };

        // do ssh in a background and show a progress dialog.
        sb.addPropertyChangeListener(new SwingWorkerCompletionWaiter(cpm));
        // The listener is added before execute so the DONE state change cannot be missed, and the
        // monitor closes when the worker finishes.
        cpm.setSwingWorker(sb);
        sb.execute();
        cpm.start();
    }

    /**
     * Closes the progress monitor when its SwingWorker reports the "state" property reaching DONE,
     * which a SwingWorker fires whether its background work returns or throws. Other property
     * changes, such as progress, are ignored.
     */
    static class SwingWorkerCompletionWaiter implements PropertyChangeListener {

        private CustomProgressMonitor _progressMonitor;

        public SwingWorkerCompletionWaiter(CustomProgressMonitor customProgressMonitor) {

            _progressMonitor = customProgressMonitor;

        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if ("state".equals(event.getPropertyName()) && SwingWorker.StateValue.DONE == event.getNewValue()) {
                _progressMonitor.close();
            }
        }

    }
}
