/*
 * Entry point of the unit-test add-in, and a static hub that the rest of the feature reaches
 * through class-level getters. Most shared services, such as the repository manager, data type
 * factories, connection reference, wrapper and provider, and configuration, are built lazily on
 * first request and then reused. Opening and closing a repository goes through this class, which
 * notifies the registered state listeners and rebuilds or clears the navigator tree held by
 * RootFolder. The UI teardown methods hide visible dialogs and close unit-test editors, with
 * deferred variants that pass the same work to SwingUtils.dispatch.
 */
package oracle.dbtools.unit_test;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.unit_test.config.UtConfig;
import oracle.dbtools.unit_test.editor.UtEditor;
import oracle.dbtools.unit_test.navigator.UtNavigatorManager;
import oracle.dbtools.unit_test.navigator.nodes.RootFolder;
import oracle.dbtools.unit_test.repository.RepositoryManager;
import oracle.ide.Addin;
import oracle.ide.config.Preferences;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.util.SwingUtils;

public class UtAddin implements Addin {
    /**
     * Set to null by closeRepository, so the next getRepositoryManager call builds a fresh manager
     * rather than reusing the closed one.
     */
    private static UtRepositoryManager s_repositoryManager;
    private static DataTypeConnectionProvider s_datatypeConnectionProvider;
    private static UtDataTypeConnectionReference s_datatypeConnectionReference;
    private static UtNLSConnectionWrapper s_nlsConnectionWrapper;
    private static DataTypeFactory s_datatypeFactory;
    /**
     * Kept in a separate field from s_datatypeFactory and filled by its own getLocalInstance call,
     * so runner code and editor code each hold their own reference.
     */
    private static DataTypeFactory s_runnerFactory;
    private static UtConfig s_Config = null;
    /**
     * Stays null until the first listener is added, which is why both open and close check it
     * before notifying.
     */
    private static ArrayList<UtRepositoryStateListener> s_repositoryListeners;
    private static UtNavigatorManager s_utNavMgr;

	/**
	 * Action identifiers exposed as public constants for the unit-test menu and its commands.
	 */
	public static final String UT_MENU_ID = "UtMenu";
    public static final String CREATE_REPO = "CreateUTRepository";
    public static final String DEFAULT_REPO = "DefaultUTRepository";
    public static final String UNSET_REPO = "UnsetUTRepository";
    public static final String DROP_REPO = "DropUTRepository";
    public static final String PURGE_RESULTS = "PurgeUTResults";
    public static final String PURGE_REPO = "PurgeUTRepository";
    public static final String SHOW_SHARED = "ShowShared";
    public static final String CREATE_SYNS = "CreateSynonyms";
    public static final String DROP_SYNS = "DropSynonyms";
    public static final String MANAGE_USERS = "ManageUsers";
    public static final String IMPORT_FILE = "ImportFile";
    public static final String CREATE_DEMO = "CreateDemo";

    /**
     * Icons are looked up once when the class loads; several fields share one image key, for
     * example rootIcon and navIcon.
     */
    public static final Icon rootIcon = RaptorImagesArb.getIcon("UNIT_TEST_ROOT");
    public static final Icon suiteFolderIcon = RaptorImagesArb.getIcon("SUITE_FOLDER");
    public static final Icon reportFolderIcon = RaptorImagesArb.getIcon("REPORT_ROOT");
    public static final Icon suiteNodeIcon = RaptorImagesArb.getIcon("SUITE_FOLDER");
    public static final Icon testFolderIcon = RaptorImagesArb.getIcon("TEST_FOLDER");
    
    public static final Icon testNodeIcon = RaptorImagesArb.getIcon("TEST_NODE");
	public static final Icon testEditorIcon = RaptorImagesArb.getIcon("TEST_NODE");
    public static final Icon testImplIcon = RaptorImagesArb.getIcon("TEST_IMPL");

