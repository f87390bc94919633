/*
 * Wires TimesTen database support into the IDE when the add-in is initialized. A static block
 * registers a DBUtil implementation factory at class load. initialize then registers the
 * connection creator and database factory, and looks for a TimesTen JDBC jar in the third-party
 * path held by DBConfig and in the CLASSPATH environment variable. If the CLASSPATH jar is not
 * already the third-party match, prependJdbcJar moves it to the front of the third-party path.
 * Only when a jar was found does initialize go on to register script commands, formatters,
 * worksheet features, DDL handlers, PL/SQL support, node editors, grid and monitor editors, popup
 * cell editors and SQL error handling, with registerEditor building the version-gated PL/SQL node
 * editors.
 */
package oracle.dbtools.raptor.timesten;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLRegistry;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditor;
import oracle.dbtools.raptor.controls.celleditor.popups.PopupCellEditorFactory;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.navigator.AbstractThirdPartyAddin;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlSupport;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.plsql.PLSQLGrants;
import oracle.dbtools.raptor.runner.PlSqlRunnerPanel;
import oracle.dbtools.raptor.timesten.commands.AutoCommit;
import oracle.dbtools.raptor.timesten.commands.BuiltInProcedure;
import oracle.dbtools.raptor.timesten.commands.Describe;
import oracle.dbtools.raptor.timesten.commands.DsSize;
import oracle.dbtools.raptor.timesten.commands.SetDefine;
import oracle.dbtools.raptor.timesten.commands.TTAutotraceTreeModel;
import oracle.dbtools.raptor.timesten.commands.TTVersion;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.timesten.connection.TimesTenConnectionCreator;
import oracle.dbtools.raptor.timesten.connection.TimesTenConnectionListener;
import oracle.dbtools.raptor.timesten.controls.celleditor.popups.TTBLOBEditPanel;
import oracle.dbtools.raptor.timesten.controls.celleditor.popups.TTCLOBEditPanel;
import oracle.dbtools.raptor.timesten.controls.celleditor.popups.TTDateTimeEditPanel;
import oracle.dbtools.raptor.timesten.controls.celleditor.popups.TTVarBinaryEditPanel;
import oracle.dbtools.raptor.timesten.format.TimesTenLoaderFormatter;
import oracle.dbtools.raptor.timesten.grid.database.DBDefEditorAddin;
import oracle.dbtools.raptor.timesten.grid.database.DatabaseEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.ConfigObjectEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.ConnectablesEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.GridEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.HostEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.HostFolderEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.InstStatusAddin;
import oracle.dbtools.raptor.timesten.grid.editors.InstallFolderEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.InstallationEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.InstanceEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.InstanceFolderEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.PGEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.RepositoryBackupEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.RepositoryEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.RepositoryExportEditorAddin;
import oracle.dbtools.raptor.timesten.grid.editors.ShellEditorAddin;
import oracle.dbtools.raptor.timesten.performancemonitor.PerformanceDataAddin;
import oracle.dbtools.raptor.timesten.performancemonitor.PerformanceMonitorAddin;
import oracle.dbtools.raptor.timesten.performancemonitor.TopologyAddin;
import oracle.dbtools.raptor.timesten.performancemonitor.metrics.MetricAddin;
import oracle.dbtools.raptor.timesten.plsql.PlSqlDDL;
import oracle.dbtools.raptor.timesten.plsql.PlSqlDependencies;
import oracle.dbtools.raptor.timesten.plsql.PlSqlDetails;
import oracle.dbtools.raptor.timesten.plsql.PlSqlReferences;
import oracle.dbtools.raptor.timesten.plsql.TTPlSqlWrapperValidator;
import oracle.dbtools.raptor.timesten.synonym.SynonymDDL;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.SQLExceptionListenerRegistry;
import oracle.dbtools.worksheet.WorksheetFeatures;
import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.autotrace.AutotraceTreeModel;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.net.URLPath;
import oracle.ide.util.MenuSpec;
import oracle.javatools.db.DatabaseFactory;
import oracle.jdeveloper.db.adapter.DatabaseProvider;

/**
 * getSubType's value "TimesTen" is the key under which initialize registers the connection
 * creator, while the DDL, validator and query-file registrations pass the same string literally.
 */
