/*
 * Wires PL/SQL support into the IDE at startup: initialize registers node conversions, file
 * extensions, run and debug hooks, editor plugins, built-in and configured detail editors, and
 * listeners. registerEditor wraps an editor class in a dynamic EditorAddin whose weight vote
 * depends on the node's object type, its connection and the database major version. Custom editors
 * read from configured XML files are bound to numbered CustomInfoPanel classes through reflection,
 * which sets their static query and pivot fields. Listeners refresh the outline window, close
 * unpinned PL/SQL editors when another opens, and hold a text buffer for each open PL/SQL node
 * until it closes.
 */
package oracle.dbtools.raptor.plsql;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.display.AbstractDisplayModelParser;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.impl.RunnableSourceNode;
import oracle.dbtools.raptor.navigator.plsql.PLSQLStatusDisplay;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.PLSQL;
import oracle.dbtools.raptor.plsql.folding.PlSqlFoldingPlugin;
import oracle.dbtools.raptor.plsql.language.PLSQLLanguageModule;
import oracle.dbtools.raptor.plsql.structure.OutlineMenu;
import oracle.dbtools.raptor.plsql.structure.OutlineWindow;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.runner.SmartPlsql;
import oracle.dbtools.raptor.runner.ToolTipPlsql;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.EditorPluginsFactory;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.exception.SingletonClassException;
import oracle.ide.model.DeployableTextNode;
import oracle.ide.model.DocumentInfo;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Recognizer;
import oracle.ide.runner.Debugger;
import oracle.ide.runner.Runner;
import oracle.ide.util.MenuSpec;
import oracle.ideri.util.Product;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.jdeveloper.library.JLibraryManager;
import oracle.jdevimpl.debugger.jdi.DBJDIFileSystemHelperFactory;
import oracle.jdevimpl.debugger.probe.RaptorDebugProbeConnector;
import oracle.jdevimpl.debugger.support.DebugFactory;
import oracle.jdevimpl.runner.debug.RaptorDebuggingHelper;

/**
 * Entry point to register plug-in with IDE.
 */
