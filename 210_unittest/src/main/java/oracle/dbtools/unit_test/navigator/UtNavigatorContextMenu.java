/*
 * Builds the context menu of the unit-test navigator and carries out each of its commands against
 * the unit-test repository, the navigator tree and the open editors. menuWillShow chooses menu
 * items from the type of the selected node, update enables or disables a few IDE commands, and
 * handleEvent maps a command id to a private handler. Handlers that change data lock the
 * repository connection, run a named query with a bind map, commit, unlock, and then fire a
 * structure change so the tree reloads, often reselecting a nearby node afterwards. Opening and
 * running elements goes through openElement and showEditor, which reuse open editors where they
 * can; the _implName field, set while walking up from an implementation row, decides which
 * implementation a test editor shows. Exports run as background tasks that write through an
 * ExportManager and report the names collected by ExportListenerImpl.
 */
package oracle.dbtools.unit_test.navigator;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionException;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorContextMenu;
import oracle.dbtools.raptor.report.navigatorV2.ReportNode;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.UtDataTypeConnectionReference;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.config.UtConfig;
import oracle.dbtools.unit_test.create_wizard.CreateWizMain;
import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.editor.SuiteItemPickerDialog;
import oracle.dbtools.unit_test.editor.UtEditor;
import oracle.dbtools.unit_test.editor.UtLibraryEditor;
import oracle.dbtools.unit_test.editor.UtLookupEditor;
import oracle.dbtools.unit_test.editor.UtSuiteEditor;
import oracle.dbtools.unit_test.editor.UtTestEditor;
import oracle.dbtools.unit_test.impexp.ExportListener;
import oracle.dbtools.unit_test.impexp.ExportManager;
import oracle.dbtools.unit_test.manage_objects.PurgeResultsDialog;
import oracle.dbtools.unit_test.manage_objects.SyncTestWizMain;
import oracle.dbtools.unit_test.navigator.nodes.RootFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtDefaultElement;
import oracle.dbtools.unit_test.navigator.nodes.UtDefaultFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtDynamicValueQueriesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtDynamicValueQueryElement;
import oracle.dbtools.unit_test.navigator.nodes.UtEditorNode;
import oracle.dbtools.unit_test.navigator.nodes.UtLibraryEditorNode;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupCategoryFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupEditorNode;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupNode;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupRootFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtNestedSuiteNode;
import oracle.dbtools.unit_test.navigator.nodes.UtNestedSuitesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtParamElement;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupElement;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupsFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteEditorNode;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteNode;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteTestNode;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteTestsFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownElement;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownsFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTestEditorNode;
import oracle.dbtools.unit_test.navigator.nodes.UtTestFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTestImplNode;
import oracle.dbtools.unit_test.navigator.nodes.UtTestNode;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationElement;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationsFolder;
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;
import oracle.dbtools.unit_test.runner.Debugger;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.StartupRegistry;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.dbtools.unit_test.utils.UiUtils;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.WaitCursor;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.navigator.NavigatorConstants;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * A single shared instance is both the menu listener, which fills the menu before it shows, and
 * the controller, which enables commands and runs them when chosen; both roles read the same
 * Context selection.
 */