public class TTAddin extends AbstractThirdPartyAddin {
	/**
	 * Logger named after the package, used for the driver-search and classpath messages; the
	 * static block logs to a separately named logger instead.
	 */
	private static final Logger theLogger = Logger.getLogger(TTAddin.class.getPackage().getName());
	/**
	 * Matches only URLs ending in "!/", the form a jar entry takes as a jar: URL. The first
	 * alternative accepts ttjdbc followed by one or more digits, for example ttjdbc8.jar. The
	 * second alternative accepts classes followed by one or more digits, for example
	 * classes17.jar.
	 */
	private static final String JDBC_JAR_REGEX=".*ttjdbc\\d+\\.jar!/$|.*classes\\d+\\.jar!/$";
	/**
	 * Configuration singleton whose third-party path is read in initialize and written back by
	 * prependJdbcJar, so both work on the same instance.
	 */
	private final DBConfig theDbConfig = DBConfig.getInstance();
    
    /**
     * Popup editor factory that returns the one editor it was built with on every call instead of
     * creating a new one, so the panel exists as soon as it is registered.
     */
    private static class LazyEditorFactory implements PopupCellEditorFactory.LazyPopupCellEditorFactory
    {
        private PopupCellEditor editor;

        public LazyEditorFactory(PopupCellEditor editor) {
            this.editor = editor;
        }

        public PopupCellEditor getCellEditorInstance() {
            return editor;
        }
    }
    
    /**
     * Driver class names used as keys for the popup cell editors registered in initialize; the
     * worksheet features are registered under the same two names written out literally.
     */
    public final static String [] TIMESTEN_DRIVERS= {
        "com.timesten.jdbc.TimesTenDriver",
        "com.timesten.jdbc.TimesTenClientDriver"
    };

    static {
        // Runs once when the class loads, before initialize. Any failure is logged and swallowed
        // so class loading continues, except ThreadDeath, which is rethrown so a thread being
        // stopped is not held up.
        try {
            DBUtil.registerImplFactory(new TTDBUtilImplFactory());
        } catch (Throwable e) {
            if (e instanceof java.lang.ThreadDeath){
                throw (java.lang.ThreadDeath) e;
            }
            Logger.getLogger("TTAddin").severe(e.getLocalizedMessage());
        }
    }

