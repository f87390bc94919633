/*
 * Acts as the IDE add-in for the migration workbench and holds its shared static state. initialize
 * registers drill links, the built-in command-line names, a connection listener, a log formatter
 * and handler, the Migration menu manager, and the plugin and command hooks. Plugin descriptors
 * are stored by class name, and getPluginForConnection chooses one from a connection's JDBC
 * metadata. The repository manager is created lazily: openRepository and disconnectRepository open
 * or close it and tell the registered listeners, serialized on s_lock. A change to the
 * DefaultRepository preference closes the current repository and reopens the new one if its
 * connection is already open.
 */
package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.capture.CaptureCmd;
import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.migration.command_line.DelCapturedCmd;
import oracle.dbtools.migration.command_line.DelConnCmd;
import oracle.dbtools.migration.command_line.DelConvertedCmd;
import oracle.dbtools.migration.command_line.DriverCmd;
import oracle.dbtools.migration.command_line.InfoCmd;
import oracle.dbtools.migration.command_line.InitCmd;
import oracle.dbtools.migration.command_line.ListConnCmd;
import oracle.dbtools.migration.command_line.MigrationCmdRegistry;
import oracle.dbtools.migration.command_line.MkConnCmd;
import oracle.dbtools.migration.command_line.QMCmd;
import oracle.dbtools.migration.command_line.RunSQLCmd;
import oracle.dbtools.migration.command_line.TranslateCmd;
import oracle.dbtools.migration.convert.ConvertCmd;
import oracle.dbtools.migration.convert.ListConvertedModelsCmd;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveCmd;
import oracle.dbtools.migration.generate.GenerateCmd;
import oracle.dbtools.migration.identifierMapping.IdentifierMappingCmd;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogPersistenceHandler;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.ConnectionsAdapter;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.controls.celleditor.drilllinks.DrillLinkRegistry;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

@SuppressWarnings("restriction")
public class MigrationAddin implements Addin {

	/**
	 * Loaded once when the class is initialized and shared by every user of the add-in.
	 */
	public static final Icon migrationIcon=MigrationAddinArb.getIcon("MIGRATION_ICON");
	
    /**
     * Guards creation of the listener list, additions to it, and both notification loops, so a
     * listener is never added while another thread walks the list.
     */
    public static Object s_lock = new Object();

