/*
 * Singleton root of the unit test navigator tree, whose children depend on the state of the unit
 * test repository. openImpl does nothing until externalInit has run; after that it shows a
 * DummyElement placeholder and queues a background task that rebuilds the children. An open
 * repository of the current version gets a read-only reports folder filled from class path XML
 * plus test, suite, library and lookup folders; otherwise a single message leaf is shown. The root
 * label is decorated in the background with the connection's display name and admin or user
 * markers, and both results are announced through UpdateMessage events.
 */
package oracle.dbtools.unit_test.navigator.nodes;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.model.LeafElement;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.report.navigatorV2.Folder;
import oracle.dbtools.raptor.report.navigatorV2.FolderNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.UtRepositoryManager;
import oracle.dbtools.unit_test.repository.RepositoryManager;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.dbtools.util.Resource;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilenameFilter;

public class RootFolder extends DefaultContainer {
      	  protected static final Logger LOGGER = Logger.getLogger(RootFolder.class.getName());
	  /**
	   * Logs at WARNING, joining the exception's message with " - " to its topmost stack frame.
	   */
	  protected static void log(Throwable ex) {
		   String msg = ex.getMessage() + " - " + ex.getStackTrace()[0].toString();
		    LOGGER.log(Level.WARNING, msg, ex);
	  }
    ReportXMLUtil xmlUtil = new ReportXMLUtil();

    private static RootFolder INSTANCE;