    @Override
    public void initialize() {
        // Superclass setup runs first; the connection creator is then keyed by getSubType,
        // "TimesTen".
        super.initialize();
        DatabaseProvider.registerConnectionCreator(getSubType(), new TimesTenConnectionCreator());

        // register
        DatabaseFactory.registerDatabaseCreator(new TimesTenPlugInDatabaseFactory());

        // First scan covers the user-preference third-party entries, and the loop stops at the
        // first match, so only the earliest listed driver jar is taken. For example
        // "jar:file:/lib/ttjdbc8.jar!/" matches, but "file:/lib/ttjdbc8.jar" does not, because the
        // whole string must match up to the trailing "!/".
        URL[] thirdPartyEntries = theDbConfig.getThirdPartyPath().getEntries();
        URL thirdPartyUrl = null;
        for (int i = 0; i < thirdPartyEntries.length; i++) {
        	if (thirdPartyEntries[i].toString().matches(JDBC_JAR_REGEX)) {
        		theLogger.log(Level.INFO, MessageFormat.format("Found a TimesTen JDBC driver in User Preferences {0}", thirdPartyEntries[i].toString()));
        		thirdPartyUrl = thirdPartyEntries[i];
        		break;
        	}
        }

        // Second scan parses the CLASSPATH environment variable into URLs and searches them the
        // same way, again keeping only the first match.
        URL[] classpathEntries = URLPath.newURLPathFromString(System.getenv("CLASSPATH")).getEntries();
        URL classpathUrl = null;
        for (int i = 0; i < classpathEntries.length; i++) {
        	if (classpathEntries[i].toString().matches(JDBC_JAR_REGEX)) {
        		theLogger.log(Level.INFO, MessageFormat.format("Found a TimesTen JDBC driver {0}", classpathEntries[i].toString()));
        		classpathUrl = classpathEntries[i];
        		break;
        	}
        }

        // Returning here skips everything below, so commands, DDL handlers, editors, cell editors
        // and error handling are registered only when at least one of the two scans found a driver
        // jar.
        if (classpathUrl ==null && thirdPartyUrl ==null) return;

        // put the CLASSPATH JDBC jar ahead of the third-party entries, dropping any duplicate of it
        if (classpathUrl !=null && (thirdPartyUrl == null || !thirdPartyUrl.equals(classpathUrl))) {
        		prependJdbcJar(classpathUrl, thirdPartyEntries);
        }
        
        // Script-runner command listeners; four are attached to the for-all-statements subtype,
        // while Describe and SetDefine hook only their own statement subtypes.
        CommandRegistry.addListener(BuiltInProcedure.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addListener(AutoCommit.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addListener(Describe.class, SQLCommand.StmtSubType.G_S_DESCRIBE);
        CommandRegistry.addListener(DsSize.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addListener(TTVersion.class, SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        CommandRegistry.addListener(SetDefine.class, SQLCommand.StmtSubType.G_S_SET_DEFINE);

        FormatRegistry.registerFormater(new TimesTenLoaderFormatter());
        ObjectCheckWrapper.registerACLObject();

        Connections.getInstance().addConnectionListener(new TimesTenConnectionListener());
        
        // enable recovery from a TimesTen error that closes a cursor on a connection
        System.setProperty("oracle.dbtools.raptor.timesten.recoverFromClosedCursor", Boolean.toString(true));
        
        try{
        	// Switches on the worksheet commit and rollback actions for TimesTen connections and
        	// substitutes TTAutotraceTreeModel as the autotrace tree model.
        	String[] featureNames = new String[] { "WorksheetSupportRegistry.ActionCommitSupported", "WorksheetSupportRegistry.ActionRollbackSupported"};
        	WorksheetFeatures features = new WorksheetFeatures(Arrays.asList(featureNames)) {
        		// The constructor is looked up once, while the anonymous object is built. If it
        		// does not exist, the NoSuchMethodException escapes the creation expression to the
        		// empty catch below, and neither driver gets these features.
        		final Constructor<TTAutotraceTreeModel> ctor =	TTAutotraceTreeModel.class.getDeclaredConstructor(AutotracePanel.class);			
        		@Override
        		public Constructor<? extends AutotraceTreeModel> getAutotraceModelConstructor() {		
        			return ctor;
        		}			
        	};
        	// One features object is shared by the direct and client driver names.
        	WorksheetFeatures.registerFeatures("com.timesten.jdbc.TimesTenDriver", features);
        	WorksheetFeatures.registerFeatures("com.timesten.jdbc.TimesTenClientDriver", features);
        }catch(NoSuchMethodException e){
        } 

    	// Both "PACKAGE_BODY" and "PACKAGE BODY" are mapped, so a package body resolves to
    	// PlSqlDDL under either spelling.
    	DDLRegistry.registerHandler("TimesTen", "FUNCTION", PlSqlDDL.class);
       	DDLRegistry.registerHandler("TimesTen", "PROCEDURE", PlSqlDDL.class);
       	DDLRegistry.registerHandler("TimesTen", "PACKAGE", PlSqlDDL.class);
       	DDLRegistry.registerHandler("TimesTen", "PACKAGE_BODY", PlSqlDDL.class);
       	DDLRegistry.registerHandler("TimesTen", "PACKAGE BODY", PlSqlDDL.class);
      	DDLRegistry.registerHandler("TimesTen", "SYNONYM", SynonymDDL.class);

       	PlSqlRunnerPanel.registerValidator("TimesTen", new TTPlSqlWrapperValidator());

    	// queries used to show PL/SQL compile results on TimesTen connections
       	PlSqlSupport.registerQueryFile("TimesTen", new MetaResource(this.getClass().getClassLoader(),
    			"/oracle/dbtools/raptor/timesten/plsql/compiler-source.xml"));

       	// Four PL/SQL node editors, each requiring database major version 11 or later, with
       	// weights stepping down from 0.5 to 0.2.
       	registerEditor(Messages.getString("TimesTen.ttaddin.grant"), PLSQLGrants.class, 11, 0.5f );		
       	registerEditor(Messages.getString("TimesTen.ttaddin.dependencies"), PlSqlDependencies.class, 11, 0.4f);		
       	registerEditor(Messages.getString("TimesTen.ttaddin.references"), PlSqlReferences.class, 11, 0.3f);				
       	registerEditor(Messages.getString("TimesTen.ttaddin.details"), PlSqlDetails.class, 11, 0.2f );
        
        // Grid, topology and performance monitor editors are registered here with no version
        // check.
        EditorManager.getEditorManager().registerDynamic(new TopologyAddin());
        EditorManager.getEditorManager().registerDynamic(new MetricAddin());
        EditorManager.getEditorManager().registerDynamic(new PerformanceMonitorAddin());
        EditorManager.getEditorManager().registerDynamic(new PerformanceDataAddin());
        EditorManager.getEditorManager().registerDynamic(new GridEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new ShellEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new HostEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new HostFolderEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new InstallationEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new InstanceEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new InstallFolderEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new InstanceFolderEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new ConfigObjectEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new DatabaseEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new DBDefEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new ConnectablesEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new PGEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new InstStatusAddin());
        EditorManager.getEditorManager().registerDynamic(new RepositoryBackupEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new RepositoryExportEditorAddin());
        EditorManager.getEditorManager().registerDynamic(new RepositoryEditorAddin());
        
        // Eleven SQL types per driver make 22 registrations in all, and a new panel is built for
        // each one, so no panel instance is shared between types or drivers. All six character
        // types, from CLOB to NVARCHAR, use the CLOB panel.
        for(String driver : TIMESTEN_DRIVERS) {
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.CLOB, new LazyEditorFactory(new TTCLOBEditPanel()), "CLOB");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.VARCHAR, new LazyEditorFactory(new TTCLOBEditPanel()), "VARCHAR2");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.CHAR, new LazyEditorFactory(new TTCLOBEditPanel()), "CHAR");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.NCLOB, new LazyEditorFactory(new TTCLOBEditPanel()), "NCLOB");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.NCHAR, new LazyEditorFactory(new TTCLOBEditPanel()), "NCHAR");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.NVARCHAR, new LazyEditorFactory(new TTCLOBEditPanel()), "NVARCHAR");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.VARBINARY, new LazyEditorFactory(new TTVarBinaryEditPanel<>()), "VARBINARY");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.BINARY, new LazyEditorFactory(new TTVarBinaryEditPanel<>()), "BINARY");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.DATE, new LazyEditorFactory(new TTDateTimeEditPanel()), "DATE");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.TIMESTAMP, new LazyEditorFactory(new TTDateTimeEditPanel()), "TIMESTAMP");
        	PopupCellEditorFactory.registerPopupEditor(driver, Types.BLOB, new LazyEditorFactory(new TTBLOBEditPanel()), "BLOB");
        }
        
        // The error scrubber and exception listener are singletons, registered last, after every
        // editor.
        SQLErrorDialog.registerScrubber(TTSQLExceptionScrubber.getInstance());
        
        SQLExceptionListenerRegistry.addListener(TTSQLExceptionListener.getTheInstance());
    }
    
    /**
     * Rebuilds the third-party path as url followed by every entry of urls except copies of url,
     * then stores it in DBConfig. Example: url C with entries [A, C, B] gives [C, A, B] and logs
     * one warning for the dropped C.
     */
    private void prependJdbcJar(URL url, URL[] urls) {
		URLPath path = new URLPath(url);
		for (int i = 0; i < urls.length; i++) {
			if (urls[i].equals(url)) {
				// Logger fills the {0} placeholder from the single parameter passed with the
				// message.
				theLogger.log(Level.WARNING, "Removing duplicate entry {0} in CLASSPATH", urls[i].toString());
			} else {
				path.add(urls[i]);
			}
		}
		theDbConfig.setThirdPartyPath(path);
		// The message text comes from the resource bundle and is formatted here with the URL as
		// its only argument.
		theLogger.log(Level.INFO, MessageFormat.format(Messages.getString("TTAddin.PrependingToUserPrefrences"), url.toString()));   	
    }

	/**
	 * The returned constant keys the connection creator registered in initialize.
	 */
	@Override
	public String getSubType() {
		return "TimesTen";
	}

    /**
     * Registers a dynamic editor addin for PL/SQL nodes, with menuTitle as its menu label. The
     * anonymous class captures editorClass, minVersion and weight, and reads them on each query.
     */
    private void registerEditor(final String menuTitle, final Class<?> editorClass, final int minVersion, final float weight) {
        //
        // register an editor for PL/SQL nodes on TimesTen connections
        //
        EditorAddin editorAddin =  new EditorAddin() {
            @Override
            public Class getEditorClass() {
                return editorClass;
            }
            
            @Override
            public MenuSpec getMenuSpecification() {
                return new MenuSpec(menuTitle, null);
            }
            
            /**
             * NaN unless the node is on a TimesTen connection whose major version is at least minVersion
             */
            @Override
            public float getEditorWeight(Element element ){
                // Example: with minVersion 11, a TimesTen connection reporting major version 18
                // gets the given weight, such as 0.5 for grants, while version 7 gets NaN. Any
                // exception while reaching the connection or its metadata, including a
                // NullPointerException from a null connection, also yields NaN.
                if ( element instanceof PlSqlNode) {
                	PlSqlNode node = (PlSqlNode)element;
            		String connectionName = node.getConnectionName();
            		if (Connections.getInstance().isTimesTen(connectionName)) {
            			try {
            				// The connection and its metadata are fetched on every call, so the
            				// result follows the connection as it currently is.
            				if(Connections.getInstance().getConnection(connectionName).getMetaData().getDatabaseMajorVersion() < minVersion) {
            					return Float.NaN;
            				}
            				return weight;
            			}catch(Exception e) {
            				return Float.NaN;
            			}
            		}
                }
                return Float.NaN;
            }

        };
        
        EditorManager.getEditorManager().registerDynamic(editorAddin);
    }
}