public class UtNavigatorContextMenu 
implements ContextMenuListener, Controller {

	protected static final Logger LOGGER = Logger.getLogger(UtNavigatorContextMenu.class.getName());

	/**
	 * Swallows an exception the caller has chosen to accept. The assertion holds for every
	 * argument, null included, so it never fails even with assertions enabled.
	 */
	protected static void ignore(Throwable err) {
		assert (err != null || null == err) ;
	}

	protected static void log(Throwable err) {
		log(err, Level.WARNING);
		
	}
	
	/**
	 * Builds the log text from the exception message, a dash and the first stack frame, for
	 * example "timeout - Foo.bar(Foo.java:10)", and passes the exception itself along so the
	 * logger keeps the full trace.
	 */
	protected static void log(Throwable err, Level level) {
		log(err.getMessage() + " - " + err.getStackTrace()[0].toString(), err, level);
	}
	
	protected static void log(String msg, Throwable err, Level level) {
		LOGGER.log(level, msg, err);
	}
	
	/**
	 * Holds the selection taken by exportMultiple; the background task it starts reads this field
	 * when it runs rather than a local copy.
	 */
	Element[] els =null;
	/**
	 * Becomes true once menuWillShow has looked up the actions, so createActions runs only before
	 * the first menu this instance builds.
	 */
	private boolean _actionsMade = false;

	/**
	 * Created lazily by getInstance.
	 */
	private static UtNavigatorContextMenu _instance;
	
    /**
     * Each command id is looked up or registered with the IDE by its string name; the IdeAction
     * field beside it stays null until createActions fetches the action for that id.
     */
    static final int REFRESH_FOLDER_CMD_ID = Ide.findOrCreateCmdID("ut.refresh");
    private static IdeAction refreshAction;
    static final int EXPORT_MULTIPLE_CMD_ID = Ide.findOrCreateCmdID("ut.exportMultiple");
    private static IdeAction exportMultiAction;
    static final int DELETE_FOLDER_CMD_ID = Ide.findOrCreateCmdID("ut.delete");
    private static IdeAction deleteAction;
    static final int ADD_IMPL_FOLDER_CMD_ID = Ide.findOrCreateCmdID("ut.addImpl");
    private static IdeAction addImplAction;
    static final int DEBUG_IMPL_CMD_ID = Ide.findOrCreateCmdID("ut.debugImpl");
    private static IdeAction debugImplAction;
    static final int RENAME_IMPL_CMD_ID = Ide.findOrCreateCmdID("ut.renameImpl");
    private static IdeAction renameImplAction;
    static final int CREATE_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.createTest");
    private static IdeAction createTestAction;
    static final int RUN_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.runTest");
    private static IdeAction runTestAction;
    static final int SYNC_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.syncTest");
    private static IdeAction syncTestAction;
    static final int PURGE_TEST_RESULTS_CMD_ID = Ide.findOrCreateCmdID("ut.purgeTestResults");
    private static IdeAction purgeTestResultsAction;
    static final int ADD_SUITE_CMD_ID = Ide.findOrCreateCmdID("ut.addSuite");
    private static IdeAction addSuiteAction;
    static final int RENAME_SUITE_CMD_ID = Ide.findOrCreateCmdID("ut.renameSuite");
    private static IdeAction renameSuiteAction;
    static final int EXPORT_SUITE_CMD_ID = Ide.findOrCreateCmdID("ut.exportSuite");
    private static IdeAction exportSuiteAction;
    static final int ADD_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.addTest");
    private static IdeAction addTestAction;
    static final int ADD_NESTED_SUITE_CMD_ID = Ide.findOrCreateCmdID("ut.addNestedSuite");
    private static IdeAction addNestedSuiteAction;
    static final int REMOVE_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.removeTest");
    private static IdeAction removeTestAction;
    static final int REMOVE_NESTED_SUITE_CMD_ID = Ide.findOrCreateCmdID("ut.removeNestedSuite");
    private static IdeAction removeNestedSuiteAction;
    static final int COPY_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.copyTest");
    private static IdeAction copyTestAction;
    static final int RENAME_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.renameTest");
    private static IdeAction renameTestAction;
    static final int EXPORT_TEST_CMD_ID = Ide.findOrCreateCmdID("ut.exportTest");
    private static IdeAction exportTestAction;
    static final int RUN_SUITE_CMD_ID = Ide.findOrCreateCmdID("ut.runSuite");
    private static IdeAction runSuiteAction;
    static final int PURGE_SUITE_RESULTS_CMD_ID = Ide.findOrCreateCmdID("ut.purgeSuiteResults");
    private static IdeAction purgeSuiteResultsAction;
    static final int ADD_LIB_STARTUP_CMD_ID = Ide.findOrCreateCmdID("ut.addLibStartup");
    private static IdeAction addLibStartupAction;
    static final int ADD_LIB_TEARDOWN_CMD_ID = Ide.findOrCreateCmdID("ut.addLibTeardown");
    private static IdeAction addLibTeardownAction;
    static final int ADD_LIB_VALIDATION_CMD_ID = Ide.findOrCreateCmdID("ut.addLibValidation");
    private static IdeAction addLibValidationAction;
    static final int ADD_LIB_DVQ_CMD_ID = Ide.findOrCreateCmdID("ut.addLibDvq");
    private static IdeAction addLibDvqAction;
    static final int DELETE_LIB_STARTUP_CMD_ID = Ide.findOrCreateCmdID("ut.deleteLibStartup");
    private static IdeAction deleteLibStartupAction;
    static final int DELETE_LIB_TEARDOWN_CMD_ID = Ide.findOrCreateCmdID("ut.deleteLibTeardown");
    private static IdeAction deleteLibTeardownAction;
    static final int DELETE_LIB_VALIDATION_CMD_ID = Ide.findOrCreateCmdID("ut.deleteLibValidation");
    private static IdeAction deleteLibValidationAction;
    static final int DELETE_LIB_DVQ_CMD_ID = Ide.findOrCreateCmdID("ut.deleteLibDvq");
    private static IdeAction deleteLibDvqAction;
    static final int RENAME_LIB_STARTUP_CMD_ID = Ide.findOrCreateCmdID("ut.renameLibStartup");
    private static IdeAction renameLibStartupAction;
    static final int RENAME_LIB_TEARDOWN_CMD_ID = Ide.findOrCreateCmdID("ut.renameLibTeardown");
    private static IdeAction renameLibTeardownAction;
    static final int RENAME_LIB_VALIDATION_CMD_ID = Ide.findOrCreateCmdID("ut.renameLibValidation");
    private static IdeAction renameLibValidationAction;
    static final int RENAME_LIB_DVQ_CMD_ID = Ide.findOrCreateCmdID("ut.renameLibDvq");
    private static IdeAction renameLibDvqAction;
    static final int COPY_LIB_STARTUP_CMD_ID = Ide.findOrCreateCmdID("ut.copyLibStartup");
    private static IdeAction copyLibStartupAction;
    static final int COPY_LIB_TEARDOWN_CMD_ID = 
        Ide.findOrCreateCmdID("ut.copyLibTeardown");
    private static IdeAction copyLibTeardownAction;
    static final int COPY_LIB_VALIDATION_CMD_ID = 
        Ide.findOrCreateCmdID("ut.copyLibValidation");
    private static IdeAction copyLibValidationAction;
    static final int COPY_LIB_DVQ_CMD_ID = 
        Ide.findOrCreateCmdID("ut.copyLibDvq");
    private static IdeAction copyLibDvqAction;
    static final int EXPORT_LIB_STARTUP_CMD_ID = 
        Ide.findOrCreateCmdID("ut.exportLibStartup");
    private static IdeAction exportLibStartupAction;
    static final int EXPORT_LIB_TEARDOWN_CMD_ID = 
        Ide.findOrCreateCmdID("ut.exportLibTeardown");
    private static IdeAction exportLibTeardownAction;
    static final int EXPORT_LIB_VALIDATION_CMD_ID = 
        Ide.findOrCreateCmdID("ut.exportLibValidation");
    private static IdeAction exportLibValidationAction;
    static final int EXPORT_LIB_DVQ_CMD_ID = 
        Ide.findOrCreateCmdID("ut.exportLibDvq");
    private static IdeAction exportLibDvqAction;
    static final int ADD_INPUT_CATEGORY = Ide.findOrCreateCmdID("ut.addCategory");
    private static IdeAction addCategoryAction;
    static final int DELETE_INPUT_CATEGORY = Ide.findOrCreateCmdID("ut.delCategory");
    private static IdeAction delCategoryAction;
    static final int RENAME_INPUT_CATEGORY =
        Ide.findOrCreateCmdID("ut.renameCategory");
    private static IdeAction renCategoryAction;
    static final int ADD_INPUT_DATATYPE = Ide.findOrCreateCmdID("ut.addDataType");
    private static IdeAction addDatatypeAction;
    static final int DELETE_INPUT_DATATYPE =
        Ide.findOrCreateCmdID("ut.delDataType");
    private static IdeAction delDatatypeAction;
    static final int OPEN_ELEMENT_CMD_ID = Ide.findOrCreateCmdID("ut.openElement");
    private static IdeAction openElementAction;
    
    /**
     * Name of the implementation row most recently passed through by getParentNode.
     * editorIsEditing compares it with a test editor's implementation and showEditor loads it into
     * a test editor. Nothing in this class clears it, so it keeps its value from one click to the
     * next.
     */
    private String _implName = null;
    // Singleton
	public  static synchronized UtNavigatorContextMenu getInstance() {
		if(_instance == null) {
			_instance = new UtNavigatorContextMenu();
		}
		
		return _instance;
	}

	/**
	 * Fetches the IdeAction for every command id into the static fields. menuWillShow calls it
	 * before the first menu is built, so createMenuItem is handed the fetched actions rather than
	 * the null fields.
	 */
	static void createActions() {
		addCategoryAction = IdeAction.get(ADD_INPUT_CATEGORY);
		addDatatypeAction = IdeAction.get(ADD_INPUT_DATATYPE);
        refreshAction = IdeAction.get(REFRESH_FOLDER_CMD_ID) ;
        exportMultiAction = IdeAction.get(EXPORT_MULTIPLE_CMD_ID) ;
        deleteAction    = IdeAction.get(DELETE_FOLDER_CMD_ID) ;
        addImplAction = IdeAction.get(ADD_IMPL_FOLDER_CMD_ID) ;
        debugImplAction = IdeAction.get(DEBUG_IMPL_CMD_ID) ;
        renameImplAction = IdeAction.get(RENAME_IMPL_CMD_ID) ;
        createTestAction = IdeAction.get(CREATE_TEST_CMD_ID) ;
        runTestAction = IdeAction.get(RUN_TEST_CMD_ID) ;
        syncTestAction = IdeAction.get(SYNC_TEST_CMD_ID);
        purgeTestResultsAction = IdeAction.get(PURGE_TEST_RESULTS_CMD_ID);
        addSuiteAction = IdeAction.get(ADD_SUITE_CMD_ID) ;
        renameSuiteAction = IdeAction.get(RENAME_SUITE_CMD_ID) ;
        addTestAction = IdeAction.get(ADD_TEST_CMD_ID) ;
        addNestedSuiteAction = IdeAction.get(ADD_NESTED_SUITE_CMD_ID) ;
        removeNestedSuiteAction = IdeAction.get(REMOVE_NESTED_SUITE_CMD_ID );
        removeTestAction = IdeAction.get(REMOVE_TEST_CMD_ID) ;
        copyTestAction = IdeAction.get(COPY_TEST_CMD_ID) ;
        renameTestAction = IdeAction.get(RENAME_TEST_CMD_ID);
        exportTestAction = IdeAction.get(EXPORT_TEST_CMD_ID);
        exportSuiteAction = IdeAction.get(EXPORT_SUITE_CMD_ID);
        runSuiteAction = IdeAction.get(RUN_SUITE_CMD_ID);
        purgeSuiteResultsAction = IdeAction.get(PURGE_SUITE_RESULTS_CMD_ID);
        addLibStartupAction =IdeAction.get(ADD_LIB_STARTUP_CMD_ID) ;
        addLibTeardownAction =IdeAction.get(ADD_LIB_TEARDOWN_CMD_ID) ;
        addLibValidationAction =IdeAction.get(ADD_LIB_VALIDATION_CMD_ID) ;
        addLibDvqAction = IdeAction.get(ADD_LIB_DVQ_CMD_ID);
        deleteLibStartupAction = IdeAction.get(DELETE_LIB_STARTUP_CMD_ID);
        deleteLibTeardownAction = IdeAction.get(DELETE_LIB_TEARDOWN_CMD_ID);
        deleteLibValidationAction = IdeAction.get(DELETE_LIB_VALIDATION_CMD_ID);
        deleteLibDvqAction = IdeAction.get(DELETE_LIB_DVQ_CMD_ID);
        renameLibStartupAction = IdeAction.get(RENAME_LIB_STARTUP_CMD_ID);
        renameLibTeardownAction = IdeAction.get(RENAME_LIB_TEARDOWN_CMD_ID);
        renameLibValidationAction = IdeAction.get(RENAME_LIB_VALIDATION_CMD_ID);
        renameLibDvqAction = IdeAction.get(RENAME_LIB_DVQ_CMD_ID);
        copyLibStartupAction = IdeAction.get(COPY_LIB_STARTUP_CMD_ID);
        copyLibTeardownAction = IdeAction.get(COPY_LIB_TEARDOWN_CMD_ID);
        copyLibValidationAction = IdeAction.get(COPY_LIB_VALIDATION_CMD_ID);
        copyLibDvqAction = IdeAction.get(COPY_LIB_DVQ_CMD_ID);
        exportLibStartupAction = 
                IdeAction.get(EXPORT_LIB_STARTUP_CMD_ID);
        exportLibTeardownAction =
                IdeAction.get(EXPORT_LIB_TEARDOWN_CMD_ID);
        exportLibValidationAction =
                IdeAction.get(EXPORT_LIB_VALIDATION_CMD_ID);
        exportLibDvqAction =
                IdeAction.get(EXPORT_LIB_DVQ_CMD_ID);
        delDatatypeAction = IdeAction.get(DELETE_INPUT_DATATYPE);
        delCategoryAction = IdeAction.get(DELETE_INPUT_CATEGORY);
        renCategoryAction = IdeAction.get(RENAME_INPUT_CATEGORY);
        openElementAction = IdeAction.get(OPEN_ELEMENT_CMD_ID);
	}
	
	/**
	 * Private so getInstance is the only way to obtain the listener.
	 */
	private UtNavigatorContextMenu() {
		
	}

	/**
	 * Returning false leaves the default action on a node to other handlers.
	 */
	public boolean handleDefaultAction(Context context) {
		return false;
	}

	public void menuWillHide(ContextMenu contextmenu) {
	}
	/**
	 * Acts only while the unit-test navigator is the view. Returning true tells the IDE this
	 * controller has settled the action's enabled state; returning false leaves the action to
	 * others. The IDE delete command is enabled only when the first selected element is a test, an
	 * implementation or a suite, the types delete() handles.
	 */
	public boolean update(IdeAction action, Context context) {
        Element[] els = context.getSelection();
        if (context.getView() instanceof UtNavigatorWindow) {
            // Command 20 is the IDE's own delete command, handled like DELETE_FOLDER_CMD_ID
            if (els.length > 0) {
                if (els[0] instanceof UtTestNode ||
                    els[0] instanceof UtTestImplNode || 
                    els[0] instanceof UtSuiteNode) {
                    if (action.getCommandId() == 20) {
                        action.setEnabled(true);
                        return true;
                    }
                } else {
                    if (action.getCommandId() == 20) {
                        action.setEnabled(false);
                        return true;
                    }
                }
            } else {
                if (action.getCommandId() == 20) {
                    action.setEnabled(false);
                    return true;
                }
            }
            
            // Two more IDE command ids are disabled while this navigator is the view; every other
            // command falls through and the method returns false.
            if (action.getCommandId() == 82) {
                action.setEnabled(false);
                return true;
            } else if (action.getCommandId() == 77) {
                action.setEnabled(false);
                return true;
            }
        }
        
        // Outside this navigator no action is claimed.
        return false;
	}
	
    /**
     * Adds items only when the menu belongs to the unit-test navigator; other views get nothing
     * from this listener.
     */
    public void menuWillShow(ContextMenu contextmenu) {
        if (!_actionsMade) {
            createActions();
            _actionsMade = true;
        }
        
        // The selection decides the items; its first element picks the branch below when exactly
        // one element is selected.
        Context context = contextmenu.getContext();
        Element[] els = context.getSelection();
        if (context.getView() instanceof UtNavigatorWindow) {
            // Any count other than one, an empty selection included, gets only Refresh and
            // possibly Export, and the IDE's New item is taken out of the menu.
            if (els.length != 1) {
                NavigatorConstants.removeNewMenuItem(contextmenu);
                // Offer export only when every selected element can be exported
                boolean export = true;
                // Export stays on only while every element is a test, a suite or one of the four
                // library item types; the loop stops at the first other element. With an empty
                // selection the loop body never runs, so export stays true and both items are
                // added.
                for(Element el : els)
                {
                	if(export)
                	{
                		if(el instanceof UtTestNode || el instanceof UtSuiteNode || el instanceof UtStartupElement)
                		{
                			export=true;
                		} else {
                			if(el instanceof UtTeardownElement || el instanceof UtValidationElement ||  el instanceof UtDynamicValueQueryElement) {
                    			export=true;
                    		} else {
                    			export = false;
                    		}
                		}
                	} else {
                		break;
                	}
                }
                // Refresh is offered in both cases; Export is added only when every selected
                // element can be exported.
                if(export) {
                	contextmenu.add(contextmenu.createMenuItem(refreshAction));
                    contextmenu.add(contextmenu.createMenuItem(exportMultiAction));
                } else {
                    contextmenu.add(contextmenu.createMenuItem(refreshAction));
                }
                return;
            }
            
            // From here on exactly one element is selected, and the IDE's New item is removed for
            // it as well.
            NavigatorConstants.removeNewMenuItem(contextmenu);
        
            // Open comes first in the menu. canOpenElement also expands a test that has no
            // implementations, so showing the menu on such a test unfolds it and offers no Open.
            if (els[0] instanceof  UtDefaultElement) {
            	if(canOpenElement(((NavigatorWindow)context.getView()).getTree(), (UtDefaultElement)els [0])) {
            		contextmenu.add(contextmenu.createMenuItem(openElementAction));
            	}
            }

            // Folders and the root get Refresh in addition to whatever their own type adds below.
            if (els[0] instanceof UtDefaultFolder || els[0] instanceof  RootFolder) {
                contextmenu.add(contextmenu.createMenuItem(refreshAction));
            }
            if (els[0] instanceof  UtTestFolder) {
				contextmenu.add(contextmenu
						.createMenuItem(createTestAction));
            } else if (els[0] instanceof  UtTestNode) {
                UtTestNode node = (UtTestNode)els[0];
                // The shared delete action is relabelled for the node type; handleEvent sends it
                // to delete(), which picks the work by element type.
                JMenuItem mi = contextmenu.createMenuItem(deleteAction);
                mi.setText(UtAddinArb.getString("DELETE_TEST"));
                contextmenu.add(mi);
                contextmenu.add(contextmenu
						.createMenuItem(renameTestAction));
				contextmenu.add(contextmenu
						.createMenuItem(copyTestAction));
				contextmenu.add(contextmenu
						.createMenuItem(addImplAction));
                JMenuItem rmi = contextmenu.createMenuItem(runTestAction);
                // Run is enabled only when getTestImplCount reports at least one implementation
                // for the test.
                rmi.setEnabled(UtUtils.getTestImplCount(node.getId()) > 0 ? true : false);
                contextmenu.add(rmi);
                contextmenu.add(contextmenu
						.createMenuItem(purgeTestResultsAction));
                contextmenu.add(contextmenu
						.createMenuItem(syncTestAction));
				contextmenu.add(contextmenu
						.createMenuItem(exportTestAction));
            } else if (els[0] instanceof  UtTestImplNode) {
                JMenuItem mi = contextmenu.createMenuItem(deleteAction);
                mi.setText(UtAddinArb.getString("DELETE_IMPL"));
                contextmenu.add(mi);
                contextmenu
                .add(contextmenu.createMenuItem(renameImplAction));
                contextmenu.add(contextmenu
						.createMenuItem(debugImplAction));
                
            } else if (els[0] instanceof UtSuiteFolder) {
            	// Folders get the matching add action; the chain below is checked in order and
            	// only the first matching type adds items.
            	contextmenu.add(contextmenu.createMenuItem(addSuiteAction));
            } else if (els[0] instanceof UtLookupRootFolder) {
            	contextmenu.add(contextmenu.createMenuItem(addCategoryAction));	
            } else if (els[0] instanceof UtLookupCategoryFolder) {
            	// A lookup category can be deleted, renamed or given another data type; a data
            	// type row below it can only be deleted.
            	contextmenu.add(contextmenu.createMenuItem(delCategoryAction));
            	contextmenu.add(contextmenu.createMenuItem(addDatatypeAction));
            	contextmenu.add(contextmenu.createMenuItem(renCategoryAction));
            } else if (els[0] instanceof UtLookupNode) {
            	contextmenu.add(contextmenu.createMenuItem(delDatatypeAction));
            	
            } else if (els[0] instanceof UtSuiteNode) {
                JMenuItem mi = contextmenu.createMenuItem(deleteAction);
                mi.setText(UtAddinArb.getString("DELETE_SUITE"));
                contextmenu.add(mi);
                contextmenu.add(contextmenu
						.createMenuItem(renameSuiteAction));
                contextmenu.add(contextmenu.createMenuItem(runSuiteAction));
                contextmenu.add(contextmenu.createMenuItem(purgeSuiteResultsAction));
				contextmenu.add(contextmenu
						.createMenuItem(exportSuiteAction));
            } else if (els[0] instanceof  UtNestedSuitesFolder) {
            	contextmenu.add(contextmenu.createMenuItem(addNestedSuiteAction));
            } else if (els[0] instanceof  UtSuiteTestsFolder) {
            	contextmenu.add(contextmenu.createMenuItem(addTestAction));
            } else if (els[0] instanceof  UtSuiteTestNode) {
            	// Rows inside a suite can only be unlinked from it here, not deleted.
            	contextmenu.add(contextmenu.createMenuItem(removeTestAction));
            } else if (els[0] instanceof  UtNestedSuiteNode) {
            	contextmenu.add(contextmenu.createMenuItem(removeNestedSuiteAction));
            	
            } else if (els[0] instanceof  UtStartupsFolder) {
            	contextmenu.add(contextmenu.createMenuItem(addLibStartupAction ));
            } else if (els[0] instanceof  UtTeardownsFolder) {
            	contextmenu.add(contextmenu.createMenuItem(addLibTeardownAction ));
           } else if (els[0] instanceof  UtValidationsFolder) {
            	contextmenu.add(contextmenu.createMenuItem(addLibValidationAction ));
            } else if (els[0] instanceof  UtDynamicValueQueriesFolder) {
             	contextmenu.add(contextmenu.createMenuItem(addLibDvqAction ));
            } else if (els[0] instanceof  UtStartupElement) {
             	// Each of the four library kinds gets the same four actions, delete, rename, copy
             	// and export, each bound to its own command id.
             	contextmenu.add(contextmenu.createMenuItem(deleteLibStartupAction ));
             	contextmenu.add(contextmenu.createMenuItem(renameLibStartupAction ));
             	contextmenu.add(contextmenu.createMenuItem(copyLibStartupAction ));
             	contextmenu.add(contextmenu.createMenuItem(exportLibStartupAction ));
            } else if (els[0] instanceof  UtTeardownElement) {
             	contextmenu.add(contextmenu.createMenuItem(deleteLibTeardownAction ));
             	contextmenu.add(contextmenu.createMenuItem(renameLibTeardownAction ));
             	contextmenu.add(contextmenu.createMenuItem(copyLibTeardownAction ));
             	contextmenu.add(contextmenu.createMenuItem(exportLibTeardownAction ));
           } else if (els[0] instanceof  UtValidationElement) {
             	contextmenu.add(contextmenu.createMenuItem(deleteLibValidationAction ));
             	contextmenu.add(contextmenu.createMenuItem(renameLibValidationAction ));
             	contextmenu.add(contextmenu.createMenuItem(copyLibValidationAction ));
             	contextmenu.add(contextmenu.createMenuItem(exportLibValidationAction ));
            } else if (els[0] instanceof  UtDynamicValueQueryElement) {
             	contextmenu.add(contextmenu.createMenuItem(deleteLibDvqAction ));
             	contextmenu.add(contextmenu.createMenuItem(renameLibDvqAction ));
             	contextmenu.add(contextmenu.createMenuItem(copyLibDvqAction ));
             	contextmenu.add(contextmenu.createMenuItem(exportLibDvqAction ));
           } 
		}
    }
    
    /**
     * Runs each selected test. While a run is being set up the exact-implementation check in
     * editorIsEditing is switched off, so an editor already open on any implementation of the test
     * is reused; the flag is switched back after each element.
     */
    private void runTest(Context cxt) {
        for (Element el : cxt.getSelection()) {
            if (el instanceof UtTestNode && cxt.getView() instanceof UtNavigatorWindow) {
                _editorIsEditingDisableExactTestImplMatch = true;
                run(((NavigatorWindow)cxt.getView()).getTree(), (UtTestNode)el);
                _editorIsEditingDisableExactTestImplMatch = false;
            }
        }
    }

    /**
     * Only the first selected test is used; its id is passed to the synchronize wizard.
     */
    private void syncTest(Context cxt) {
        UtTestNode node = (UtTestNode)cxt.getSelection()[0];
        SyncTestWizMain.launch(node.getId());
    }
    
    /**
     * Only the first selected test's results are purged through the dialog.
     */
    private void purgeTestResults(Context cxt) {
        UtTestNode node = (UtTestNode)cxt.getSelection()[0];
        PurgeResultsDialog.purgeTest(node.getId());
    }

    /**
     * Only the first selected suite's results are purged through the dialog.
     */
    private void purgeSuiteResults(Context cxt) {
        UtSuiteNode node = (UtSuiteNode)cxt.getSelection()[0];
        PurgeResultsDialog.purgeSuite(node.getId());
    }

    
    /**
     * Opens or reuses an editor for the element and then fires that editor's own run action. A
     * test without implementations stops at canOpenElement, which expands it instead; a failing
     * run action is logged at WARNING and not shown to the user.
     */
    private void run(NavigatorTree tree, UtDefaultElement element) {
        if (!canOpenElement(tree, element)) {
            return;
        }
        
        // forceNew is false, so an open editor on the element or a clean unpinned one is reused
        // before a new one is opened.
        UtEditor editor = openElement(element, false);
        if (editor == null) {
            return;
        }
        
        IdeAction a = editor.getRunAction();
        if (a != null) {
            try {
                a.performAction();
            } catch (Exception err) {
                log(err);
            }
        }
    }
    
	/**
	 * The wizard is launched with no preset; afterwards the context element, or the root folder
	 * when that element is not a Subject, is told its structure changed.
	 */
	private void createTest(Context ctx) {
		CreateWizMain.launch(null);
        refreshTreeNode(ctx);
	}

    /**
     * Unlike runTest, the exact-implementation flag is left as it is; suite editors are not
     * UtTestEditor, so only the id comparison applies to them.
     */
    private void runSuite(Context cxt) {
        for (Element el : cxt.getSelection()) {
            if (el instanceof UtSuiteNode && cxt.getView() instanceof UtNavigatorWindow) {
                run(((NavigatorWindow)cxt.getView()).getTree(), (UtSuiteNode)el);
            }
        }
    }
    
    /**
     * For each selected implementation, resolves the data connection recorded for it and starts
     * the debugger on it. If no usable connection can be resolved, or the connection prompt is
     * cancelled, the method returns and the remaining selected implementations are not debugged.
     */
    private void debugImpl(Context cxt) {
        Element[] els = cxt.getSelection();
        
        
        for (Element el : els) {
            if (el instanceof UtTestImplNode) {
                String qName = verifyDataConnectionQualName(UtUtils.getTestImplConnectionName(((UtTestImplNode)el).getId()));
                // A null name means verifyDataConnectionQualName has already told the user, or the
                // user cancelled.
                if (qName == null) return;
                
                try {
                    // The debugger is built on the resolved connection name and handed a freshly
                    // loaded copy of the implementation by its id.
                    Debugger db = new Debugger(qName);
                    UtTestImpl debugImpl = new UtTestImpl(((UtTestImplNode)el).getId());
                    db.debugImpl(debugImpl);
                } catch (ConnectionCanceledException e) {
                    return;
                }
            }
        }
        
    }
    
    /**
     * Prompts with the implementation's current name, writes the new one through the renameImpl
     * query, renames the tree node and refreshes its parent so the renamed row is selected again
     * by its new label.
     */
    private void renameImpl(Context cxt) {
        UtTestImplNode node = (UtTestImplNode)cxt.getSelection()[0];
        UtTestImpl impl = new UtTestImpl(node.getId());
        
        // The test id scopes the duplicate check to implementations of the same test.
        String name = getImplName(UtAddinArb.getString("RENAME_IMPL_TITLE"), impl.getName(), impl.getUtId());
        if (name == null) {
            return;
        }
        
        // Bind names here must match the named parameters of the renameImpl query.
        Map<String, String> binds = new HashMap<String, String>();
        
        Connection dbConn = UtAddin.getRepositoryManager().getConnection();
        // The write runs only if the repository connection lock is obtained. setRaiseError makes a
        // failing statement throw into the catch, where it is logged at SEVERE, and the lock is
        // released in finally.
        if (Connections.getInstance().lock(dbConn)) {
            try {
                DBUtil db = DBUtil.getInstance(dbConn);
                db.setRaiseError(true);
                String sql = UtUtils.getQuery("renameImpl"); 
                
                binds.put("ID", impl.getUtiId());
                binds.put("NAME", name);
                
                db.executeUpdate(sql, binds);
                dbConn.commit();
            }
            catch(Exception err) {
                log(err, Level.SEVERE);
            }
            finally {
                Connections.getInstance().unlock(dbConn);
            }
        }
        
        // The node is renamed in memory before the refresh, so the label searched for after reload
        // is the new name.
        node.setName(name);

        // The renamed node itself is passed as the node to reselect; refreshParentTreeNode finds
        // it again by its short label once the parent has reloaded.
        NavigatorTreeNode parent = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
        refreshParentTreeNode(cxt, parent);
        
        // Open editors are scanned and any whose element id matches the test id get the renamed
        // node as their viewed object.
        List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        for (Editor e : edits) {
            if (e instanceof UtSuiteEditor) {
                UtSuiteEditor tEditor = (UtSuiteEditor)e;
                if (tEditor.getElementId().equals(impl.getUtId())) {
                    UtTestEditorNode eNode = (UtTestEditorNode)tEditor.getContext().getNode();
                    eNode.setViewedObject(node);
                }
            }
        }
    }
    
	/**
	 * Refreshes the single selected tree node in its navigator tree; when the first selected
	 * element is the root folder, the folder is also reset.
	 */
	private void refreshNode(Context ctx) {
		NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
		if (node != null) {
			View view = ctx.getView();
			if (view instanceof NavigatorWindow) {
				((NavigatorWindow)view).getTree()
						.refresh(node);
			}
		}
        Element[] els = ctx.getSelection();
        
        // The reset applies only to the root folder; other folders are refreshed by the tree call
        // above.
        if (els.length > 0 && els[0] instanceof RootFolder) {
            ((RootFolder)els[0]).reset();
        }
	}

    /**
     * Asks for confirmation once for the whole selection, then deletes each test, implementation
     * or suite in it; elements of other types are skipped.
     */
    private void delete(Context cxt) {
        Element[] els = cxt.getSelection();
        
        // A declined confirmation returns before anything is deleted.
        if(!MessageDialog.confirm(Ide.getMainWindow(), UtAddinArb.getString("CONFIRM_DELETE"), UtAddinArb.getString("DELETE_TITLE"), null, true)) {
            return;
        }

        // Each element is deleted in its own call, and each call refreshes the parent of the
        // context's selected node.
        for (Element el : els) {
            if (el instanceof UtTestNode) {
                deleteNode(cxt, (UtTestNode)el);
            }
            else  if (el instanceof UtTestImplNode) {
                deleteImpl(cxt, (UtTestImplNode)el);
            }
            else  if (el instanceof UtSuiteNode) {
                deleteSuite(cxt, (UtSuiteNode)el);
            }
        }
        
    }

    /**
     * The nearest sibling is captured before the delete, while the node is still in the tree, so
     * the refresh afterwards can select it; a suite with no siblings gives null and nothing is
     * reselected.
     */
    private void deleteSuite(Context cxt, UtSuiteNode node) {
        // getNearestSiblingToSelectedNode works from the context's single selected node, not from
        // the node argument.
        NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);
        
        UtUtils.deleteSuite(node.getId());
        
        // Close any open editors
        List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        // Each open suite editor showing this suite is closed in its own call so none is left
        // showing a deleted suite.
        for (Editor e : edits) {
            if (e instanceof UtSuiteEditor) {
                UtSuiteEditor tEditor = (UtSuiteEditor)e;
                if (tEditor.getElementId().equals(node.getId())) {
                    List<Editor> editorsToClose = new ArrayList<Editor>();
                    editorsToClose.add(tEditor);
                    EditorManager.getEditorManager().closeEditors(editorsToClose);
                }
            }
        }

        
        refreshParentTreeNode(cxt, nodeToSelect);
    }

	/**
	 * Same order as deleteSuite: sibling first, then the delete, then closing editors and
	 * refreshing.
	 */
	private void deleteNode(Context cxt, UtTestNode node) {
		NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);
		
		UtUtils.deleteTest(node.getId());
		
		// Close any open editors
		List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        // Test editors are matched by test id, so every editor open on any implementation of the
        // deleted test is closed.
        for (Editor e : edits) {
            if (e instanceof UtTestEditor) {
        		UtTestEditor tEditor = (UtTestEditor)e;
        		if (tEditor.getUtId().equals(node.getId())) {
        			List<Editor> editorsToClose = new ArrayList<Editor>();
        			editorsToClose.add(tEditor);
        			EditorManager.getEditorManager().closeEditors(editorsToClose);
        		}
            }
        }

        refreshParentTreeNode(cxt, nodeToSelect);
	}

    /**
     * Deletes one implementation and closes only editors showing it; editors on other
     * implementations of the same test stay open.
     */
    private void deleteImpl(Context cxt, UtTestImplNode node) {
        NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);
        
        UtUtils.deleteTestImpl(node.getId());
        
        // Close any open editors
        List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        for (Editor e : edits) {
            if (e instanceof UtTestEditor) {
                UtTestEditor tEditor = (UtTestEditor)e;
                // Editors are matched by implementation id rather than by test id.
                if (tEditor.getUtiId().equals(node.getId())) {
                    List<Editor> editorsToClose = new ArrayList<Editor>();
                    editorsToClose.add(tEditor);
                    EditorManager.getEditorManager().closeEditors(editorsToClose);
                }
            }
        }

        refreshParentTreeNode(cxt, nodeToSelect);
    }

    /**
     * Adds an implementation to the selected test. The suggested name comes from the test itself.
     * A save failure is logged and shown, and the tree is refreshed in every case, even on cancel.
     */
    private void addImpl(Context cxt) {
        Element[] els = cxt.getSelection();
        
        if (els[0] instanceof UtTestNode) {
            UtTestNode node =(UtTestNode)els[0];
            UtTest test = new UtTest(node.getId());
            
            // getNextImplName supplies the suggested name and the test id scopes the duplicate
            // check; null means the user cancelled.
            String implName = getImplName(UtAddinArb.getString("IMPL_TITLE"), test.getNextImplName(), test.getId());
            
            if (implName != null) {
                // The implementation is created with only a name, then the whole test is saved
                // with it.
                test.createTestImpl(implName, null, null);
                try {
                    test.save(false);
                } catch (ObjectUpdateException err) {
                    log(err, Level.SEVERE);
                    MessageDialog.error(Ide.getMainWindow(), err.getLocalizedMessage(), UtAddinArb.get("ERROR"), null);
                }
            }
        }

        refreshTreeNode(cxt);
    }

    /**
     * Shows a one-field dialog and returns the entered name, or null when cancelled. A blank
     * entry, or a name already used by an implementation of this test, shows an error and reopens
     * the dialog with the same text by calling itself, until a valid name is given or the user
     * cancels. The blank check trims, but the name returned and checked for duplicates is the text
     * as typed.
     */
    private String getImplName(String tabName, String nameText, String utId) {
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        JTextField tf = new JTextField(nameText);
        dialogPanel.add(new JLabel(UtAddinArb.getString("IMPL_NAME_LABEL")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,0,0),0,0));
        dialogPanel.add(tf, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,0,0),0,0));
        
        // The help topic follows the title: the add-implementation title gets the add topic, any
        // other title the rename topic.
        if (tabName.equals(UtAddinArb.getString("IMPL_TITLE"))) {
	        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_add_impl_dialog_html");
        } else {
	        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_rename_impl_dialog_html");
        }

        
        // runDialog returns false on cancel, which makes this method return null.
        if(OnePageWizardDialogFactory.runDialog(dialogPanel, tf,  tabName ))
        { 
    		// Example: "  " trims to empty, so an error is shown and the dialog reopens showing "
    		// ".
    		if(tf.getText().trim().equals("")) {
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("EMPTY_NAME"), UtAddinArb.getString("EMPTY_NAME_TITLE"), null);
    			return getImplName(tabName, tf.getText(), utId);
    		} 
    		
    		// isImplNameUsed receives the untrimmed text and the test id.
    		if(UtUtils.isImplNameUsed(tf.getText(), utId))
    		{
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("DUPLICATE_TEST"), UtAddinArb.getString("DUPLICATE_TITLE"), null);
    			return getImplName(tabName, tf.getText(), utId);
    		} 
    	return tf.getText();
        } else {
        	return null;
        }

    }
    
    /**
     * Same prompt loop as getImplName, but the text is trimmed before both checks and before it is
     * returned, and uniqueness is checked across suites with no scoping id. A null default becomes
     * NEW SUITE.
     */
    private String getSuiteName(String tabName, String nameText) {
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        JTextField tf;
        // addSuite always passes a formatted name and renameSuite the current one, so the NEW
        // SUITE fallback applies only to a null suite name.
        if (nameText == null) {
    		tf = new JTextField("NEW SUITE");
        } else {
    		tf = new JTextField(nameText);
        }
        dialogPanel.add(new JLabel(UtAddinArb.getString("SUITE_LABEL")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,0,0),0,0));
        dialogPanel.add(tf, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,0,0),0,0));
        
        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_add_suite_dialog_html");
        
        if(OnePageWizardDialogFactory.runDialog(dialogPanel, tf,  tabName ))
        { 
        	// Trimming first means "  Nightly  " is checked and returned as "Nightly".
        	String name = tf.getText().trim();
        	
    		if(name.equals("")) {
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("EMPTY_NAME"), UtAddinArb.getString("EMPTY_NAME_TITLE"), null);
    			return getSuiteName(tabName, tf.getText());
    		} 
    		
    		if(UtUtils.isSuiteNameUsed(name))
    		{
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("DUPLICATE_TEST"), UtAddinArb.getString("DUPLICATE_TITLE"), null);
		        return getSuiteName(tabName, tf.getText());
    		} 
    		
    		return name;
        } else {
        	return null;
        }

    }

    /**
     * Prompts for a lookup category name; the trimmed text is checked for a duplicate first and
     * for blank second, each failure reopening the dialog with the typed text. Returns the trimmed
     * name, or null when cancelled.
     */
    private String getCategoryName(String tabName, String nameText) {
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        JTextField tf = new JTextField(nameText);
        dialogPanel.add(new JLabel(UtAddinArb.getString("CATEGORY_LABEL")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,0,0),0,0));
        dialogPanel.add(tf, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,0,0),0,0));
        
        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_add_category_dialog_html");
        
        if(OnePageWizardDialogFactory.runDialog(dialogPanel, tf,  tabName ))
        { 
    		// The duplicate check comes before the blank check, so a blank entry reaches the
    		// empty-category message only if isCategoryNameUsed reports it unused.
    		if(UtUtils.isCategoryNameUsed(tf.getText().trim()))
    		{
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("DUPLICATE_TEST"), UtAddinArb.getString("DUPLICATE_TITLE"), null);
		        return getCategoryName(tabName, tf.getText());
    		} 
    		
    		// The empty-category message is used as both the text and the title of the error.
    		if(tf.getText().trim().equals("")) {
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("NULL_CATEGORY"), UtAddinArb.getString("NULL_CATEGORY"), null);
    			return getCategoryName(tabName, tf.getText());
    		}
    				
    		return tf.getText().trim();
        } else {
        	return null;
        }

    }
    
    /**
     * Offers only data types not yet in the category: the full list is cloned and each entry whose
     * name matches a type already in the category is removed. Example: all types A, B and C with B
     * already in the category leaves A and C in the combo. Returns the chosen pair, or null on
     * cancel.
     */
    private PairElement getDatatypeName(String nameText, String catId) {
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        String tabName = UtAddinArb.getString("DATATYPE_TITLE");
        // Both lists come from UtUtils: every data type, and the types already attached to the
        // category looked up by id.
        ArrayList<PairElement> lookupList = UtUtils.getDataTypePairs();
        
        ArrayList<PairElement> lookupCat = UtUtils.getLookupDataTypePairs(UtUtils.getLookupCategoryPair(catId), null);
        
        // Entries are removed from the clone while lookupList is being iterated; removing from
        // lookupList itself would break that iteration.
        ArrayList<PairElement> filterList = (ArrayList<PairElement>)lookupList.clone();
        
        for (PairElement fName : lookupCat) {
        	for (PairElement cName : lookupList) {
        		if (fName.getName().equals(cName.getName())) {
        			filterList.remove(cName);
        		}
        	}
        }
        
        // The combo's QA name lets UI tests find it by the DataType label.
        final JComboBox tf = new JComboBox(filterList.toArray());
        UiUtils.nameForQA(tf, "DataType");
                
        if(nameText != null)
        {
        	tf.setSelectedItem(nameText);
        }
        dialogPanel.add(new JLabel(UtAddinArb.getString("DATATYPE")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,0,0),0,0));
        dialogPanel.add(tf, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,0,0),0,0));
        
        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_add_datatype_dialog_html");
        
        // The combo is the component passed to runDialog along with the panel.
        if(OnePageWizardDialogFactory.runDialog(dialogPanel, tf,  tabName ))
        { 
        	PairElement datatype = (PairElement)tf.getSelectedItem();
        	
    		// A pick already used in the category shows an error and the dialog reopens with that
    		// type's name passed as the default.
    		if(UtUtils.isDatatypeNameUsed(datatype.getName(), catId))
    		{
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("DUPLICATE_TEST"), UtAddinArb.getString("DUPLICATE_TITLE"), null);
		        // On a duplicate the dialog reopens, given the name of the previous pick.
		        return getDatatypeName(datatype.getName(), catId);
    		} 
    		
    		return (PairElement)tf.getSelectedItem();
        } else {
        	return null;
        }

    }
    
    /**
     * Same prompt loop as getSuiteName for library items: trimmed name, blank check, then a
     * duplicate check that isLibNameUsed makes with the code hook as well as the name. A null
     * default becomes NEW ITEM; returns the trimmed name or null on cancel.
     */
    private String getLibItemName(String tabName, String fieldName, String nameText, ICodeHook hook) {
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        JTextField tf;
        if (nameText == null) {
    		tf = new JTextField("NEW ITEM");
        } else {
    		tf = new JTextField(nameText);
        }
        dialogPanel.add(new JLabel(fieldName), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,0,0),0,0));
        dialogPanel.add(tf, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,0,0),0,0));
        
        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_add_lib_item_dialog_html");
        
        if(OnePageWizardDialogFactory.runDialog(dialogPanel, tf,  tabName ))
        { 
        	// The trimmed name is what gets checked and returned; the retry shows the untrimmed
        	// text.
        	String name = tf.getText().trim();
        	
    		if(name.equals("")) {
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("EMPTY_NAME"), UtAddinArb.getString("EMPTY_NAME_TITLE"), null);
    			return getLibItemName(tabName, fieldName, tf.getText(), hook);
    		} 
    		
    		// The hook is passed with the name, so the check is made for that hook rather than
    		// across all library items.
    		if(UtUtils.isLibNameUsed(hook, name))
    		{
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("DUPLICATE_TEST"), UtAddinArb.getString("DUPLICATE_TITLE"), null);
    			return getLibItemName(tabName, fieldName, tf.getText(), hook);
    		} 
    		
    		return name;
        } else {
        	return null;
        }		
    }
    
    /**
     * Serves both copyTest and renameTest; the label and help topic are the copy ones in both
     * cases. A null default gives an empty field. Blank or already used names reopen the dialog,
     * and the text is returned as typed, untrimmed.
     */
    private String getTestName(String tabName, String nameText) {
        JPanel dialogPanel = new JPanel(new GridBagLayout());
        
        JTextField tf;
        if (nameText == null) {
    		tf = new JTextField();
        } else {
    		tf = new JTextField(nameText);
        }
        // The label comes from TEST_COPY_LABEL even when the dialog is used for renaming.
        dialogPanel.add(new JLabel(UtAddinArb.getString("TEST_COPY_LABEL")), new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,1,0,0),0,0));
        dialogPanel.add(tf, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,1,0,0),0,0));
        
        HelpSystem.getHelpSystem().registerTopic(dialogPanel, "f1_copy_test_dialog_html");
        
        if(OnePageWizardDialogFactory.runDialog(dialogPanel, tf,  tabName ))
        { 
    		if(tf.getText().trim().equals("")) {
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("EMPTY_NAME"), UtAddinArb.getString("EMPTY_NAME_TITLE"), null);
	        	return getTestName(tabName, tf.getText());
    		} 
    		
    		// isTestNameUsed receives the untrimmed text, so "T1 " and "T1" are passed as
    		// different names.
    		if(UtUtils.isTestNameUsed(tf.getText()))
    		{
    			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("DUPLICATE_TEST"), UtAddinArb.getString("DUPLICATE_TITLE"), null);
	        	return getTestName(tabName, tf.getText());
    		} 
    		
    		return tf.getText();
        } else {
        	return null;
        }
    }

    /**
     * Copies the first selected test under a new name through the copyTest query and refreshes the
     * parent with the original test selected again. Returns without doing anything when the first
     * selected element is not a test or the name prompt is cancelled.
     */
    private void copyTest(Context cxt) 
    {
    	String oldUtId, newName;
        Element[] els = cxt.getSelection();
        
        if(els[0] instanceof UtTestNode)
        {
        	oldUtId = ((UtTestNode)els[0]).getId();
        }
        else
        {
        	return;
        }
    	
        // The suggested name is the copy prefix, a space and the original name; for a test named
        // T1 it becomes the prefix followed by " T1".
        newName = getTestName(UtAddinArb.getString("TEST_COPY_TITLE"), UtAddinArb.getString("COPY_PREFIX") + " " + 
        		((UtTestNode)els[0]).getName());
        
    	if (newName==null)
    	{
    		return;
    	}
    	
    	// Captured before the write; after the refresh the original test, found by its label, is
    	// selected again rather than the copy.
    	NavigatorTreeNode nodeToSelect = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
    	
        Map<String, String> binds = new HashMap<String, String>();
        
        // Same lock, raise-error, commit and unlock pattern as the other writes; a failure is
        // logged at SEVERE and the tree is still refreshed.
        Connection dbConn = UtAddin.getRepositoryManager().getConnection();
        if (Connections.getInstance().lock(dbConn)) {
            try {
                DBUtil db = DBUtil.getInstance(dbConn);
                db.setRaiseError(true);
                String sql = UtUtils.getQuery("copyTest"); 
                
                binds.put("OLD_UT_ID", oldUtId);
                binds.put("NEW_NAME", newName);
                
                db.executeUpdate(sql, binds);
                dbConn.commit();
            }
            catch(Exception err) {
                log(err, Level.SEVERE);
            }
            finally {
                Connections.getInstance().unlock(dbConn);
            }
        }
        

        refreshParentTreeNode(cxt, nodeToSelect);
    }
    
    /**
     * Renames the first selected test. Unlike copyTest, a lock that cannot be taken or an update
     * that fails returns before the tree node or editors are touched, so they keep the old name.
     */
    private void renameTest(Context cxt) 
    {
        UtTestNode node = (UtTestNode)cxt.getSelection()[0];
        UtTest test = new UtTest(node.getId());
        String name = getTestName(UtAddinArb.getString("RENAME_TEST_TITLE"), test.getTestName());
        
        if (name == null) {
            return;
        }
        
        Map<String, String> binds = new HashMap<String, String>();
        
        Connection dbConn = UtAddin.getRepositoryManager().getConnection();
        // Taking the lock is the condition for the write; without it the else branch returns.
        if (Connections.getInstance().lock(dbConn)) {
            try {
                DBUtil db = DBUtil.getInstance(dbConn);
                db.setRaiseError(true);
                String sql = UtUtils.getQuery("renameTest"); 
                
                binds.put("ID", test.getId());
                binds.put("NAME", name);
                
                db.executeUpdate(sql, binds);
                dbConn.commit();
            }
            catch(Exception err) {
                log(err, Level.SEVERE);
                // Returns from inside the try; the finally still releases the lock first.
                return;
            }
            finally {
                Connections.getInstance().unlock(dbConn);
            }
        } else {
            return;
        }
        
        // Renaming the node before the refresh lets refreshParentTreeNode find it again by its new
        // label.
        node.setName(name);

        NavigatorTreeNode parent = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
        refreshParentTreeNode(cxt, parent);
        
        // Every open test editor on this test id, whatever implementation it shows, is pointed at
        // the renamed node.
        List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        for (Editor e : edits) {
            if (e instanceof UtTestEditor) {
        		UtTestEditor tEditor = (UtTestEditor)e;
        		if (tEditor.getUtId().equals(test.getId())) {
        			UtTestEditorNode eNode = (UtTestEditorNode)tEditor.getContext().getNode();
        			eNode.setViewedObject(node);
        		}
            }
        }
    }
    
    /**
     * Exports the first selected test by id in a background task. The target file is chosen on the
     * calling thread before the task is built; the suggested path is the default import/export
     * directory, a separator, the test name and .xml.
     */
    private void exportTest(Context cxt) {
        UtTestNode node = (UtTestNode)cxt.getSelection()[0];
        final String id = node.getId();

        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter(
             UtUtils.getDefaultImportExportDirectory() + File.separator + node.getName() + ".xml");
        // The task is handed to the repository manager's runTask; when fileInfo is null, as when
        // no file was obtained, doWork sets no message and writes nothing.
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    // The writer and encoding chosen up front are used as they are; no new file is
                    // opened inside the task.
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // The inner finally closes the ExportManager even when the export throws;
                        // the outer one then restores the previous cursor. Any exception reaches
                        // the outer catch, which sets the failure message and logs at WARNING.
                        try {
                            try {
                                m.exportTestById(id, l);
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                     
                        // The success message lists the names the listener collected, sorted, each
                        // on its own indented line.
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    // The task reports the failure through its message; the exception text goes
                    // only to the log.
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
    
    /**
     * Same task shape as exportTest, exporting the first selected suite by id; the suggested file
     * name is only the suite name, with no directory or extension added here.
     */
    private void exportSuite(Context cxt) {
        UtSuiteNode node = (UtSuiteNode)cxt.getSelection()[0];
        final String id = node.getId();
        
        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter(node.getName());
        // The task captures id and fileInfo as final locals, so it does not depend on the
        // selection after it starts.
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            try {
                                m.exportSuiteById(id, l);
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                        
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
    
    /**
     * Exports every selected test, suite and library item into one file suggested as UtExport.
     * Elements are exported by name, not id, in selection order, all through one ExportManager, so
     * a failure part way stops the rest and reports the whole export as failed.
     */
    private void exportMultiple(Context cxt) {
    	// The selection is stored in the els field, which the task reads when doWork runs.
    	this.els = cxt.getSelection();
    	
        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter("UtExport");
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            try {
                     	// The nested instanceof chain picks the export call for each element; an
                     	// element of any other type is passed over without a message.
                     	for (Element el : els) {
                      		if (el instanceof UtTestNode) {
                      			m.exportTest(((UtTestNode)el).getName(), l);
                      		} else {
        						if (el instanceof UtSuiteNode) {
        							m.exportSuite(((UtSuiteNode)el).getName(), l);
        						} else {
        							if (el instanceof UtStartupElement) {
        								m.exportLibStartup(((UtStartupElement)el).getName(), l);
        							} else {
        								if (el instanceof UtTeardownElement) {
        									m.exportLibTeardown(((UtTeardownElement)el).getName(), l);
        								} else {
        									if (el instanceof UtValidationElement) {
        										m.exportLibValidation(((UtValidationElement)el).getName(), l);
        									} else {
        										if (el instanceof UtDynamicValueQueryElement) {
        											m.exportLibDynamicValueQuery(((UtDynamicValueQueryElement)el).getName(), l);
        										}
        									}
        								}
        							}
        						}
        					}

                     	}
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                        
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
    
	/**
	 * Renames the first selected suite; the suite's sid is used both as the ID bind and to find
	 * open suite editors.
	 */
	private void renameSuite(Context cxt) 
	{
	    UtSuiteNode node = (UtSuiteNode)cxt.getSelection()[0];
	    UtSuite suite = new UtSuite(node.getId());
	    String name = getSuiteName(UtAddinArb.getString("RENAME_SUITE_TITLE"), suite.getSuiteName());
	    
	    if (name == null) {
	        return;
	    }
	    
	    Map<String, String> binds = new HashMap<String, String>();
	    
	    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
	    if (Connections.getInstance().lock(dbConn)) {
	        try {
	            DBUtil db = DBUtil.getInstance(dbConn);
	            db.setRaiseError(true);
	            String sql = UtUtils.getQuery("renameSuite"); 
	            
	            // The bind uses the loaded suite's sid rather than the node id.
	            binds.put("ID", suite.getSid());
	            binds.put("NAME", name);
	            
	            db.executeUpdate(sql, binds);
	            dbConn.commit();
	        }
	        catch(Exception err) {
	            log(err, Level.SEVERE);
	        }
	        finally {
	            Connections.getInstance().unlock(dbConn);
	        }
	    }
	    
	    node.setName(name);
	
	    NavigatorTreeNode parent = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
	    refreshParentTreeNode(cxt, parent);
	    
	    List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
	    for (Editor e : edits) {
	        if (e instanceof UtSuiteEditor) {
	            UtSuiteEditor tEditor = (UtSuiteEditor)e;
	            if (tEditor.getElementId().equals(suite.getSid())) {
	                UtSuiteEditorNode eNode = (UtSuiteEditorNode)tEditor.getContext().getNode();
	                eNode.setViewedObject(node);
	            }
	        }
	    }
	}
	
	/**
	 * Renames the first selected lookup category, updates the cached LOOKUP_CATEGORY pair and
	 * pushes the new name into open lookup editors for that category.
	 */
	private void renameLookupCategory(Context cxt) 
	{
	    UtLookupCategoryFolder node = (UtLookupCategoryFolder)cxt.getSelection()[0];
	    String name = getCategoryName(UtAddinArb.getString("RENAME_CATEGORY_TITLE"), node.getName());
	    
	    if (name == null) {
	        return;
	    }
	    
	    Map<String, String> binds = new HashMap<String, String>();
	    
	    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
	    if (Connections.getInstance().lock(dbConn)) {
	        try {
	            DBUtil db = DBUtil.getInstance(dbConn);
	            db.setRaiseError(true);
	            String sql = UtUtils.getQuery("renameLookupCategory"); 
	            
	            binds.put("ID", node.getId());
	            binds.put("NAME", name);
	            
	            db.executeUpdate(sql, binds);
	            dbConn.commit();
	            
	            // The cached pair is replaced inside the same try, after the commit, so it changes
	            // only when the update and commit succeed.
	            PairElement e = 
	                    new PairElement(node.getId(), name);
	            
	            // setPairElement is given the category id with the new name, so later lookups
	            // through UtConfig see the renamed category.
	            UtConfig.getInstance().setPairElement("LOOKUP_CATEGORY", e);
	        }
	        catch(Exception err) {
	            log(err, Level.SEVERE);
	        }
	        finally {
	            Connections.getInstance().unlock(dbConn);
	        }
	    }
	    
	    node.setName(name);
	
	    NavigatorTreeNode parent = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
	    refreshParentTreeNode(cxt, parent);
	    
	    // Each open lookup editor whose lookup belongs to this category gets the new category name
	    // on its editor node's element and on the lookup object, then is pointed at that object
	    // again.
	    List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
	    for (Editor e : edits) {
	        if (e instanceof UtLookupEditor) {
	            UtLookupEditor tEditor = (UtLookupEditor)e;
	            // The lookup shown by each editor is read through its editor node's element, which
	            // must be a UtLookupNode.
	            UtLookupNode lookupVO = (UtLookupNode)((UtLookupEditorNode)tEditor.getContext().getNode()).getElement();
	            if (lookupVO.getCatId().equals(node.getId())) {
	                UtLookupEditorNode eNode = (UtLookupEditorNode)tEditor.getContext().getNode();
	                ((UtLookupNode)eNode.getElement()).setCategory(name);
	                lookupVO.setCategory(name);
	                eNode.setViewedObject(lookupVO);
	            }
	        }
	    }

	}
	
	/**
	 * Suggests a name numbered one past the current suite count and inserts the suite through
	 * mergeSuite. Example: with three suites the number passed to NEW_SUITE_NAME is 4. The new row
	 * gets a random UUID as its id and coverage 0.
	 */
	private void addSuite(Context cxt) 
	{
	    // The count only seeds the suggestion; the duplicate check in getSuiteName is what keeps
	    // names unique.
	    int suiteCount = UtUtils.getSuiteCount()+1;
	    String origName = UtAddinArb.format("NEW_SUITE_NAME", suiteCount);
	    
	    String name = getSuiteName(UtAddinArb.getString("SUITE_TITLE"), origName);
	    
	    if (name == null) {
	        return;
	    }
	    
	    Map<String, String> binds = new HashMap<String, String>();
	    
	    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
	    if (Connections.getInstance().lock(dbConn)) {
	        try {
	            DBUtil db = DBUtil.getInstance(dbConn);
	            db.setRaiseError(true);
	            String sql = UtUtils.getQuery("mergeSuite"); 
	            
	            // A random UUID string gives each new suite a fresh key, so the merge query
	            // inserts rather than matches an existing row.
	            binds.put("UT_SID", UUID.randomUUID().toString());
	            binds.put("COVERAGE", "0");
	            binds.put("NAME", name);
	            
	            db.executeUpdate(sql, binds);
	            dbConn.commit();
	        }
	        catch(Exception err) {
	            log(err, Level.SEVERE);
	        }
	        finally {
	            Connections.getInstance().unlock(dbConn);
	        }
	    }
	    
	    refreshTreeNode(cxt);
	}

	/**
	 * Adds a lookup category the same way addSuite adds a suite: a count-plus-one suggestion, a
	 * random UUID id, the mergeLookupCategory query, then a refresh of the context element.
	 */
	private void addCategory(Context cxt) 
	{
	    int lookupCatCount = UtUtils.getLookupCategoryCount()+1;
	    String origName = UtAddinArb.format("NEW_LOOKUP_CATEGORY_NAME", lookupCatCount);
	    
	    String name = getCategoryName(UtAddinArb.getString("CATEGORY_TITLE"), origName);
	    
	    if (name == null) {
	        return;
	    }
	    
	    Map<String, String> binds = new HashMap<String, String>();
	    
	    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
	    if (Connections.getInstance().lock(dbConn)) {
	        try {
	            DBUtil db = DBUtil.getInstance(dbConn);
	            db.setRaiseError(true);
	            String sql = UtUtils.getQuery("mergeLookupCategory"); 
	            
	            binds.put("ID", UUID.randomUUID().toString());
	            binds.put("NAME", name);
	            
	            db.executeUpdate(sql, binds);
	            dbConn.commit();
	        }
	        catch(Exception err) {
	            log(err, Level.SEVERE);
	        }
	        finally {
	            Connections.getInstance().unlock(dbConn);
	        }
	    }
	    
	    refreshTreeNode(cxt);
	}
	
	/**
	 * Lets the user pick one data type for the selected category and inserts it through
	 * mergeLookupDatatype with a fresh UUID, the category id, and the type's id and name. The
	 * picker already leaves out types the category has.
	 */
	private void addDatatype(Context cxt) {
		UtLookupCategoryFolder node = (UtLookupCategoryFolder)cxt.getSelection()[0];
		ArrayList<PairElement> list = null;
		ArrayList<PairElement> list2;
		ArrayList<PairElement> list3;
		boolean nlock = false;
				
		if (nlock) {
			list2 = UtUtils.getDataTypePairs();
			
			list3 = UtUtils.getLookupDataTypePairs(UtUtils.getLookupCategoryPair(node.getId()), null);
			
			list = (ArrayList<PairElement>)list2.clone();
			
			StringBuilder sb = new StringBuilder();
        	for (PairElement fName : list2) {
        		sb.append(fName.getName()).append(", ").append(fName.getID()).append('\n');
        	}
        	if (null == sb.toString()) {
        		
        	}
			
			for (PairElement lName : list3) {
				for (PairElement fName : list2) {
					if (lName.getName().equals(fName.getName())) {
						list.remove(fName);
					}
				}
			}
			
		} else {
			// A cancelled picker returns null and the method returns without writing or
			// refreshing.
			PairElement pe = getDatatypeName(null, node.getId());
			
			if (pe == null) {
				return;
			}
			
			list = new ArrayList<PairElement>(1);
			
			list.add(pe);
		}
		
		// Each pair in the list gets its own lock, insert and commit; a failure is logged at
		// SEVERE and the loop goes on to the next pair.
		for (PairElement e : list) {
			Map<String, String> binds = new HashMap<String, String>();
		    
		    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
		    if (Connections.getInstance().lock(dbConn)) {
		        try {
		            DBUtil db = DBUtil.getInstance(dbConn);
		            db.setRaiseError(true);
		            String sql = UtUtils.getQuery("mergeLookupDatatype"); 
		            
		            // TYPE_ID and TYPE_STRING carry the id and the display name of the chosen
		            // pair.
		            binds.put("ID", UUID.randomUUID().toString());
		            binds.put("CAT_ID", node.getId());
		            binds.put("TYPE_ID", e.getID());
		            binds.put("TYPE_STRING", e.getName());
		            
		            db.executeUpdate(sql, binds);
		            dbConn.commit();
		        }
		        catch(Exception err) {
		            log(err, Level.SEVERE);
		        }
		        finally {
		            Connections.getInstance().unlock(dbConn);
		        }
		    }
		    
		    
		}
		
		
		refreshTreeNode(cxt);
	}
	
	/**
	 * Adds tests picked in the dialog to the suite owning the selected folder and saves once. A
	 * save failure is logged and shown. The tree refreshes even when the dialog is cancelled.
	 */
	private void addTest(Context cxt) 
	{
        Element[] els = cxt.getSelection();
        
        if(els[0] instanceof UtSuiteTestsFolder)
        {
        	String suiteId = ((UtSuiteTestsFolder)els[0]).getSuiteId();
            
        	SuiteItemPickerDialog dialog = new SuiteItemPickerDialog();
            // TESTS_ONLY limits the picker to tests; runDialog returns false on cancel and nothing
            // is added.
            if (dialog.runDialog(suiteId, SuiteItemPickerDialog.Tabs.TESTS_ONLY)) {
                UtSuite st = new UtSuite(suiteId);
                
                // The chosen items are added to a copy of the suite loaded fresh by id, then saved
                // in one call.
                for (UtSuite.SuiteItem si : dialog.getSuiteItems()) {
                    st.addItem(si);
                }
                
                // save(false) is given false as passed; a failure is both logged and shown to the
                // user.
                try {
                    st.save(false);
                } catch (ObjectUpdateException err ) {
                    log(err, Level.SEVERE);
                    MessageDialog.error(Ide.getMainWindow(), err.getLocalizedMessage(), UtAddinArb.get("ERROR"), null);
                }
            }
        }
        
        refreshTreeNode(cxt);
	}
	
	/**
	 * Mirror of addTest with the picker limited to suites; the chosen suites are added to the
	 * suite that owns the nested-suites folder, saved once, and the tree is refreshed even on
	 * cancel.
	 */
	private void addNestedSuite(Context cxt) 
	{
        Element[] els = cxt.getSelection();
        
        if(els[0] instanceof UtNestedSuitesFolder)
        {
        	String suiteId = ((UtNestedSuitesFolder)els[0]).getSuiteId();
            
        	SuiteItemPickerDialog dialog = new SuiteItemPickerDialog();
            if (dialog.runDialog(suiteId, SuiteItemPickerDialog.Tabs.SUITES_ONLY)) {
                UtSuite st = new UtSuite(suiteId);
                
                for (UtSuite.SuiteItem si : dialog.getSuiteItems()) {
                    st.addItem(si);
                }
                
                try {
                    st.save(false);
                } catch (ObjectUpdateException err ) {
                    log(err, Level.SEVERE);
                    MessageDialog.error(Ide.getMainWindow(), err.getLocalizedMessage(), UtAddinArb.get("ERROR"), null);
                }
            }
        }
        
        refreshTreeNode(cxt);
	}
	
	/**
	 * Binds the owning suite id and the row's own id to the removeSuiteTest query, then refreshes
	 * and selects the nearest sibling. Nothing happens, not even a refresh, unless the first
	 * selected element is a suite-test row.
	 */
	private void removeTest(Context cxt) 
	{
        Element[] els = cxt.getSelection();
        
        if(els[0] instanceof UtSuiteTestNode)
        {			
        	// The sibling is captured before the row goes away so the refresh can move the
        	// selection onto it.
        	NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);
					
	    	String utId = ((UtSuiteTestNode)els[0]).getSuiteId();
	    	String uttId = ((UtSuiteTestNode)els[0]).getId();
	        
	        Map<String, String> binds = new HashMap<String, String>();
	        
		    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
		    if (Connections.getInstance().lock(dbConn)) {
		        try {
		            DBUtil db = DBUtil.getInstance(dbConn);
		            db.setRaiseError(true);
		            String sql = UtUtils.getQuery("removeSuiteTest"); 
		            
		            binds.put("SUITE_ID", utId);
		            binds.put("TEST_ID", uttId);
		            
		            
		            db.executeUpdate(sql, binds);
		            dbConn.commit();
		        }
		        catch(Exception err) {
		            log(err, Level.SEVERE);
		        }
		        finally {
		            Connections.getInstance().unlock(dbConn);
		        }
		    }
		 
		    refreshParentTreeNode(cxt, nodeToSelect);
	    }
	}
	
	/**
	 * Same as removeTest for nested suites: the owning suite id and the nested row's id go to
	 * removeNestedSuite, and the nearest sibling is selected after refresh.
	 */
	private void removeNestedSuite(Context cxt) 
	{
        Element[] els = cxt.getSelection();
        
        if(els[0] instanceof UtNestedSuiteNode)
        {
	    	NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);
					
	    	String utId = ((UtNestedSuiteNode)els[0]).getSuiteId();
	    	String ns = ((UtNestedSuiteNode)els[0]).getId();
	        
	        Map<String, String> binds = new HashMap<String, String>();
	        
		    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
		    if (Connections.getInstance().lock(dbConn)) {
		        try {
		            DBUtil db = DBUtil.getInstance(dbConn);
		            db.setRaiseError(true);
		            String sql = UtUtils.getQuery("removeNestedSuite");
		            
		            binds.put("SUITE_ID", utId);
		            binds.put("NESTED_SUITE_ID", ns);		            
		            
		            db.executeUpdate(sql, binds);
		            dbConn.commit();
		        }
		        catch(Exception err) {
		            log(err, Level.SEVERE);
		        }
		        finally {
		            Connections.getInstance().unlock(dbConn);
		        }
		    }		 
		    refreshParentTreeNode(cxt, nodeToSelect);
	    }	
	}
	
	/**
	 * The folder's short label is the key given to StartupRegistry, so the label decides which
	 * startup hook the new item is built from.
	 */
	private void addLibStartup(Context cxt) {
		 UtStartupsFolder node = (UtStartupsFolder)cxt.getSelection()[0];
		 // The hook found here supplies the class name and initial XML that addLibItem stores.
		 IStartup cHook = StartupRegistry.getInstanceFor(node.getShortLabel());
		 addLibItem(cxt, 
				 UtAddinArb.getString("ADD_STARTUP_TITLE"), 
				 UtAddinArb.getString("STARTUP_LABEL"),
				 "mergeLibStartup", cHook);
	}
	
	private void addLibTeardown(Context cxt) {
		 UtTeardownsFolder node = (UtTeardownsFolder)cxt.getSelection()[0];
		 ITeardown cHook = TearDownRegistry.getInstanceFor(node.getShortLabel());
		 addLibItem(cxt, 
				 UtAddinArb.getString("ADD_TEARDOWN_TITLE"), 
				 UtAddinArb.getString("TEARDOWN_LABEL"),
				 "mergeLibTeardown", cHook);
	}
	
	private void addLibValidation(Context cxt) {
		 UtValidationsFolder node = (UtValidationsFolder)cxt.getSelection()[0];
		 IValidation cHook = ValidationRegistry.getInstanceFor(node.getShortLabel());
		 addLibItem(cxt, 
				 UtAddinArb.getString("ADD_VALIDATION_TITLE"), 
				 UtAddinArb.getString("VALIDATION_LABEL"),
				 "mergeLibValidation", cHook);
	}

	/**
	 * Dynamic value queries are not looked up in a registry; a new DynamicValueQuery supplies the
	 * hook.
	 */
	private void addLibDvq(Context cxt) {
		 DynamicValueQuery cHook = new DynamicValueQuery();
		 addLibItem(cxt, 
				 UtAddinArb.getString("ADD_DVQ_TITLE"), 
				 UtAddinArb.getString("DVQ_LABEL"),
				 "mergeLibDynQuery", cHook);
	}
	
	/**
	 * Adds a library item of the hook's kind. The suggested name is NEW_LIBRARY_NAME formatted
	 * with the item count plus one and the hook's name. The row is written through the named merge
	 * query with a random LIB_ID, the name, the hook's class name and its XML, then the context
	 * element is refreshed.
	 */
	private void addLibItem(Context cxt, String title, String fieldName,
            String queryName, ICodeHook cHook) {
		// Example: with two items counted for this hook the suggestion is formatted with 3 and the
		// hook name.
		int libCount = UtUtils.getLibCount(cHook)+1;
		String origName = UtAddinArb.format("NEW_LIBRARY_NAME", libCount, cHook.getHookName());
		
	    String name = getLibItemName(title, fieldName, origName, cHook);
	    
	    if (name == null) 
	    {
	        return;
	    }
	    
	    Map<String, String> binds = new HashMap<String, String>();
	    
	    Connection dbConn = UtAddin.getRepositoryManager().getConnection();
	    if (Connections.getInstance().lock(dbConn)) {
	        try {
	            DBUtil db = DBUtil.getInstance(dbConn);
	            db.setRaiseError(true);
	            String sql = UtUtils.getQuery(queryName); 
	            
	            // A fresh UUID makes each add a new row; the class name recorded in CLASS
	            // identifies the hook type the item was created from.
	            binds.put("LIB_ID", UUID.randomUUID().toString());
	            binds.put("NAME", name);
	            binds.put("CLASS", cHook.getClass().getName());
	            binds.put("XML", cHook.getXml());
	            
	            db.executeUpdate(sql, binds);
	            dbConn.commit();
	        }
	        catch(Exception err) {
	            log(err, Level.SEVERE);
	        }
	        finally {
	            Connections.getInstance().unlock(dbConn);
	        }
	    }
	    
	    refreshTreeNode(cxt);
	}
	
	/**
	 * Each library delete passes two query names, one counting references and one deleting, with
	 * the item id bound to both.
	 */
	private void deleteLibStartup(Context cxt) {
		UtStartupElement sVo = 
				(UtStartupElement)cxt.getSelection()[0];
	
		deleteLibItem(cxt, "referencedLibStartup", "deleteLibStartup",
				sVo.getId());
	}
	
	private void deleteLibTeardown(Context cxt) {
		UtTeardownElement tVo = 
				(UtTeardownElement)cxt.getSelection()[0];
		
		deleteLibItem(cxt, "referencedLibTeardown", "deleteLibTeardown",
				tVo.getId());
	}
	
	private void deleteLibValidation(Context cxt) {
		UtValidationElement vVo = 
				(UtValidationElement)cxt.getSelection()[0];
		
		deleteLibItem(cxt, "referencedLibValidation", "deleteLibValidation",
				vVo.getId());
	}

	private void deleteLibDvq(Context cxt) {
		UtDynamicValueQueryElement vVo = 
				(UtDynamicValueQueryElement)cxt.getSelection()[0];
		
		deleteLibItem(cxt, "referencedLibDvq", "deleteLibDvq",
				vVo.getId());
	}
	
	/**
	 * Confirms, captures the nearest sibling, closes lookup editors whose category id matches,
	 * then deletes the category and refreshes with that sibling selected.
	 */
	private void deleteLookupCategory(Context cxt) 
	{
	    if(!MessageDialog.confirm(Ide.getMainWindow(), UtAddinArb.getString("CONFIRM_DELETE"), UtAddinArb.getString("DELETE_TITLE"), null, true)) {
	        return;
	    }

	    NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);

	    UtLookupCategoryFolder node = (UtLookupCategoryFolder)cxt.getSelection()[0];
	    
	    // Editors are closed before the delete, while their details can still be read.
	    List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        for (Editor e : edits) {
            if (e instanceof UtLookupEditor) {
                UtLookupEditor tEditor = (UtLookupEditor)e;
                if (tEditor.getDetails().getCategory().getID().equals(node.getId())) {
                    List<Editor> editorsToClose = new ArrayList<Editor>();
                    editorsToClose.add(tEditor);
                    EditorManager.getEditorManager().closeEditors(editorsToClose);
                }
            }
        }
        
	    // The category is removed through UtUtils after the editors are closed.
	    UtUtils.deleteLookupCatogory(node.getId());
	    
	    refreshParentTreeNode(cxt, nodeToSelect);
	}
	
	/**
	 * Same order as deleteLookupCategory, matching open lookup editors by data type id instead of
	 * category id.
	 */
	private void deleteLookupDatatype(Context cxt) 
	{
	    if(!MessageDialog.confirm(Ide.getMainWindow(), UtAddinArb.getString("CONFIRM_DELETE"), UtAddinArb.getString("DELETE_TITLE"), null, true)) {
	        return;
	    }

	    NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);

	    UtLookupNode node = (UtLookupNode)cxt.getSelection()[0];
	    
	    List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
        for (Editor e : edits) {
            if (e instanceof UtLookupEditor) {
                UtLookupEditor tEditor = (UtLookupEditor)e;
                if (tEditor.getDetails().getDatatype().getID().equals(node.getId())) {
                    List<Editor> editorsToClose = new ArrayList<Editor>();
                    editorsToClose.add(tEditor);
                    EditorManager.getEditorManager().closeEditors(editorsToClose);
                }
            }
        }
        
	    UtUtils.deleteLookupDatatype(node.getId());
	    
	    refreshParentTreeNode(cxt, nodeToSelect);
	}
	
	/**
	 * Deletes a library item only if nothing references it. query1 returns a count, and any answer
	 * other than the string 0 counts as referenced. refs starts true, so if the lock for the count
	 * cannot be taken the item is reported as referenced and kept.
	 */
	private void deleteLibItem(Context cxt, String query1, String query2,
			String id) {
		if(!MessageDialog.confirm(Ide.getMainWindow(), UtAddinArb.getString("CONFIRM_DELETE"), UtAddinArb.getString("DELETE_TITLE"), null, true)) {
			return;
		}
		
		NavigatorTreeNode nodeToSelect = getNearestSiblingToSelectedNode(cxt);
		// Starting at true makes a skipped count act as a refusal.
		boolean refs = true;
	
		// Are any test impls referencing this lib item?
		Map<String, String> binds = new HashMap<String, String>();
		Connection dbConn = UtAddin.getRepositoryManager().getConnection();

		
		if (Connections.getInstance().lock(dbConn)) {
			try
			{
				DBUtil db = DBUtil.getInstance(dbConn);
				
				String sql = UtUtils.getQuery(query1); 
				
				binds.put("ID", id);
				
				// Example: a count of 2 comes back as "2", refs becomes true and the error below
				// is shown; only "0" lets the delete run.
				refs = !db.executeReturnOneCol(sql, binds).equals("0") ? true : false;
			}
			finally {
				Connections.getInstance().unlock(dbConn);
			}
		}		

		// A referenced item gets an error and nothing else: no delete, no editor changes, no
		// refresh.
		if(refs)
		{
			MessageDialog.error(Ide.getMainWindow(), UtAddinArb.getString("REFERENCED_LIB_ITEM"), UtAddinArb.getString("REFERENCED_LIB_ITEM_TITLE"), null);
		} else {
		
		
			// Delete
			binds = new HashMap<String, String>();
	
			// The delete takes the lock again; a failure is logged at SEVERE and the editors and
			// tree are still updated.
			if (Connections.getInstance().lock(dbConn)) {
				try
				{
					DBUtil db = DBUtil.getInstance(dbConn);
					db.setRaiseError(true);
					
					String sql = UtUtils.getQuery(query2); 
					
					binds.put("ID", id);
					
					
					db.executeUpdate(sql, binds);
					dbConn.commit();
				}
				catch(Exception err) {
					log(err, Level.SEVERE);
				}
				finally {
					Connections.getInstance().unlock(dbConn);
				}
			}		 
	
	
			// Library editors whose element id equals the deleted item id are closed one at a
			// time.
			List<Editor> edits = EditorManager.getEditorManager().getAllEditors();
			for (Editor e : edits) {
				if (e instanceof UtLibraryEditor) {
	        		UtLibraryEditor tEditor = (UtLibraryEditor)e;
	        		if (tEditor.getElementId().equals(id)) {
	        			List<Editor> editorsToClose = new ArrayList<Editor>();
	        			editorsToClose.add(tEditor);
	        			EditorManager.getEditorManager().closeEditors(editorsToClose);
	        		}
				}
			}
			
			// The sibling captured before the count query is the one selected after the refresh.
			refreshParentTreeNode(cxt, nodeToSelect);
		}		
	}
	
	
	/**
	 * The UtLibraryItem built from kind and id supplies the current name, the library id and a
	 * code hook for the duplicate check.
	 */
	private void renameLibStartup(Context cxt) {
		UtStartupElement sVo = 
				(UtStartupElement)cxt.getSelection()[0];
		
		renameLibItem(cxt, UtAddinArb.getString("RENAME_STARTUP_TITLE"), UtAddinArb.getString("STARTUP_LABEL")
		, "renameLibStartup", sVo, new UtLibraryItem(UtLibraryItem.Kind.STARTUP, sVo.getId()));
	}
	
	private void renameLibTeardown(Context cxt) {
		UtTeardownElement tVo = 
				(UtTeardownElement)cxt.getSelection()[0];
		
		renameLibItem(cxt, UtAddinArb.getString("RENAME_TEARDOWN_TITLE"), UtAddinArb.getString("TEARDOWN_LABEL")
				, "renameLibTeardown", tVo, new UtLibraryItem(UtLibraryItem.Kind.TEARDOWN, tVo.getId()));	}
	
	private void renameLibValidation(Context cxt) {
		UtValidationElement vVo = 
				(UtValidationElement)cxt.getSelection()[0];
		
		renameLibItem(cxt, UtAddinArb.getString("RENAME_VALIDATION_TITLE"), UtAddinArb.getString("VALIDATION_LABEL")
		, "renameLibValidation", vVo, new UtLibraryItem(UtLibraryItem.Kind.VALIDATION, vVo.getId()));	}

	private void renameLibDvq(Context cxt) {
		UtDynamicValueQueryElement qVo = 
				(UtDynamicValueQueryElement)cxt.getSelection()[0];
		
		renameLibItem(cxt, UtAddinArb.getString("RENAME_DVQ_TITLE"), UtAddinArb.getString("DVQ_LABEL")
		, "renameLibDvq", qVo, new UtLibraryItem(UtLibraryItem.Kind.DYNAMIC_VALUE_QUERY, qVo.getId()));	}
	
	
	/**
	 * Prompts with the item's current name, writes it through the named rename query, renames the
	 * tree element and updates open library editors on the item. Returns without changes if the
	 * prompt is cancelled.
	 */
	private void renameLibItem(Context cxt, String title, String fieldName,
			String queryName, UtDefaultElement vo, UtLibraryItem item) {
		// The hook is made from the stored item so the duplicate check is made for the same kind
		// of item.
		ICodeHook cHook = item.createCodeHook();
		String name = getLibItemName(title, fieldName, item.getRef().getName(), cHook);

		if (name == null) {
			return;
		}

		Map<String, String> binds = new HashMap<String, String>();

		Connection dbConn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(dbConn)) {
			try {
				DBUtil db = DBUtil.getInstance(dbConn);
				db.setRaiseError(true);
				String sql = UtUtils.getQuery(queryName);

				// The LIB_ID bind comes from the stored item reference rather than from the tree
				// element.
				binds.put("LIB_ID", item.getRef().getLibId());
				binds.put("NAME", name);

				db.executeUpdate(sql, binds);
				dbConn.commit();
			} catch (Exception err) {
				log(err, Level.SEVERE);
			} finally {
				Connections.getInstance().unlock(dbConn);
			}
		}

		// The element is renamed in memory whether or not the update succeeded, then reselected by
		// that name after the parent reloads.
		vo.setName(name);

		NavigatorTreeNode parent = NavigatorContext
				.getSingleNavigatorTreeNodeFromContext(cxt);
		refreshParentTreeNode(cxt, parent);

		List<Editor> edits = EditorManager.getEditorManager()
				.getAllEditors();
		for (Editor e : edits) {
			if (e instanceof UtLibraryEditor) {
				UtLibraryEditor tEditor = (UtLibraryEditor) e;
				if (tEditor.getElementId().equals(item.getRef().getLibId())) {
					UtLibraryEditorNode eNode = (UtLibraryEditorNode) tEditor
							.getContext().getNode();
					eNode.setViewedObject(vo);
				}
			}
		}
	}
    
	/**
	 * The hook comes from the registry by the item's implementation key, so the copy is checked
	 * for a duplicate with the same hook type as the original.
	 */
	private void copyLibStartup(Context cxt) {
		UtStartupElement sVo = 
				(UtStartupElement)cxt.getSelection()[0];
		
		UtLibraryItem item = 
				new UtLibraryItem(UtLibraryItem.Kind.STARTUP, sVo.getId());
		// getImplKey reads the key stored with the item, not the label of the folder it sits in.
		IStartup cHook = StartupRegistry.getInstanceFor(item.getImplKey());
		
		copyLibItem(cxt, UtAddinArb.getString("STARTUP_COPY_TITLE"), UtAddinArb.getString("STARTUP_LABEL")
				, "mergeLibStartup", item, cHook);	}
	
	private void copyLibTeardown(Context cxt) {
		UtTeardownElement sVo = 
				(UtTeardownElement)cxt.getSelection()[0];
		
		UtLibraryItem item = 
				new UtLibraryItem(UtLibraryItem.Kind.TEARDOWN, sVo.getId());
		ITeardown cHook = TearDownRegistry.getInstanceFor(item.getImplKey());
		
		copyLibItem(cxt, UtAddinArb.getString("TEARDOWN_COPY_TITLE"), UtAddinArb.getString("TEARDOWN_LABEL")
				, "mergeLibTeardown", item, cHook);	}
	
	private void copyLibValidation(Context cxt) {
		UtValidationElement sVo = 
				(UtValidationElement)cxt.getSelection()[0];
		
		UtLibraryItem item = 
				new UtLibraryItem(UtLibraryItem.Kind.VALIDATION, sVo.getId());
		IValidation cHook = ValidationRegistry.getInstanceFor(item.getImplKey());
		
		copyLibItem(cxt, UtAddinArb.getString("VALIDATION_COPY_TITLE"), UtAddinArb.getString("VALIDATION_LABEL")
				, "mergeLibValidation", item, cHook);	}
	
	private void copyLibDvq(Context cxt) {
		UtDynamicValueQueryElement sVo = 
				(UtDynamicValueQueryElement)cxt.getSelection()[0];
		
		UtLibraryItem item = 
				new UtLibraryItem(UtLibraryItem.Kind.DYNAMIC_VALUE_QUERY, sVo.getId());
		DynamicValueQuery cHook = new DynamicValueQuery();
		copyLibItem(cxt, UtAddinArb.getString("DVQ_COPY_TITLE"), UtAddinArb.getString("DVQ_LABEL")
				, "mergeLibDynQuery", item, cHook);	}
	
	
	/**
	 * Copies a library item under a new name through the merge query of its kind: a fresh UUID,
	 * the new name, and the original's implementation class and XML. The original stays selected
	 * after the refresh.
	 */
	private void copyLibItem(Context cxt, String title, String fieldName,
			String queryName, UtLibraryItem item, ICodeHook cHook) {
		String name = getLibItemName(title, fieldName, 
				UtAddinArb.getString("COPY_PREFIX") + " " + item.getRef().getName(), cHook);
		
		if (name == null) {
			return;
		}
		
		// Captured before the write so the refresh selects the original item again by its label.
		NavigatorTreeNode nodeToSelect = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
		// Values are Objects here because the XML is bound as a CLOB rather than a String.
		Map<String, Object> binds = new HashMap<String, Object>();

		Connection dbConn = UtAddin.getRepositoryManager().getConnection();
		if (Connections.getInstance().lock(dbConn)) {
			try {
				DBUtil db = DBUtil.getInstance(dbConn);
				db.setRaiseError(true);
				String sql = UtUtils.getQuery(queryName);

				binds.put("LIB_ID", UUID.randomUUID().toString());
				binds.put("NAME", name);
				binds.put("CLASS", item.getImplClass());
				// The CLOB is built on the same connection that runs the merge.
				binds.put("XML", UtUtils.asClob(dbConn, item.getXml()));

				db.executeUpdate(sql, binds);
				dbConn.commit();
			} catch (Exception err) {
				log(err, Level.SEVERE);
			} finally {
				Connections.getInstance().unlock(dbConn);
			}
		}

		refreshParentTreeNode(cxt, nodeToSelect);
	}
	
    /**
     * Same task shape as exportTest, exporting the first selected startup by its id; the suggested
     * file name is the item name.
     */
    private void exportLibStartup(Context cxt) {
        UtStartupElement node = (UtStartupElement)cxt.getSelection()[0];
        final String id = node.getId();

        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter(node.getName());
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            try {
                                m.exportLibStartupById(id, l);
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                     
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
	
    /**
     * Same as exportLibStartup for a teardown item, exported by id.
     */
    private void exportLibTeardown(Context cxt) {
        UtTeardownElement node = (UtTeardownElement)cxt.getSelection()[0];
        final String id = node.getId();

        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter(node.getName());
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            try {
                                m.exportLibTeardownById(id, l);
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                     
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
    
    /**
     * Same as exportLibStartup for a validation item, exported by id.
     */
    private void exportLibValidation(Context cxt) {
        UtValidationElement node = (UtValidationElement)cxt.getSelection()[0];
        final String id = node.getId();

        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter(node.getName());
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            try {
                                m.exportLibValidationById(id, l);
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                     
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
    
    /**
     * Same as exportLibStartup for a dynamic value query, exported by id.
     */
    private void exportLibDvq(Context cxt) {
        UtDynamicValueQueryElement node = (UtDynamicValueQueryElement)cxt.getSelection()[0];
        final String id = node.getId();

        // Get a location to export to
        final UtUtils.ExportFileInfo fileInfo = UtUtils.getExportFileWriter(node.getName());
        final RaptorTask<Void> task = new RaptorTask<Void>(ExportWizArb.getString("FILE_TYPE"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected Void doWork() throws TaskException {
                try {
                    if (fileInfo != null) {
                        ExportManager m = new ExportManager(fileInfo.writer, fileInfo.encoding);
                        ExportListenerImpl l = new ExportListenerImpl();
                        Cursor oldCursor = Ide.getMainWindow().getCursor();
                        Ide.getMainWindow().setCursor(Cursor
                                                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        try {
                            try {
                                m.exportLibDynamicValueQueryById(id, l);
                            } finally {
                                m.close();
                            }
                        } finally {
                            Ide.getMainWindow().setCursor(oldCursor);
                        }
                     
                        setMessage(UtAddinArb.format("EXPORT_SUCCEEDED", l.getObjectList()));
                    }
                } catch(Exception err) {
                    setMessage(UtAddinArb.getString("EXPORT_FAILED"));
                    UtNavigatorContextMenu.log(err);
                }
                return null;
            }
        };
        UtAddin.getRepositoryManager().runTask(task);
    }
    
	/**
	 * Compares the command id with each known id in turn, runs the matching handler and returns
	 * true; command 20, the IDE's own delete, takes the same path as this navigator's delete.
	 * Unknown ids return false so other controllers can take them.
	 */
	@Override
	public boolean handleEvent(IdeAction cmd, Context cxt) {
        // The ids are the ints fetched by name in the static fields, so the comparison is by
        // value.
        int cmdId = cmd.getCommandId();

        if (cmdId == REFRESH_FOLDER_CMD_ID) {
            refreshTreeNode(cxt);
            return true;
        }
		else if (cmdId == DELETE_FOLDER_CMD_ID || cmdId == 20) {
			delete(cxt) ;
			return true;
		}
		else if (cmdId == ADD_IMPL_FOLDER_CMD_ID) {
			addImpl(cxt) ;
            return true;
		}
		else if (cmdId == DEBUG_IMPL_CMD_ID) {
			debugImpl(cxt) ;
            return true;
		}
		else if (cmdId == RENAME_IMPL_CMD_ID) {
			renameImpl(cxt) ;
            return true;
		}
		else if (cmdId == RUN_TEST_CMD_ID) {
			runTest(cxt) ;
            return true;
		}
		else if (cmdId == SYNC_TEST_CMD_ID) {
			syncTest(cxt) ;
            return true;
		}
	    else if(cmdId == PURGE_TEST_RESULTS_CMD_ID) {
	        purgeTestResults(cxt);
	        return true;
	    }
		else if (cmdId == CREATE_TEST_CMD_ID) {
			createTest(cxt) ;
            return true;
		}
		else if (cmdId == RUN_SUITE_CMD_ID) {
			runSuite(cxt) ;
            return true;
		}
        else if(cmdId == PURGE_SUITE_RESULTS_CMD_ID) {
            purgeSuiteResults(cxt);
            return true;
        }
		else if (cmdId == ADD_SUITE_CMD_ID) {
			addSuite(cxt) ;
            return true;
		}
		else if (cmdId == RENAME_SUITE_CMD_ID) {
			renameSuite(cxt);
            return true;
		}
		else if (cmdId == ADD_TEST_CMD_ID) {
			addTest(cxt);
            return true;
		}
		else if (cmdId == ADD_NESTED_SUITE_CMD_ID) {
			addNestedSuite(cxt);
            return true;
		}
		else if (cmdId == REMOVE_NESTED_SUITE_CMD_ID) {
			removeNestedSuite(cxt);
            return true;
		}
		else if (cmdId == REMOVE_TEST_CMD_ID) {
			removeTest(cxt);
            return true;
		}
		else if (cmdId == COPY_TEST_CMD_ID) {
			copyTest(cxt);
            return true;
		}
		else if (cmdId == RENAME_TEST_CMD_ID) {
			renameTest(cxt);
            return true;
		}
		else if (cmdId == EXPORT_TEST_CMD_ID) {
			exportTest(cxt);
            return true;
		}
		else if (cmdId == EXPORT_SUITE_CMD_ID) {
			exportSuite(cxt);
            return true;
		}
		else if (cmdId == ADD_LIB_STARTUP_CMD_ID) {
			addLibStartup(cxt);
            return true;
		}
		else if (cmdId == ADD_LIB_TEARDOWN_CMD_ID) {
			addLibTeardown(cxt);
            return true;
		}
		else if (cmdId == ADD_LIB_VALIDATION_CMD_ID) {
			addLibValidation(cxt);
            return true;
		}
		else if (cmdId == ADD_LIB_DVQ_CMD_ID) {
			addLibDvq(cxt);
            return true;
		}
		else if (cmdId == DELETE_LIB_STARTUP_CMD_ID) {
			deleteLibStartup(cxt);
            return true;
		}
		else if (cmdId == DELETE_LIB_TEARDOWN_CMD_ID) {
			deleteLibTeardown(cxt);
            return true;
		}
		else if (cmdId == DELETE_LIB_VALIDATION_CMD_ID) {
			deleteLibValidation(cxt);
            return true;
		}
		else if (cmdId == DELETE_LIB_DVQ_CMD_ID) {
			deleteLibDvq(cxt);
            return true;
		}
		else if (cmdId == RENAME_LIB_STARTUP_CMD_ID) {
			renameLibStartup(cxt);
            return true;
		}
		else if (cmdId == RENAME_LIB_TEARDOWN_CMD_ID) {
			renameLibTeardown(cxt);
            return true;
		}
		else if (cmdId == RENAME_LIB_VALIDATION_CMD_ID) {
			renameLibValidation(cxt);
            return true;
		}
		else if (cmdId == RENAME_LIB_DVQ_CMD_ID) {
			renameLibDvq(cxt);
            return true;
		}
		else if (cmdId == COPY_LIB_STARTUP_CMD_ID) {
			copyLibStartup(cxt);
            return true;
		}
		else if (cmdId == COPY_LIB_TEARDOWN_CMD_ID) {
			copyLibTeardown(cxt);
            return true;
		}
		else if (cmdId == COPY_LIB_VALIDATION_CMD_ID) {
			copyLibValidation(cxt);
            return true;
		}
		else if (cmdId == COPY_LIB_DVQ_CMD_ID) {
			copyLibDvq(cxt);
            return true;
		}
		else if (cmdId == EXPORT_LIB_STARTUP_CMD_ID) {
			exportLibStartup(cxt);
            return true;
		}
		else if (cmdId == EXPORT_LIB_TEARDOWN_CMD_ID) {
			exportLibTeardown(cxt);
            return true;
		}
		else if (cmdId == EXPORT_LIB_VALIDATION_CMD_ID) {
			exportLibValidation(cxt);
            return true;
		}
		else if (cmdId == EXPORT_LIB_DVQ_CMD_ID) {
			exportLibDvq(cxt);
            return true;
		}
		else if (cmdId == ADD_INPUT_CATEGORY) {
			addCategory(cxt);
            return true;
		}
		else if (cmdId == ADD_INPUT_DATATYPE) {
			addDatatype(cxt);
            return true;
		}
		else if (cmdId == DELETE_INPUT_DATATYPE) {
			deleteLookupDatatype(cxt);
            return true;
		}
		else if (cmdId == DELETE_INPUT_CATEGORY) {
			deleteLookupCategory(cxt);
            return true;
		}
		else if (cmdId == RENAME_INPUT_CATEGORY) {
			renameLookupCategory(cxt);
            return true;
		} else if (cmdId == EXPORT_MULTIPLE_CMD_ID) {
			exportMultiple(cxt);
            return true;
		} else if (cmdId == OPEN_ELEMENT_CMD_ID) {
            // The wait cursor is shown while the element opens and hidden in finally even if
            // opening throws.
            WaitCursor cursor = new WaitCursor(Ide.getMainWindow());
            try {
                cursor.show();
                // an implementation's row opens its test's editor on it, as a click on the row does
                NavigatorTreeNode selected = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
                // When the context has no single tree node, the first selected element is opened
                // as is, without walking up.
                openElement((UtDefaultElement)(selected != null ? getParentNode(selected).getElement() : cxt.getSelection()[0]), false);
            } finally {
                cursor.hide();
            }
        
            return true;
		}
        
		return false;
	}

	/**
	 * Adds a mouse listener to the Swing tree behind the navigator, so a plain left click on a row
	 * opens its element.
	 */
	public void attachMouseListener(final NavigatorTree navTree) {
		navTree.getTree().addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				jtreeMousePressed(e, navTree);
			}
			
		});

	}

	/**
	 * Handles only plain left clicks; shift or control clicks return at once. A click also needs a
	 * selected node with an element before the row under the pointer is looked at.
	 */
	private void jtreeMousePressed(MouseEvent e, NavigatorTree navTree) {
        if (e.getButton() != MouseEvent.BUTTON1 ||
            e.isShiftDown() ||
            e.isControlDown()) {
            return;
        }

        // The cast below needs the CustomTree that the navigator builds; other sources are
        // ignored.
        if (!(e.getSource() instanceof CustomTree)) {
            return;
        }

        NavigatorTreeNode node = (NavigatorTreeNode)((CustomTree)e.getSource()).getLastSelectedPathComponent();
        if (node == null) {
            return;
        }
        
        Element el = node.getElement();
        if (el == null) {
            return;
        }

        // The row under the pointer is used from here on, not the selection; a click on empty
        // space gives null and nothing opens.
        TreePath tp = ((CustomTree)e.getSource()).getPathForLocation(e.getX(), e.getY());
        
        if (tp != null) {
            node = (NavigatorTreeNode) tp.getLastPathComponent();
            
            // Walks up from implementation and parameter rows to the owning node, recording the
            // implementation name on the way.
            NavigatorTreeNode editorNode = getParentNode(node);
            if (editorNode == null) {
                return;
            }
            el = editorNode.getElement();
            // Elements with an editor open through openElement; tests with no implementations are
            // expanded by canOpenElement instead.
            if (el instanceof  UtDefaultElement) {
            	UtDefaultElement del = (UtDefaultElement)el;
            	if(canOpenElement(navTree, del)) {
            		WaitCursor cursor = new WaitCursor(Ide.getMainWindow());
            		try {
            			cursor.show();
            			
            			// Could this be a test or library editor ?
		        		openElement(del, false);

            		} finally {
            			cursor.hide();
            		}
            	}
            	
            } else if(el instanceof ReportNode) { 
            	// This is a report
    			((ReportNode)el).getReport().setParent( null);                       
    			((ReportNode)el).getReport().setQueriesBindMap( null);

    			// Report nodes open through the report navigator instead of a unit-test editor.
    			WaitCursor cursor = new WaitCursor(Ide.getMainWindow());
        		try {
        			cursor.show();
        			
		            // The repository connection is opened by name before the report opens; a
		            // DBException there is ignored and the report is still opened with that
		            // connection name, which may be null.
		            String repName = UtAddin.getRepositoryConnectionName();

                    if (repName != null) {
                        try {
                            Connections.getInstance().getConnection(repName);
                        } catch (DBException err) {
                            ignore(err);
                        }
                    }
                    ReportNavigatorContextMenu.getInstance().openReport((ReportNode)el, false, repName);

        		} finally {
        			cursor.hide();
        		}			
          }
            
        }
    }
	
    /**
     * Returns the nearest node, going up, that is neither an implementation row nor a parameter
     * row, and records the name of any implementation passed on the way in _implName. Example: a
     * parameter under implementation "Impl 2" of test T walks parameter, then implementation
     * (recording "Impl 2"), and returns the node for T.
     */
    private NavigatorTreeNode getParentNode(
                                            NavigatorTreeNode node) {
        Element el = (Element)node.getUserObject();
        // Only implementation rows set _implName; starting anywhere else leaves its earlier value.
        if (el instanceof UtTestImplNode) {
            _implName = ((UtTestImplNode)el).getName();
            return getParentNode((NavigatorTreeNode)node.getParent());
        } else  if (el instanceof UtParamElement) {
            return getParentNode((NavigatorTreeNode)node.getParent());
        }
        
        return node;
    }
	
    /**
     * Returns false for a test or suite-test row whose test has no implementations, after
     * expanding that row in the tree; every other element can be opened.
     */
    private boolean canOpenElement(NavigatorTree navTree, UtDefaultElement el) {
        // A suite-test row's id is used as the test id for the implementation count.
        if(el instanceof UtTestNode || el instanceof UtSuiteTestNode) {
            if (UtUtils.getTestImplCount(el.getId()) == 0) {
                navTree.expand(navTree.findTreeNode(el, navTree.getRoot()), false);
                return false;
            }
        }
        return true;
    }
    
	/**
	 * Opens an editor on the element, reusing an open one where possible, and returns it, or null
	 * when no editor node can be made for the element or showEditor declines. With forceNew false,
	 * an editor already on the element is shown as it is; otherwise a clean unpinned editor, or
	 * failing that a busy one that can update its content, is repointed to the element and
	 * reloaded.
	 */
	private UtEditor openElement(UtDefaultElement el, boolean forceNew) {
		// A null editor node means the element has no editor, and the method returns null at once.
		UtEditorNode node = UtEditorNode.createUtEditorNode(el);
		if (node == null) {
			return null;
		}
		
		boolean newView = true;
        EditorManager editorMgr = EditorManager.getEditorManager();
        Editor e;
        UtEditor reuseEditor = null;
        List<Editor> editors = editorMgr.getAllEditors();
        // forceNew skips the search and always asks for a new view.
        if (!forceNew && editors.size() > 0) {
            List<UtEditor> candidates = new ArrayList<UtEditor>();
            for (Iterator<Editor> i = editors.iterator(); i.hasNext();) {
                e = i.next();
                if (e instanceof UtEditor) {
                	UtEditor ute = (UtEditor) e;
                	if(!editorSupports(e.getEditorAddin(), node)) {
                		continue;
                	}
                    // An editor already showing this element wins outright and is not reloaded.
                    if (editorIsEditing(ute, el)) {
                        newView = false;
                        reuseEditor = ute;
                        break;
                    }
                    // Pinned editors are never repointed to another element.
                    if (ute.isPinned()) {
                        continue;
                    }
                    // The first clean unpinned editor becomes the reuse target; dirty ones and
                    // later clean ones become candidates. The loop goes on after picking one, so a
                    // later exact match still takes precedence.
                    if (reuseEditor == null
                    	&& !ute.isDirty()) {
                        reuseEditor = ute;
                    } else {
                        candidates.add(ute);
                    }
                }
            }
            // Without a clean editor, each candidate is brought to front in turn and the first
            // that reports it can update its content is taken.
            if (reuseEditor == null) {
                for (UtEditor ute : candidates) {
                	if (ute != null) {
                		UtEditorNode editorNode = ute.getEditorNode();
                		showEditor(editorNode, false);

                		// A candidate that cannot update has already been shown by the call above
                		// and stays in front.
                		if(ute.canUpdateContent()) {
                			reuseEditor = ute;
                			break;
                		}
                	}
                }
            }
        }
        // Reusing means taking over the editor's own node; the freshly created node is then
        // dropped.
        if (reuseEditor != null) {
            UtEditorNode editorNode = reuseEditor.getEditorNode();
            
            // Only an editor taken for a different element is repointed; an exact match keeps its
            // element and URL.
            if(newView) {
	            editorNode.setViewedObject(el);
	            editorNode.setURL(node.getURL());
            }
            
            node = editorNode;
        }

        // newView doubles as the load flag, so an exact match is only brought to front while a
        // repointed or new editor is loaded.
        UtEditor utEditor = showEditor(node, newView);
        
        return utEditor;
	}
	
	/**
	 * An addin that answers NaN for the editor weight cannot edit the element; any number, zero
	 * included, counts as support.
	 */
	private boolean editorSupports(EditorAddin addin, Element el) {
    	float supportFactor = addin.getEditorWeight(el);

		if (Float.isNaN(supportFactor)) {
			return false;
		}
		return true;
		
	}
	
    /**
     * Set by runTest while it opens a test, so any editor on that test counts as a match whatever
     * implementation it shows.
     */
    private boolean _editorIsEditingDisableExactTestImplMatch = false;
    
	/**
	 * Matches on element id, and for test editors also on implementation name unless runTest has
	 * switched that check off. Example: with _implName "Impl 2", a test editor on the same test
	 * showing "Impl 1" does not match, so a different editor is chosen or the content is reloaded.
	 */
	private boolean editorIsEditing(UtEditor utEd, UtDefaultElement el) {
        boolean res = (el.getId().equals(utEd.getElementId()));
        // Only UtTestEditor is checked for the implementation; suite and library editors match by
        // id alone.
        if (!_editorIsEditingDisableExactTestImplMatch && res &&
            utEd instanceof UtTestEditor) {
            
            res = ((UtTestEditor)utEd).getImplName().equals(_implName);
        }
        
        return res;
	}
	
	/**
	 * Returns a connection name the debugger or editor can use, or null. A null argument comes
	 * back as null unchanged. A name unknown to Connections is replaced by the default data
	 * connection reference, after asking the connection provider for a valid connection; if none
	 * is obtained the result is null.
	 */
	private String verifyDataConnectionQualName(String qualName) {
        // A known name is returned as is without touching the reference or the provider.
        if (qualName != null &&
            (Connections.getInstance().getConnectionInfo(qualName) == null)) {
            
            // Make sure the default connection is set
            UtDataTypeConnectionReference ref = UtAddin.getDataTypeConnectionReference();
            // peekConnectionQualName reads the default without prompting.
            String qName = ref.peekConnectionQualName();
            
            // Make sure the connection is valid
            if (qName != null && 
                (Connections.getInstance().getConnectionInfo(qName) == null)) {
                // A default that no longer names a known connection is cleared so it is not
                // offered again.
                ref.setConnectionQualName(null);
                qName = null;
            }
            
            // With no usable default the user is told, but the provider is still asked below.
            if (qName == null) {
                MessageDialog.error(Ide.getMainWindow(), 
                                                    UtAddinArb.getString("BAD_TEST_CONN"), 
                                                    UtAddinArb.getString("BAD_TEST_CONN_TITLE"), null);
            }
            
            Connection conn;
            // The provider may prompt the user; a cancel arrives as the cause of a
            // DataTypeConnectionException.
            try {
                conn = UtAddin.getDataTypeConnectionProvider().getValidDataTypeConnection();
            } catch (DataTypeConnectionException err) {
                // A cancelled prompt is silent; any other cause is logged at SEVERE and shown to
                // the user.
                if (!(err.getCause() instanceof ConnectionCanceledException)) {
                    log(UtUtils.logString(err.getCause()), err.getCause(), Level.SEVERE);
                    MessageDialog.error(Ide.getMainWindow(), err.getCause().getLocalizedMessage(), UtAddinArb.get("ERROR"), null);
                }
                conn = null;
            }
            
            
            // After a connection is obtained, the name is read back from the reference rather than
            // from the peeked value.
            if (conn != null) {
                qualName = ref.getConnectionQualName();
            } else {
                qualName = null;
            }
        }
        
        return qualName;
	}
	
	/**
	 * Opens the editor for the node through the EditorManager and, when loadEditor is true, first
	 * resolves its data connection and afterwards sets it and loads the content. Returns the
	 * editor, or null for a test editor whose connection cannot be resolved.
	 */
	private UtEditor showEditor(UtEditorNode node, boolean loadEditor) {
		Context context = Context.newIdeContext(node);
		OpenEditorOptions openOpts = new OpenEditorOptions(context);
		// The flag value is passed to OpenEditorOptions as given.
		openOpts.setFlags(1);
		String connQName = null;
        
        // Connection lookup happens only when content is to be loaded; a bare reuse skips it.
        if (loadEditor) {
    		if (node instanceof UtTestEditorNode)  {
    			connQName = UtUtils.getTestConnectionName(node.getElement().getId());
    		}  
    		
    		if (node instanceof UtSuiteEditorNode)  {
    			connQName = UtUtils.getSuiteConnectionName(node.getElement().getId());
    		}  

            // Other node types start with a null name, which verifyDataConnectionQualName returns
            // unchanged.
            connQName = verifyDataConnectionQualName(connQName);
            
            // A test editor is not opened without a connection; a suite editor still opens and
            // keeps its current connection.
            if (node instanceof UtTestEditorNode && connQName == null) {
                return null;
            }
        }
    	
		// The editor returned by the manager is cast to UtEditor, so the node must map to a
		// unit-test editor.
		UtEditor ut = (UtEditor) EditorManager.getEditorManager().openEditor(openOpts);
          
        
        // Loading runs after opening so the editor exists to receive the connection and content.
        if (loadEditor) {
            // Set the editors connection
            if (null != connQName) {
                ut.setDataConnectionQualName(connQName);
            }

            // A test editor loads the implementation named by _implName; other editors just
            // refresh.
            if(ut instanceof UtTestEditor) {
            	((UtTestEditor)ut).updateContent(_implName , true);
            }
            else {
            	ut.refresh();
            }
        }
        
        return ut;
	}
	
    /**
     * Returns the next sibling of the context's selected node, or the previous one when it is
     * last; an only child gives null, and the refresh then selects nothing.
     */
    private NavigatorTreeNode getNearestSiblingToSelectedNode(Context cxt) {
        NavigatorTreeNode node = 
                NavigatorContext.getSingleNavigatorTreeNodeFromContext(cxt);
        
        // The next sibling is preferred, so after deleting the second of three rows the third is
        // selected.
        NavigatorTreeNode nodeToSelect = (NavigatorTreeNode)node.getNextSibling();
        
        if (nodeToSelect == null) {
            nodeToSelect = (NavigatorTreeNode)node.getPreviousSibling();
        }
        return nodeToSelect;
    }

	/**
	 * Tells listeners the context element's structure changed, so its children reload. An element
	 * that is not a Subject is replaced by the root folder, reloading the whole tree.
	 */
	private void refreshTreeNode(Context ctx) {
		Element el = ctx.getElement();
		
		// Folders that are Subjects reload only themselves; anything else reloads from the root.
		if (!(el instanceof Subject)) {
			el = RootFolder.getInstance();
		}
				
		UpdateMessage.fireStructureChanged((Subject)el);
	}
	
	/**
	 * Fires a structure change on the parent of the context's selected node, or on the root folder
	 * when there is no parent Subject. When nodeToSelect has a non-empty label and the view is
	 * this navigator, a handler is first registered that selects the child with that label once
	 * the parent has reloaded.
	 */
	private void refreshParentTreeNode(Context ctx, final NavigatorTreeNode nodeToSelect) {
		Element el = null;
		Subject subject = null;
		NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
		NavigatorTreeNode parent = null;
		
		// The parent is taken from the context's node, not from nodeToSelect.
		if (node != null) {
			parent = (NavigatorTreeNode)node.getParent();
			el = parent.getElement();
			
			if (el instanceof Subject) {
				subject = (Subject)el;
			}
		}
		
		// Falling back to the root reloads the whole tree when the parent cannot be notified
		// itself.
		if (subject == null) {
			subject = RootFolder.getInstance();
		}
		
        if (nodeToSelect != null) {
            View view = ctx.getView();
            if (view instanceof UtNavigatorWindow) {
                // Matching is by short label, captured now while the node is at hand; the first
                // reloaded child with that label is selected.
                final String nodeLabel = nodeToSelect.getElement().getShortLabel();
                // An empty or null label gives nothing to match, so no handler is registered.
                if (nodeLabel != null && !nodeLabel.equals("")) {
                    ((UtNavigatorWindow)view).setAsynchronousLoadHandler(parent , new UtNavigatorWindow.AsynchronousLoadHandler() {

                        @Override
                        public void onLoadComplete(NavigatorTreeNode parentNode) {
                            NavigatorTreeNode toSelect = null;
                            
                            // Children are read from the reloaded parent handed to the handler,
                            // not from the tree as it was before the refresh.
                            for (Iterator it = parentNode.getChildNodes(); it.hasNext();) {
                                NavigatorTreeNode node = (NavigatorTreeNode)it.next();
                                String shortLabel = node.getElement().getShortLabel();
                                
                                if (nodeLabel.equals(shortLabel)) {
                                    toSelect = node;
                                    break;
                                }
                            }
                            
                            // The selection is set at once and the scroll is queued on the Swing
                            // event thread so it runs after the selection change.
                            if (toSelect != null) {
                                final TreePath tp = new TreePath(toSelect.getPath());
                                final CustomTree treeComp = toSelect.getOwningNavigatorTree().getTree();
                                treeComp.getSelectionModel().setSelectionPath(tp);


                                // Make sure the selected node is visible
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        treeComp.scrollPathToVisible(tp);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

		// Fired after the handler is registered, so the handler is already in place when the
		// reload completes.
		UpdateMessage.fireStructureChanged(subject);
	}
	
   /**
    * Collects the name of each exported test, suite and library item for the export success
    * message.
    */
   static class ExportListenerImpl
   implements ExportListener {

       /**
        * A TreeSet keeps the names sorted and holds each name once, even if the same object is
        * exported twice.
        */
       private TreeSet<String> objectNames;
       
       ExportListenerImpl() {
           objectNames = new TreeSet<String>();
       }
       
       /**
        * Records the test by its test name.
        */
       public void onExportTest(UtTest test) {
           objectNames.add(test.getTestName());
       }

       public void onExportSuite(UtSuite suite) {
           objectNames.add(suite.getSuiteName());
       }
       
       public void onExportLibraryItem(UtLibraryItem item) {
           objectNames.add(item.getRef().getName());
       }
       
       /**
        * Puts each name on its own line, indented two spaces. Example: names B and A give "\n  A\n
        * B"; with nothing exported the result is the empty string.
        */
       String getObjectList() {
           StringBuffer sb = new StringBuffer();
            
           for (String name : objectNames) {
               sb.append("\n  ");
               sb.append(name);
           }
           
           return sb.toString();
       }
   }
}