public class PLSQLAddin implements Addin {
    /**
     * Initializes PL/SQL node and installs the hook point for the PLSQL controller. {@inheritDoc}
     */
    public void initialize() {
        // Lets the recognizer treat a PlSqlNode as a SqlNode and as a DeployableTextNode.
        Recognizer.registerConversion(PlSqlNode.class, SqlNode.class);
        Recognizer.registerConversion(PlSqlNode.class, DeployableTextNode.class);
        DocumentInfo aDI = new DocumentInfo("PL/SQL");
        Recognizer.registerDocumentInfo(PlSqlNode.class, aDI);


        // runnable handler
        DBStarterFactory f = new DBStarterFactory();
        Runner runner = Runner.getRunner();
        // Run requests for RunnableSourceNode elements are started through this DBStarterFactory.
        runner.registerStarterFactory(RunnableSourceNode.class, f);
        DebugFactory.registerDebugConnector(2, RaptorDebugProbeConnector.class, RaptorDebugProbeConnector.getVersion());
        DBJDIFileSystemHelperFactory.initialize();
        RaptorDebuggingHelper.initialize();

        Debugger debugger = Debugger.getDebugger();
        // The debugger may be absent, so the smart data and tooltip providers are added only when
        // one exists.
        if (debugger != null) {
            debugger.addSmartDataProvider(new SmartPlsql());
            debugger.addToolTipExpressionProvider(new ToolTipPlsql());
        }

        
        // hook ourselves into OJE
        CodeEditor.registerFactory(new PLSQLFactory());
        // Supplies editor plugins only for a PlSqlNode: a folding plugin plus the node's own
        // parser. Any other node gets an empty list, so no plugins are added.
        CodeEditor.registerFactory(new EditorPluginsFactory() {
            public List<?> createPlugins(Context context) {
                Node node = context.getNode();
                if (node instanceof PlSqlNode) {            	
                    return Arrays.asList(new EditorPlugin[] { new PlSqlFoldingPlugin((PlSqlNode)node), ((PlSqlNode)node).getParser()});
                }
                return Collections.emptyList();
            }
        });

         OutlineMenu.init();
        
        // Every extension listed here opens as a PlSqlNode.
        Recognizer.mapExtensionToClass(".klr", PlSqlNode.class);
        Recognizer.mapExtensionToClass(".pls", PlSqlNode.class);
        Recognizer.mapExtensionToClass(".plb", PlSqlNode.class);
        Recognizer.mapExtensionToClass(".pkb", PlSqlNode.class);
        Recognizer.mapExtensionToClass(".pls", PlSqlNode.class);
        Recognizer.mapExtensionToClass(".pks", PlSqlNode.class);
        Recognizer.mapExtensionToClass(".pkh", PlSqlNode.class);
        
        
        // The instance is not kept; only its construction matters here.
        new PLSQLLanguageModule();
        
        addPlSqlEditorListener();
        addPlSqlNodeListener();
        
        // The status display is stored in a static field of PLSQL, so it is shared by all its
        // users.
        PLSQL.display = new PLSQLStatusDisplay();
        
// Register built-in editors
        registerEditor(
                DBDevExtensionResource.getString("GRANTS_EDITOR_LABEL"), 
                PLSQLGrants.class, 
                null,       // null means for all object types
                9, -0.1f);
        // These built-in editors apply to all object types and need database major version 9.
        // Their weights are below 0.99, so none is the default, and they step down by 0.1 from one
        // editor to the next.
        registerEditor(
               DBDevExtensionResource.getString("DEPENDENCIES_EDITOR_LABEL"), 
               PLSQLDependencies.class, 
               null,       // null means for all object types
               9, -0.2f);
        registerEditor(
                DBDevExtensionResource.getString("REFERENCES_EDITOR_LABEL"), 
                PLSQLReferences.class, 
                null,       // null means for all object types
                9, -0.3f);
        registerEditor(
                DBDevExtensionResource.getString("ERRORS_EDITOR_LABEL"), 
                PLSQLErrors.class, 
                null,       // null means for all object types
                9,  -0.4f);
        registerEditor(
                DBDevExtensionResource.getString("DETAILS_EDITOR_LABEL"), 
                PLSQLDetails.class, 
                null,       // null means for all object types
                9,  -0.5f);
        // Unlike the others, this editor needs database major version 11 or later.
        registerEditor(
                DBDevExtensionResource.getString("PROFILES_EDITOR_LABEL"), 
                PLSQLProfiles.class, 
                null,       // null means for all object types
                11, -0.6f);
  
        // Custom editors from configured XML files are registered after the built-in ones.
        customEditors();
        
        // Add keystroke support
        Ide.getKeyStrokeContextRegistry().addAcceleratorDefinitionFile(getClass().getClassLoader(), ACCELERATOR_FILE);
        
        Node.addNodeListenerForTypeHierarchy(DatabaseSourceNode.class, new ExternalUpdateTracker());
        
        // The constructor throws SingletonClassException when an instance already exists, and that
        // case is enough here, so it is ignored.
        if (Product.isRaptor()) {
  	//Ensure JLibraryManager is instantiated in order to satisfy the JDevUtilListener
  		try {
  		    new JLibraryManager();
  		} catch (SingletonClassException error) {
  	     //Fine, we have our instance
  		}	    	
  	} 
    }
    
    /**
     * Maps a custom editor's model name to its CustomInfoPanel slot number, counting from 1. A
     * name seen again reuses its slot.
     */
    private Map<String,Integer> editorNums = new HashMap<String,Integer>(); 
    
    /**
     * Parses display-model XML and, for each editor whose category is PL/SQL, configures a
     * numbered panel class and registers it as an editor.
     */
    private final class XMLParser extends AbstractDisplayModelParser{
		
		@Override
		protected void registerEditor(String title, String category,
				DisplayModel model, String version) {
			if (!isPlSql(category) )
				return;
			try {
				// Once more than five names hold slots, every call returns here, even for a known
				// name. Trace: with five slots taken, a new name passes the check and gets slot 6,
				// the size becomes 6, and each later call stops at this check, so at most six
				// slots are used.
				if (editorNums.size() > 5){
					return;
				}
				Integer num = editorNums.get(model.getName());
				if (num == null){
					num = editorNums.size() + 1;
					editorNums.put(model.getName(), num);
				}
				
				// The class name is built from the slot number, so the third distinct name loads
				// CustomInfoPanel3.
				Class clazz = Class.forName("oracle.dbtools.raptor.plsql.CustomInfoPanel"+num.intValue() );
				Field query = clazz.getDeclaredField("query");
				
				
				// The target is null because query is a static field, so every instance of that
				// panel class shares this query text.
				query.set(null, model.getQuery().toString());
				query = clazz.getDeclaredField("isPivoted");
				query.setAccessible(true);
				// isPivoted is true only when the "vertical" attribute equals "true" ignoring
				// case. A missing attribute gives false.
				query.setBoolean(null, "true".equalsIgnoreCase((String) model.getExtAttributes().get("vertical")));
				// Any failure above skips this editor and prints the error. A slot number already
				// assigned stays reserved.
				PLSQLAddin.registerEditor(model.getName(), clazz, category, 9, -10f);
			} catch (Exception e) {
				e.printStackTrace();
			}
 
		}