    /**
     * StringTokenizer's default delimiters are space, tab, newline, carriage return and form feed,
     * so all of these are dropped and the tokens are joined as they come, e.g. " a b\tc " gives
     * "abc"; sb is never null, so a string is always returned.
     */
    public static String removeSpaces(String s) {
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreElements()) {
            sb.append(st.nextToken());
        }
        return sb != null ? sb.toString() : null;
    }

    public static final String DATE_DELIMITER = "@";

    /**
     * Keyed by the descriptor's class name; the first descriptor for a class name is kept and any
     * later one with the same class name is ignored.
     */
    public static void registerPlugin(PluginDescriptor plugin) {
        String destClassName = plugin.getClassName();
        if (!s_loadedPlugins.containsKey(destClassName)) {
            s_loadedPlugins.put(destClassName, plugin);
        }
    }

    // IDs of technology independent commands    
    public static final String MIGRATION_MENU_ID = "MigrationMenu";
    public static final String ACTION_OFFLINE_DATA_MOVE = "MigrationOfflineDataMove";
	public static final String ACTION_DATA_MOVE = "MigrationDataMove";
	
    public static final String ACTION_QUICK_MIGRATE = "MigrationQuickMigrate";
    public static final String ACTION_DISCONNECT_REPO = "DisconnectMigrationRepository";
    public static final String ACTION_GENERATE_ORACLE_SCRIPTS = "GenerateOracleScripts";
    public static final String ACTION_CREATE_REPOSITORY = "CreateRepository";
    public static final String ACTION_DELETE_REPOSITORY = "DropRepository";
    public static final String ACTION_TRUNCATE_REPO = "TruncateRepository";
    public static final String ACTION_CREATE_OFFLINE_SCRIPTS = "CreateOfflineScripts";
    public static final String ACTION_READ_OFFLINE_OUTPUT = "ReadOfflineOutput";
    
    /**
     * Registry filled by registerPlugin and read by findPlugin, getPlugin, getPluginClass and
     * getPlugins, all of which look up by class name.
     */
    private static Map<String, PluginDescriptor> s_loadedPlugins = new HashMap<String, PluginDescriptor>();
    private static MigrationMenuManager s_migrationMenuManager;
    /**
     * Created on first use by getRepositoryManager and set back to null by disconnectRepository,
     * so the next open starts with a fresh manager.
     */
    private static MigrationRepositoryManager s_repositoryManager;
    private static MigrationConfig s_migrationConfig = null;
    private static ConfigurationData s_configData = null;
     
    /**
     * Null until the first listener is added; once created it is a synchronized list that allows
     * duplicates, so a listener added twice is told twice.
     */
    private static List<MigrationRepositoryStateListener> s_repositoryListeners;
   
    /**
     * Cached after the first non-null lookup in getNavigatorWindow.
     */
    private static NavigatorWindow _navWindow;
    
    public MigrationAddin() {
    }

    /**
     * Set only by registerLogHandlers, so findPlugin and getPlugin can log their failures only
     * after initialize has run.
     */
    private static Logger m_logger = null;
    
    /**
     * @see oracle.ide.Addin#initialize()
     *      Registers drill links, command line actions, the connection listener,
     *      the log handler and the migration hooks.
     */
    public void initialize() {
        registerDrillLinks();
        registerCmdLineActions();
        createConnectionsAdapter();
        registerLogHandlers();
        // the Migration menu, which the plug-ins and the scratch editor add their items to
        s_migrationMenuManager = new MigrationMenuManager(Ide.getMainWindow().getMenu("Migration")); //$NON-NLS-1$

        // initialize the migration plugin hook
        MigrationHook.getInstance();
        
        // initialize the command line hook
        MigrationCmdHook.getInstance();
    }

   
	private void registerDrillLinks() {
		DrillLinkRegistry.getInstance().registerDrillLink(MigrationDrillLink.class);
		DrillLinkRegistry.getInstance().registerDrillLink(WizardDrillLink.class);
		DrillLinkRegistry.getInstance().registerDrillLink(ConnectionAwareDrillLink.class);
    }

    /*
     * register MigrationCmd subclasses by their command line name.
     */
    private void registerCmdLineActions() {
    	// The string is the name typed on the command line; commands supplied by other extensions
    	// are added later through MigrationCmdHook.
    	MigrationCmdRegistry.registerMigrationCmd("capture", CaptureCmd.class);
    	MigrationCmdRegistry.registerMigrationCmd("qm", QMCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("convert", ConvertCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("idmap", IdentifierMappingCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("lscaptured", ListCapturedModelsCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("lsconverted", ListConvertedModelsCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("lsconn", ListConnCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("mkconn", MkConnCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("delconn", DelConnCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("delconverted", DelConvertedCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("delcaptured", DelCapturedCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("generate", GenerateCmd.class);
        MigrationCmdRegistry.registerMigrationCmd("runsql", RunSQLCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("datamove", OfflineDataMoveCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("driver", DriverCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("init", InitCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("info", InfoCmd.class);
       	MigrationCmdRegistry.registerMigrationCmd("translate", TranslateCmd.class);

    }

    private void createConnectionsAdapter() {
        // One ConnectionsAdapter is added on each initialize call.
        Connections.getInstance().addConnectionListener(new ConnectionsAdapter());
    }

    private void registerLogHandlers() {
    	// The logger is named after the resource bundle it uses, so the messages logged through it
    	// are resolved as keys in that bundle.
    	m_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle", "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
    	// formatMessage localizes and fills in the message before the parameters are touched, so
    	// the LogInfo appended below never alters the returned text; it only makes sure every
    	// record carries a LogInfo for the handler.
    	Formatter formatter = new Formatter(){
    		public synchronized String format(LogRecord r) {
    			String msg = formatMessage(r);
    			Object[] params = r.getParameters();
    			List<LogInfo> logInfo = MigrationLogUtil.searchParameterByType(params, LogInfo.class);
    			if(logInfo.size()==0){
    				//LogInfo should be the last parameter in the array
    				logInfo=new ArrayList<LogInfo>(1);
    				// Example: a record with parameters {"T1"} and no LogInfo ends up with {"T1",
    				// LogInfo("")}; a record with no parameters gets {LogInfo("")}.
    				logInfo.add(new LogInfo(""));//An empty string is added so it doesn't break the formatting in case the user adds some parameters to the log message.
    				if(params==null){
    					//user called with no parameters
    					r.setParameters(logInfo.toArray());
    				}else{
    					//user created the message with his/her own parameters
    					Object[] extArray = new Object[params.length+1];//extending to add LogInfo
    					System.arraycopy(params, 0, extArray, 0, params.length);
    					extArray[extArray.length-1]=logInfo.get(0);
    					r.setParameters(extArray);
    				}
    			}
    			// By this point logInfo always holds at least one entry, either found or just
    			// added, so only the session check decides whether the current migration
    			// connection id is attached.
    			if(logInfo.size()>0 && MigrationLogUtil.getCurrentSession()!=null)
    				logInfo.get(0).addSupplementaryInfo(new Object[]{"MigrationConnectionId",MigrationLogUtil.getCurrentSession()});
                return msg;
            }
        };
        // Without this, records would also go to the parent handlers such as the console; the INFO
        // level drops FINE and lower records before they reach the handler.
        m_logger.setUseParentHandlers(false);
        m_logger.setLevel(Level.INFO);
        MigrationLogPersistenceHandler h = MigrationLogPersistenceHandler.getInstance();
        h.setFormatter(formatter);
        m_logger.addHandler(h);
    }
    
    /**
     * Builds a new map keyed by each descriptor's class name, so changing the returned map does
     * not change the registry, although the descriptor objects are shared. When a class name is
     * already present, the later descriptor's first platform is added to the stored descriptor.
     */
    public static Map<String, PluginDescriptor> getPlugins() {
        Iterator iterator = s_loadedPlugins.keySet().iterator();
        HashMap uniquePlugs = new HashMap();

        while (iterator.hasNext()) {
            String className = (String)iterator.next();
            PluginDescriptor desc = s_loadedPlugins.get(className);
            String endClazz = desc.getClassName();
            if (uniquePlugs.get(endClazz) != null) {
                PluginDescriptor newDec = (PluginDescriptor)uniquePlugs.get(endClazz);
                newDec.addPlatform(desc.getPlatforms().get(0));
                uniquePlugs.put(endClazz, newDec);
            }
            else {
                uniquePlugs.put(endClazz, desc);
            }
        }

        return uniquePlugs;
    }

    /**
     * Returns null when no descriptor is registered under name or when the descriptor yields no
     * plugin; both cases are logged as SEVERE with the name.
     */
    public static MigrationPlugin findPlugin(String name) {
        PluginDescriptor desc = s_loadedPlugins.get(name);
        if(desc==null) {
        	 m_logger.log(Level.SEVERE, MessageFormat.format(Messages.getString("MigrationAddin.19"), name));
             return null;
        }
        MigrationPlugin pickedPlugin = desc.getPlugin();
        
        if(pickedPlugin==null) {
        	 m_logger.log(Level.SEVERE, MessageFormat.format(Messages.getString("MigrationAddin.20"), name));
            return null;
        }
        return pickedPlugin;
    }
    
    /**
     * Instance method that returns the stored descriptor's class name, or null when nothing is
     * registered under name.
     */
    public String getPluginClass(String name) {
        PluginDescriptor desc = s_loadedPlugins.get(name);
        
        if(desc!=null) {
       	 return desc.getClassName();//class name
        }
        
        return null;	
    }
    

    /**
     * key must be registered, because the descriptor returned by get is used directly; each call
     * creates a new plugin instance through the MetaClass.
     */
    public static MigrationPlugin getPlugin(String key) {
        MigrationPlugin mplug = null;
        MetaClass metaClass = s_loadedPlugins.get(key).getClassLoader();

        if (metaClass != null) {
            try {
                mplug = (MigrationPlugin)metaClass.newInstance();
            } catch (InstantiationException ex) {
            	// Instantiation failures are logged and give back null instead of throwing.
            	m_logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            } catch (IllegalAccessException ex) {
            	m_logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            } catch (ClassNotFoundException ex) {
            	m_logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }

        return mplug;

    }

    public static MigrationMenuManager getMigrationMenuManager() {
        return s_migrationMenuManager;
    }

 

    private static MigrationRepositoryManager getRepositoryManager() {
        if (s_repositoryManager == null) {
            s_repositoryManager = new MigrationRepositoryManager();
        }
        return s_repositoryManager;
    }

    /**
     * Calling this creates the repository manager if none exists yet.
     */
    public static boolean isRepositoryOpen() {
        return getRepositoryManager().isConnected();
    }

    public static String getRepositoryConnectionName() {
        if (getRepositoryManager().isConnected()) {
            return getRepositoryManager().getName();
        }
        return null;
    }

    /**
     * Returns null when no repository is connected; getPersitenceManager below asks the manager
     * without this check.
     */
    public static PersistenceManager getPersistenceManager() {
        MigrationRepositoryManager mrm = getRepositoryManager();
        if (!mrm.isConnected()) {
            return null;
        }
        return mrm.getPersistenceManager();
    }
    
    /**
     * The lock is taken only when the repository's connection is open and lock succeeds, and the
     * finally block releases it only in that case, so a failing closeConnections never leaves it
     * held. The listeners are then told repositoryClosed on the calling thread while s_lock is
     * held.
     */
    public static void disconnectRepository() {
     
        String repository = getRepositoryConnectionName();
        // not while the navigator reads it; a connection being closed (its close disconnects the repository) is not opened again
        boolean locked = Connections.getInstance().isConnectionOpen(repository) && Connections.getInstance().lock(repository);
        try {
            getRepositoryManager().closeConnections();
        } finally {
            if (locked) {
                Connections.getInstance().unlock(repository);
            }
        }
        // Dropping the manager means isRepositoryOpen and the next openRepository work on a new
        // instance.
        s_repositoryManager = null;
        synchronized (s_lock) {
	        if (s_repositoryListeners != null) {
	            // a copy, as openRepository tells them: a listener told may register another (the scan wizard's first
	            // repository, made the default, stopped here and was left closed)
	            for (MigrationRepositoryStateListener l : new ArrayList<MigrationRepositoryStateListener>(s_repositoryListeners)) {
	                l.repositoryClosed();
	            }
	        }
        }
    }
    
    /**
     * Returns true at once when the named repository is already connected; otherwise returns
     * whatever openConnections reports. Listeners hear about the repository only when the open
     * succeeded.
     */
    public static boolean openRepository(final String conn) {
        if (getRepositoryManager().isConnected() && getRepositoryManager().getName().equals(conn)) {
            return true;
        }
      
        boolean res=getRepositoryManager().openConnections(conn);
      
        if(res) {
        
        // run() is called directly rather than execute(), so doInBackground runs on the calling
        // thread and only posts the notification to the event thread. Listeners are therefore told
        // after openRepository has returned.
        SwingWorker<String, Object> worker = new SwingWorker<String, Object>() {
            @Override
            protected String doInBackground() throws Exception {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        synchronized (s_lock) {
                            // Makes sure the projects folder node singleton exists before any
                            // listener reacts to the open.
                            MigrationProjectsFolderNode.getInstance();
            				if (s_repositoryListeners != null) {
            				     // a copy: a listener told may register another (the navigator's nodes)
            				     for (MigrationRepositoryStateListener l : new ArrayList<MigrationRepositoryStateListener>(s_repositoryListeners)) {
            				          l.repositoryOpened(conn);
            				          }
            				     }
                        }
                    }
                });
                return null;
            }

        };
        // With no main window, as when running without the IDE window, no listener is told about
        // the open.
        if (Ide.getMainWindow() != null) {
            worker.run();
        }
      }
        
        return res;
    }


    /**
     * Asks the manager directly, with no check that a repository is connected.
     */
    public static PersistenceManager getLogPersistenceConnection() {
        return getRepositoryManager().getLoggerPersistenceManager();
    }

    public static PersistenceManager getPersitenceManager() {
        return getRepositoryManager().getPersistenceManager();
    }
    
    /**
     * Builds the plugin map, reads the product name and versions from the connection's metadata,
     * and then walks the descriptors. A PREFERRED support level returns that plugin at once. Among
     * plugins reporting YES, the highest JDBC version wins and a tie goes to the one visited
     * later. If none reports YES, the generic JDBC plugin is used. HashMap order decides which
     * descriptor is visited first. A SQLException from getMetaData returns null.
     */
    public static MigrationPlugin getPluginForConnection(Connection conn) {
        MigrationPlugin thePlugin = null;
        Map<String, PluginDescriptor> plgs = getPlugins();
        Iterator<String> iter = plgs.keySet().iterator();
       
        try
        {
            PluginDescriptor pd;
            String jdbcPlug = "JDBC";
           
            if (conn==null) {
             return null;
            }
             
            MigrationPlugin selectedPlug = null;
         
            // These stay -1 or null when the driver's metadata call throws, because each call
            // swallows its own exception.
            int maj = -1;
            int min = -1;
            String ver = null;
        	String productName = null;
        	
        	
        	// Starts at 0, so a YES plugin that reports JDBC version 0 still qualifies through the
        	// <= test.
        	int maxJDBCVer=0;
        	
        	DatabaseMetaData dbmd = conn.getMetaData();

           

            try {
				productName = dbmd.getDatabaseProductName();
			} catch (Exception e1) {
			}
            
            try {
				maj = dbmd.getDatabaseMajorVersion();
			} catch (Exception e) {
			}
            try {
				min = dbmd.getDatabaseMinorVersion();
			} catch (Exception e) {
			}
            try {
				ver = dbmd.getDatabaseProductVersion();
			} catch (Exception e) {
			}
           
            while (iter.hasNext())
            {
            	pd = plgs.get(iter.next());
                
                if (pd != null) {
                    ArrayList<?> pf = pd.getPlatforms();
                    if (pf.size() > 0) {
                    	Iterator<?> it = pf.iterator();
                        String currentPlatformInList="";
                        while (it.hasNext()) {
                            currentPlatformInList = (String)it.next();
                            // productName is replaced by the descriptor's name, and the new value
                            // is kept for every later descriptor and for the support-level check
                            // below.
                            if (productName.equals(currentPlatformInList)) {
                                productName = pd.getName();
                            }
                            // An entry containing "*" is treated as a regular expression matched
                            // against the whole product name, e.g. "Foo.*" matches "Foo Server".
                            if (currentPlatformInList.indexOf("*")!=-1 && productName.matches(currentPlatformInList)) {
                                productName = pd.getName();
                            }
                        }
                    }

                    // The fallback is the descriptor named "JDBC", or one whose JDBC name is
                    // "JDBC"; if several match, the last one visited wins.
                    if (jdbcPlug.equals(pd.getName())) {
                        thePlugin = pd.getPlugin();
                    }
                    else {
                        if (pd.getJdbcName() != null && jdbcPlug.equals(pd.getJdbcName())) {
                            thePlugin = pd.getPlugin();
                        }
                    }

                    MigrationPlugin.PluginSupportLevel psl = pd.getPlatformSupportLevel(productName,maj,min,ver);

                    if (psl==MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION) {
                        thePlugin = pd.getPlugin();
                        return thePlugin;
                    }
                    if (psl==MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_YES) {
                    	// Example: YES plugins reporting JDBC versions 3 and then 4 leave the
                    	// version-4 plugin selected; visited the other way round, 3 fails the test
                    	// against 4.
                    	if(maxJDBCVer <= pd.getJdbcVersionInt()) {
                    		maxJDBCVer = pd.getJdbcVersionInt();
                            selectedPlug = pd.getPlugin();
                    	}
                    }
                }
            }
            // Reached only when no descriptor reported PREFERRED or YES; the result may still be
            // null if no JDBC fallback was found.
            if (selectedPlug == null) {
                selectedPlug = thePlugin;
            }
            return selectedPlug;
        }
        catch (SQLException e) {
        }
        return null;
    }

    /**
     * Creates the configuration from the IDE preferences on first call and attaches the change
     * listener that time only.
     */
    public static MigrationConfig getMigrationConfig() {
        if (s_migrationConfig == null) {
            s_migrationConfig = MigrationConfig.getInstance(Preferences.getPreferences());
            s_migrationConfig.addStructureChangeListener(new MyChangeListener());
        }
        return s_migrationConfig;
    }

    /**
     * Acts only on CHANGED entries for DefaultRepository. It closes any open repository, then
     * reopens only if the new connection is already open in Connections; otherwise the repository
     * stays closed. The date formatter is reset after every such reopen attempt, whatever
     * openRepository returned.
     */
    private static class MyChangeListener extends StructureChangeListener {
        public MyChangeListener() {
            super();
        }

        @Override
        public void structureValuesChanged(StructureChangeEvent structureChangeEvent) {
            List<ChangeInfo> changes = java.util.Arrays.asList(structureChangeEvent.getChangeDetails());
            for (ChangeInfo ci : changes) {
                if (ci.getChangeType() == ChangeInfo.CHANGED && ci.getPropertyName().equals("DefaultRepository")) {
                    if (isRepositoryOpen()) {
                        disconnectRepository();
                    }
                    String newConnName = ci.getNewValueAsString();
                    if (Connections.getInstance().isConnectionOpen(newConnName)) {
                        openRepository(newConnName);
                        //Reset the date formatter for the new repository connection
                        MigrationUtils.resetDateFormatter();
                    }
                }
            }
        }
    }

    /**
     * Created from the IDE preferences on first call and reused afterwards.
     */
    public static ConfigurationData getConfigurationData() {
        if (s_configData == null) {
            s_configData = ConfigurationData.getInstance(Preferences.getPreferences());
        }
        return s_configData;
    }

    public static String getDefaultMigrationRepository() {
        return getMigrationConfig().getDefaultRepository();
    }

    /**
     * The list is created and the listener added under s_lock, so an add never interleaves with a
     * notification loop.
     */
    public static void addMigrationRepositoryStateListener(MigrationRepositoryStateListener l) {
    	synchronized (s_lock) {
	        if (s_repositoryListeners == null) {
	            s_repositoryListeners = Collections.synchronizedList(new ArrayList<MigrationRepositoryStateListener>());
	        }
	        s_repositoryListeners.add(l);
    	}
    }
   
    
    /**
     * If the manager returns null, nothing is cached and the next call asks again.
     */
    public static NavigatorWindow getNavigatorWindow() {
        if (_navWindow == null) {
    		_navWindow = MigrationProjectNavigatorManager.getInstance().getNavigatorWindow();
        }
        return _navWindow;
    }

}