    public static final Icon libStartupTypesFolderIcon = RaptorImagesArb.getIcon("LIB_STARTUPS_FOLDER");
    public static final Icon libTeardownTypesFolderIcon = RaptorImagesArb.getIcon("LIB_TEARDOWNS_FOLDER");
    public static final Icon libValidationTypesFolderIcon = RaptorImagesArb.getIcon("LIB_VALIDATION_FOLDER");
    public static final Icon libStartupsFolderIcon = RaptorImagesArb.getIcon("LIB_STARTUPS_FOLDER");
    public static final Icon libTeardownsFolderIcon = RaptorImagesArb.getIcon("LIB_TEARDOWNS_FOLDER");
    public static final Icon libValidationsFolderIcon = RaptorImagesArb.getIcon("LIB_VALIDATION_FOLDER");
    public static final Icon libStartupIcon = RaptorImagesArb.getIcon("LIB_STARTUP");
    public static final Icon libTeardownIcon = RaptorImagesArb.getIcon("LIB_TEARDOWN");
    public static final Icon libValidationIcon = RaptorImagesArb.getIcon("VALIDATE_REG_EXP");
    
    public static final Icon libraryFolderIcon = RaptorImagesArb.getIcon("LIBRARY_FOLDER");
    public static final Icon lookupFolderIcon = RaptorImagesArb.getIcon("LOOKUP_FOLDER");
    public static final Icon lookupNodeIcon = RaptorImagesArb.getIcon("DATATYPE_FOLDER");
    
    public static final Icon libEditorIcon = RaptorImagesArb.getIcon("LIB_EDITOR");
    public static final Icon navIcon = RaptorImagesArb.getIcon("UNIT_TEST_ROOT");
    public static final Icon testParamIcon = RaptorImagesArb.getIcon("TEST_IMPL");
	public static final Icon suiteEditorIcon = RaptorImagesArb.getIcon("SUITES");
	public static final Icon lookupEditorIcon = RaptorImagesArb.getIcon("LOOKUP_ATTRIBUTE");

    /**
     * Order matters here: the navigator manager is captured first, then the repository manager is
     * created on demand and initialized.
     */
    public void initialize() {
        s_utNavMgr = UtNavigatorManager.getInstance();
        UtAddin.getRepositoryManager().initialize();
    }
    
    public static UtNavigatorManager getNavigatorManager(){
        return s_utNavMgr;
    }



    /**
     * The list is created on first use; a listener added twice is notified twice, since nothing
     * checks for duplicates.
     */
    public static void addRepositoryStateListener(UtRepositoryStateListener listener) {
        if(s_repositoryListeners == null) {
            s_repositoryListeners = new ArrayList<UtRepositoryStateListener>();
        }
        s_repositoryListeners.add(listener);
    }

    public static UtRepositoryManager getRepositoryManager() {
        if(s_repositoryManager == null) {
            s_repositoryManager = new UtRepositoryManager();
        }
        return s_repositoryManager;
    }

    public static DataTypeFactory getDataTypeFactory() {
        if(s_datatypeFactory == null) {
            s_datatypeFactory = DataTypeFactory.getLocalInstance();
        }
        return s_datatypeFactory;
    }
    public static DataTypeFactory getRunnerDataTypeFactory() {
        if(s_runnerFactory == null) {
            s_runnerFactory = DataTypeFactory.getLocalInstance();
        }
        return s_runnerFactory;
    }    

    public static UtDataTypeConnectionReference getDataTypeConnectionReference() {
        if(s_datatypeConnectionReference == null) {
            s_datatypeConnectionReference = new UtDataTypeConnectionReference();
        }
        return s_datatypeConnectionReference;
    }

    public static UtNLSConnectionWrapper getDataTypeConnectionWrapper(){
        if(s_nlsConnectionWrapper == null){
            s_nlsConnectionWrapper = new UtNLSConnectionWrapper();
        }
        return s_nlsConnectionWrapper;
    }

    /**
     * Built once from the data type factory, using the shared connection reference and NLS
     * wrapper; later calls return that same provider.
     */
    public static DataTypeConnectionProvider getDataTypeConnectionProvider() {
        if(s_datatypeConnectionProvider == null) {
            s_datatypeConnectionProvider = 
                getDataTypeFactory().getDataTypeConnectionProvider(getDataTypeConnectionReference(), getDataTypeConnectionWrapper());
        }
        return s_datatypeConnectionProvider;
    }

    public static boolean isRepositoryOpen() {
        return getRepositoryManager().isConnected();
    }


    /**
     * True when the configured default repository name is non-empty; getRepository must not return
     * null, or the equals call fails.
     */
    public static boolean defaultDefined() {
        return ! UtAddin.getConfig().getRepository().equals("");
    }