		/**
		 * A null category counts as PL/SQL. Otherwise the category must exactly equal one of the
		 * types listed for "PlSqlBaseNode".
		 */
		private boolean isPlSql(String category) {
			if (category == null)
				return true;
			String[] vals = AbstractDisplayModelParser.getTypesForNode("PlSqlBaseNode");
			for (String s : vals){
				if (s.equals(category))
					return true;
			}
				
			return false;
		}
    }
	private void customEditors() {
		final XMLParser parser = new XMLParser();
		// Paths come from the extensions registered under "EDITOR". A null list means there is
		// nothing to load.
		List<String> files = DBConfig.getInstance().getExtensions("EDITOR");
		if (files == null){
			return;
		}
		for (String file : files){
			// Each file is parsed on its own, so a failure in one is printed and the remaining
			// files are still processed.
			try {
				parser.processXML(new FileInputStream(new File(file)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    // for PLSQL editors only
    // if Oracle Database is not found Editor is gone
    // If oracle DB major version is below the given minimum Editor is gone.
    // category is NavigatorNodeType OracleNodeType, constants are defined just about everywhere
    // null means don't care
    public static void registerEditor(final String label, final Class<? extends Editor> editor, final String category, final int major, final float weight) {
        // The anonymous addin captures all five parameters. The editor manager asks it for a
        // weight vote per element instead of binding the editor once.
        EditorAddin editorAddin = new EditorAddin() {
            /**
             * Returns the editor.
             */
            public Class<? extends Editor> getEditorClass() {
                return editor;
            }

            /**
             * Creates and returns a MenuSpec for the editor {@inheritDoc}
             */
            public MenuSpec getMenuSpecification() {
                return new MenuSpec(label, null);
            }

            /**
             * Returns true if this is the default editor. {@inheritDoc}
             */
            public boolean isDefault() {
                // The built-in editors pass negative weights, so they are never the default.
                return weight > 0.99;
            }

            /**
             * Returns the weight of this factory for this element. {@inheritDoc}
             */
            public float getEditorWeight(final Element element) {
                // NaN is the vote for every rejected case. Any element that is not a PlSqlNode
                // gets NaN.
                float weightVote = Float.NaN;
                if ( element instanceof PlSqlNode ) {
                    PlSqlNode conn = (PlSqlNode) element;
                    // check if object type is same as object type expected
                    String ot = conn.getObjectType();
                    // Objects of type BLOCK never get these editors.
                    if ((ot!=null) && "BLOCK".equals(ot))
                        return Float.NaN;
                    // Compared ignoring case. A null category or a null object type skips this
                    // check.
                    if ( category != null && ot != null && !ot.equalsIgnoreCase(category))
                        return Float.NaN;

                    String connName = conn.getConnectionName();
                    // Nodes whose URL starts with "sqldev.migration" are rejected.
                    if (conn.getURL().toString().startsWith("sqldev.migration"))
                        return Float.NaN;
                    // skip in not Oracle connection
                    if (!Connections.getInstance().isOracle(connName))
                        return Float.NaN;

                    // try getting Connection
                    try {
                        Connection con = Connections.getInstance().getConnection(connName);
                        // Without connection info there is no driver to check, so the editor is
                        // rejected.
                        Properties conprop = Connections.getInstance().getConnectionInfo(connName);
                    	if (conprop == null)
                    		return Float.NaN;
                        String driver = conprop.getProperty("driver"); 
                        // The version check runs only for a default-weight editor or for the
                        // Oracle JDBC driver. Otherwise the vote stays NaN: weight -0.1 with any
                        // other driver gives NaN.
                        if (0.99 < weight || "oracle.jdbc.OracleDriver".equals(driver)) {
                            // With major 9, a database of major version 11 votes the weight and
                            // one of version 8 votes NaN.
                            DatabaseMetaData dbmd = con.getMetaData();
                            // ensure at least the required major version
                            if ( dbmd.getDatabaseMajorVersion()>= major){
                                weightVote = weight;
                            }else{
                                weightVote = Float.NaN;
                            }
                        }
                    } catch (Exception e) { 
                        // Any failure while getting the connection or its metadata gives NaN.
                        weightVote = Float.NaN;
                    }
                }
                return weightVote;
            }            
        };
        
        EditorManager.getEditorManager().registerDynamic(editorAddin);
    }

    /** when there are PlSqlNodes closes the unwanted ones. */
    protected void addPlSqlEditorListener() {
        // Opening or activating an editor refreshes the outline window, and closing one drops its
        // node from the pinned list.
        EditorManager.getEditorManager().addEditorListener(new EditorListener() {
            public void editorActivated(Editor editor) {
                OutlineWindow.getInstance().refresh(editor);
            }
            public void editorClosed(Editor editor) {
                Context cc = editor.getContext();
                pinned.remove(cc != null ? cc.getNode() : null);
            }
            public void editorDeactivated(Editor editor) { }
            public void editorOpened(Editor editor) {
                // The limit is enforced only when the opened editor is an InfoPanel or a
                // CodeEditor.
                if ( editor instanceof InfoPanel || (editor instanceof CodeEditor) ) {
                    // check limit
                    closeUnpinnedEditors(editor);
                }
                OutlineWindow.getInstance().refresh(editor);
            }
        });
    }
    /** list of pinned nodes. */
    static LinkedList<Node> pinned = new LinkedList<Node>();
    
    /** pins this node.
     * @param node
     */
    public static void pin(Node node) {
        // Appends to the end, so the oldest pin sits at the front and truncate drops it first. A
        // node can be added twice. unpin removes only its first occurrence, so a node pinned twice
        // needs two unpin calls.
        pinned.add(node);
    }
    /** unpins this node. */
    public static void unpin(Node node) {
        pinned.remove(node);
    }
    /** when there are PlSqlNodes closes the unwanted ones
     * 
     * @param editor
     */
    private static void closeUnpinnedEditors(Editor editor) {
        // The limit trims only the pinned list. Every other unpinned PL/SQL editor is then closed.
        // Trace: limit 2, pins A, B, C become B, C; with editors open on A, B and D and a new one
        // on E, the editors on A and D are closed.
        int limit = DBConfig.getInstance().getInt("MAXOPENPLSQLEDITORS");
        // reduce pin set if needed
        truncate(pinned, limit);
        EditorManager em = EditorManager.getEditorManager();
        LinkedList<Editor> delete = new LinkedList<Editor>();
        Node cur = null;
        Context cc = editor.getContext();
        if (cc!=null) {
            cur = cc.getNode();
        }
        for (Object o: em.getAllEditors()) {
            Editor e = (Editor) o;
            cc = e.getContext();
            Node n = null;
            if (cc!=null) {
                n = cc.getNode();
            }
            if (n instanceof PlSqlNode) {
                // Compared by identity, so every editor on the newly opened node is kept.
                if (cur!=n) {
                    // Nodes with a null URL are never closed.
                    if (!pinned.contains(n) && n.getURL()!=null) {
                        delete.add(e);
                    }
                }
                
            }
        }
        // The editors are closed in one batch after the scan.
        em.closeEditors(delete);
    }
    /** removes the oldest entries until list is down to limit.
     * 
     * @param pinnedNodes
     * @param limit
     */
    private static void truncate(LinkedList<Node> pinnedNodes, int limit) {
        // Removes one entry from the front per call and recurses, so the recursion depth equals
        // the number of extra entries.
        if (pinnedNodes.size() <= limit)
            return;
        // remove from front and call this again (method is recursive)
        pinnedNodes.removeFirst();
        truncate(pinnedNodes, limit);
    }
    /**
     * Accelerator definition file for the PL/SQL keystrokes.
     */
    private static final String ACCELERATOR_FILE = "oracle/dbtools/raptor/plsql/accelerators.xml";
    
    /**
     * Holds the buffer acquired for each open PlSqlNode until that node closes.
     */
    public Map<Node,ReadTextBuffer> pinnedBuffers = new HashMap<Node,ReadTextBuffer>();

    /**
     * Each node acquires its text buffer on open and releases it on close, and the map entry
     * follows the same pairing.
     */
    protected void addPlSqlNodeListener() {
        Node.addNodeListenerForType(
                PlSqlNode.class,
                new NodeListener() {
                    public void nodeClosed(NodeEvent aEvent) {
                        Node node = aEvent.getNode();
                        ((PlSqlNode)node).releaseTextBuffer();
                        pinnedBuffers.remove(node);
                    }

                    public void nodeOpened(NodeEvent aEvent) {
                        Node node = aEvent.getNode();
                        TextBuffer tb = ((PlSqlNode)node).acquireTextBuffer();
                        pinnedBuffers.put(node, tb);
                    }
                    
                }
        );

    }

}