    public static synchronized RootFolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RootFolder();
        }
        return INSTANCE;
    }

    private RootFolder() {
        getAttributes().set(ElementAttributes.SELECTION_CONTAINER);
    } 
    /**
     * Drops the cached admin and user flags and the connection name, so the next getShortLabel
     * call queries both flags again and rebuilds the label, then notifies listeners that the
     * root's attributes changed.
     */
    public synchronized void reset() {
        _adminGood = 0;
        _userGood = 0;
        _qualName = null;
        UpdateMessage.fireAttributeChanged(getInstance(), null);
    	
    }

    private boolean _admin;
    /**
     * 0 means _admin has not been fetched yet; getAdmin sets it to 1 after querying
     * UtUtils.isAdmin once, and reset returns it to 0.
     */
    private int _adminGood=0;
    private boolean getAdmin(){
    	if (_adminGood==0) {    		
    		_admin=UtUtils.isAdmin();
    		_adminGood=1;
    	}
    	return _admin;
    }


    private boolean _user;
    private int _userGood=0;
    private boolean getUser(){
    	if (_userGood==0) {    		
    		_user=UtUtils.isUser();
    		_userGood=1;
    	}
    	return _user;
    }

    private String _qualName;
    private String _shortLabel=UtAddinArb.getString("ROOT_NODE");
    
    /**
     * Returns without waiting: a connection name not seen before starts a background task that
     * rebuilds the label and fires an attribute change, while this call returns the label held
     * until then. For example, when an admin first opens connection "dev", the call returns the
     * old label and the task later sets ROOT_NODE text, " - ", dev's display name and the
     * ADMIN_ROOT text.
     */
    public String getShortLabel() {
    	String qualName =UtAddin.getRepositoryConnectionName();
    	// With no repository connection the cached name is cleared and the plain root text is
    	// used.
    	if (null==qualName){
    		_qualName=null;
    		_shortLabel=UtAddinArb.getString("ROOT_NODE");
    		return _shortLabel;
    	} else
    	{
    		if (qualName.equals(_qualName)){ // we refreshed
    			// already cached so use cache
    			return _shortLabel;
    		} else {
    			// Set before the task runs, so repeat calls for the same name return the cached
    			// label instead of queuing another task.
    			_qualName=qualName; // cache for future use when refresh
        	    RaptorTask<?> t = new RaptorTask<Void>(UtAddinArb.getString("DECORATE_ROOT_LABEL_TASK"),true,IRaptorTaskRunMode.IDE_STATUSBAR) {
					@Override
					protected Void doWork() throws TaskException {
						try {
		    	    	String dispName=Connections.getDisplayName(qualName);
				    	boolean admin=getAdmin();
				    	boolean user=getUser();
						if (admin)dispName+=" "+UtAddinArb.getString("ADMIN_ROOT");
						if (user)dispName+=" "+UtAddinArb.getString("USER_ROOT");
						_shortLabel=UtAddinArb.getString("ROOT_NODE")+" - "+dispName;
		    	    	UpdateMessage.fireAttributeChanged(RootFolder.this, null);
		    		} catch (Exception ex) {
		    	           // Logs the first stack frame, shows the error as the task message and
		    	           // rethrows it wrapped in a TaskException.
		    	           Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
		    	            setMessage(UtAddinArb.format("RUN_FAILED", ex.getLocalizedMessage()));
		    	            throw new TaskException(ex);
		    	      }  	
	    			
					return null;
					}
		    	    		
				};
				RaptorTaskManager.getInstance().addTask(t);
				return _shortLabel;
    	    }
    	}
    }
    public Icon getIcon() {
        return UtAddin.rootIcon;
    }

    /**
     * Set by externalInit; openImpl returns immediately while it is false.
     */
    private boolean _initialized;
    /**
     * Leaves a single leaf asking to connect to the repository, then fires a structure change so
     * the view rebuilds.
     */
    public void clearTree() {
        // clear all
        removeAll();
        add(new LeafElement(UtAddinArb.getString("CONNECT_REPO"),UtAddinArb.getString("CONNECT_REPO"), null));
        UpdateMessage.fireStructureChanged(RootFolder.this);
    }

    /**
     * Turns a package name into a class path directory, e.g. "oracle.dbtools.unit_test.reports"
     * into "oracle/dbtools/unit_test/reports", finds each location of it through the add-in's
     * class loader and parses every .xml file there into folder; when Resource.getPath returns
     * null nothing is added.
     */
    private void addPackage(String packageName, DefaultContainer folder) throws Exception {

        ClassLoader loader = UtAddin.class.getClassLoader();

        String packagePath = packageName.replaceAll("\\.", "\\/");

        URL[] resources = Resource.getPath(packagePath, loader);

        if (resources != null) {
            for (URL resource : resources) {
                URL[] list = URLFileSystem.list(resource, new URLFilenameFilter() {

                    public boolean accept(URL url, String string) {
                        return string.endsWith(".xml"); //$NON-NLS-1$
                    }
                });

                for (URL reportLoc : list) {
                    InputStreamReader isr = null;
                    try {

                        InputStream is = URLFileSystem.openInputStream(reportLoc);
                        // Files are read as UTF-8, and the reader is closed in the finally block,
                        // where a failure to close is only logged.
                        isr = new InputStreamReader(is, "UTF-8"); //$NON-NLS-1$

                        String language = null;
                        XLIFFHelper helper;
															
                        // The XLIFF helper gets the resource path after the last ".jar!" (5
                        // characters) or the last "classes" (7 characters), e.g.
                        // "jar:file:/x/ut.jar!/oracle/a.xml" gives "/oracle/a.xml".
                        if (reportLoc.toString().contains(".jar!")) {
															 int startIndex = reportLoc.toString().lastIndexOf(".jar!")+5;
                               String path = reportLoc.toString().substring(startIndex);
															 helper = new XLIFFHelper(loader,path);
                        }
                        else { // classes
                               int startIndex = reportLoc.toString().lastIndexOf("classes")+7;
                               String path = reportLoc.toString().substring(startIndex);
                               helper = new XLIFFHelper(loader,path);
                        }
                        xmlUtil.parseXML(folder, isr, false, packagePath,helper,loader);
                    } finally {
                        if (isr != null) {
                            try {
                                isr.close();
                            } catch (Exception e) {
                              log(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads only an open root: its children are removed, then openImpl queues a fresh load.
     */
    public void loadTree() {
        if (isOpen()) {
            removeAll(true);
            openImpl();
        }
    }

  
    public void closeImpl() {
    	removeAll();
    }
	
    
    public void externalInit(){
    	_initialized=true;
    	openImpl(); 
    }
    protected void openImpl(){ 
    	if (!_initialized) return;
    	// The placeholder is added and announced first, so the tree shows a loading node until the
    	// task replaces the children.
    	add(DummyElement.INSTANCE);
        UpdateMessage.fireChildAdded(this, DummyElement.INSTANCE);
        AbstractLoadChildrenTask childrenLoader = new AbstractLoadChildrenTask(this) {
            @Override
            protected List<Element> doWork() {
                List<Element> children = new ArrayList<Element>();
                try {
                	// clear folder or not logged in connect repo leaf
                	RootFolder.this.removeAll(true);
                	
                	UtRepositoryManager mgr = UtAddin.getRepositoryManager();
                	Connection con = mgr.getConnection();
                    // The full tree is built only for an open repository that passes the
                    // current-version check; an open but outdated repository gets a single
                    // BAD_VERSION leaf.
                    if (UtAddin.isRepositoryOpen() && RepositoryManager.isCurrentVersion(con)) {
                        Folder reportFolder = new Folder(UtAddinArb.getString("MAIN_REPORT"), UtAddinArb.getString("MAIN_REPORT"));
                      final URL rootUrl = new URL("sqldev.reports:/" + UtAddinArb.getString("MAIN_REPORT"));
                      FolderNode reportRoot = new FolderNode(rootUrl,reportFolder){public Icon getIcon() {return UtAddin.reportFolderIcon;}};
                      reportRoot.setEditable(false);
                      addPackage("oracle.dbtools.unit_test.reports",reportRoot);
                      children.add(reportRoot);
                        children.add(new UtTestFolder(UtAddinArb.getString("MAIN_TEST"),UtAddinArb.getString("MAIN_TEST"), UtAddin.testFolderIcon));
                        children.add(new UtSuiteFolder (UtAddinArb.getString("MAIN_SUITE"),UtAddinArb.getString("MAIN_SUITE"), UtAddin.suiteFolderIcon));
                        children.add(new UtLibraryFolder (UtAddinArb.getString("MAIN_LIBRARY"),UtAddinArb.getString("MAIN_LIBRARY"), UtAddin.libraryFolderIcon));
                        children.add(new UtLookupRootFolder (UtAddinArb.getString("LOOKUPS"),UtAddinArb.getString("LOOKUPS"), UtAddin.lookupFolderIcon));
                    } else {
                        if (UtAddin.isRepositoryOpen() && !RepositoryManager.isCurrentVersion(con)) {
                            children.add(new LeafElement(UtAddinArb.getString("BAD_VERSION"), UtAddinArb.getString("BAD_VERSION"), null)); 
                        
                        } else if(!UtAddin.isRepositoryOpen() && UtAddin.defaultDefined()) {
                            // With no open repository but a default defined, the default is opened
                            // here; if it still is not open a connect leaf is shown, and if it
                            // opened this pass adds no children.
                            UtAddin.openRepository(UtAddin.getConfig().getRepository());
                            if (!UtAddin.isRepositoryOpen()){
                              children.add(new LeafElement(UtAddinArb.getString("CONNECT_REPO"), UtAddinArb.getString("CONNECT_REPO"),  null));
                            }
                        } else {
                      	  children.add(new LeafElement(UtAddinArb.getString("CONNECT_REPO"),UtAddinArb.getString("CONNECT_REPO"), null));
                        }
                    } 
          
                } catch (Exception ex) {
                    // Any failure, including while opening the repository or parsing reports,
                    // discards the partly built children and falls back to the connect leaf.
                    log(ex);
                    children.clear();
                    children.add(new LeafElement(UtAddinArb.getString("CONNECT_REPO"),UtAddinArb.getString("CONNECT_REPO"), null));
                }
                // Children are added to the root inside the task as well as returned to the
                // loader.
                for (Element e : children) {
                    RootFolder.this.add(e);
                }
                return children;
            }
        };
        RaptorTaskManager.getInstance().addTask(childrenLoader);
    
    	
    }
}