    /**
     * Returns null rather than a name when the repository manager reports no open connection.
     */
    public static String getRepositoryConnectionName() {
        if(UtAddin.getRepositoryManager().isConnected()) {
            return UtAddin.getRepositoryManager().getName();
        }
        else {
            return null;
        }
    }

    /**
     * The connection is closed before the manager is dropped, listeners learn of the close
     * afterwards, and the navigator tree is emptied last.
     */
    public static void closeRepository() {
        UtAddin.getRepositoryManager().closeConnection();
        s_repositoryManager = null;
        if( s_repositoryListeners != null) {
            for(UtRepositoryStateListener listener: s_repositoryListeners) {
                listener.repositoryClosed();
            }
        }
        RootFolder.getInstance().clearTree();
    }

    /**
     * Does nothing when openConnectionNoChecks fails. Otherwise s_repositoryManager is non-null,
     * because getRepositoryManager just set it.
     */
    public static void openRepository(String name) {
        if(UtAddin.getRepositoryManager().openConnectionNoChecks(name)) {
        	// Three outcomes follow. A missing repository or an out-of-date version only clears
        	// the tree, while a current repository notifies listeners and loads the tree. In every
        	// case the root is reset afterwards.
        	if (! RepositoryManager.doesRepositoryExist(s_repositoryManager.getConnection())) {
        		/**
        		 * not a usable repository so clear tree but don't blow up
        		 */
        		RootFolder.getInstance().clearTree();
        	} else if (!RepositoryManager.isCurrentVersion(s_repositoryManager.getConnection())) {
        		/**
        		 * not a current repository so clear tree but don't blow up
        		 */
        		RootFolder.getInstance().clearTree();
			} else {
                if( s_repositoryListeners != null) {
                    for(UtRepositoryStateListener listener: s_repositoryListeners) {
                        listener.repositoryOpened(name);
                    }
                }
                RootFolder.getInstance().loadTree();
            }
            RootFolder.getInstance().reset();
        } 
    }
    
    /**
     * Delegates straight to the repository manager's own ping check.
     */
    public static boolean isReposPingable(){
        return UtAddin.getRepositoryManager().isReposPingable();
    }

    /**
     * Lazily wraps the IDE preferences in a UtConfig on first call and reuses it afterwards.
     */
    public static UtConfig getConfig() {
        if(s_Config == null)
            s_Config = UtConfig.getInstance(Preferences.getPreferences());
        return s_Config;
    }
    /**
     * Starts from the top-level windows with no owner and walks down to every dialog they own. The
     * walk hides any visible Dialog, not only unit-test ones, before it closes unit-test editors
     * and empties the navigator tree.
     */
    public static void closeAllUnitTestUI() {
        Window openWindow[] = Window.getOwnerlessWindows();
        closeDialogs(openWindow);
        closeAllEditors();
        RootFolder.getInstance().clearTree();
    }
    /**
     * Same teardown as closeAllUnitTestUI, wrapped in a Runnable and handed to SwingUtils.dispatch
     * instead of running inline.
     */
    public static void closeAllUnitTestUIDefer() {
    	SwingUtils.dispatch(new Runnable() {
    	    public void run() {
    	    	closeAllUnitTestUI();
    	   }});
    }
    /**
     * Keeps only editors that are UtEditor instances in a separate list, so editors from the rest
     * of the IDE stay open, and closes that list in one call.
     */
    public static void closeAllEditors() {
    	List<Editor> elist = EditorManager.getEditorManager().getAllEditors();
        ArrayList<Editor> elist1 = new ArrayList<Editor>();
    	for(Editor editor : elist){
    		if(editor instanceof UtEditor){
    			elist1.add(editor);
    		}
    	}
    	EditorManager.getEditorManager().closeEditors(elist1);
    }
    /**
     * Deferred form of closeAllEditors, passed to SwingUtils.dispatch as a Runnable.
     */
    public static void closeAllEditorsDefer() {
    	SwingUtils.dispatch(new Runnable() {
    	    public void run() {
    	    	closeAllEditors();
    	   }});
    }

    // Recursively hides every visible dialog owned by the given windows.
    private static void closeDialogs(Window[] listW) {
        // Depth-first: each window's owned windows are handled before the window itself, so nested
        // dialogs are hidden before their owners.
        for(Window w: listW) {
            closeDialogs(w.getOwnedWindows());
            if(w instanceof Dialog) {
                if(w.isVisible()) {
                    w.setVisible(false);
                }
            }
        }
    }
}
