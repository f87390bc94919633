/*
 * Base for migration navigator folders whose children are loaded off the UI thread. openImpl adds
 * a placeholder child and hands off to the subclass's queueBackgroundLoadChildrenTask, and
 * closeImpl empties the children. readRepository runs a subclass's read while holding the
 * repository connection's lock. getBinds supplies a bind dictionary with every migration id key
 * null, which getDict caches in _dict for subclasses to extend. getConvertedDBObjectID maps a
 * captured object id to its converted one through the derivatives query.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;

public abstract class DefaultContainerCustomNode extends DefaultContainer
                                         implements CustomNode, IChildNode, ViewableElement {
    protected static final Logger LOGGER = Logger.getLogger(DefaultContainerCustomNode.class.getName());
    
    /**
     * Guards closeImpl against being entered again while the children are cleared; the finally
     * resets it even if clearing throws.
     */
    private boolean _closing = false;
    /**
     * Null until getDict first runs; subclasses check for null, call super.getDict to fill the
     * defaults, then add their own keys.
     */
    protected HashMap<String, Object> _dict;
    private Element _parentElement = null;

    protected static void log(Throwable e) {
        String message = e.getMessage()+ " - "+ e.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, e);
    }

	public DefaultContainerCustomNode( URL url )
    {
        super( url );
    }
    
    public DefaultContainerCustomNode()
    {
        super();
    }

    /**
     * Called by openImpl after the placeholder is added; the subclass builds and submits the load
     * task.
     */
    protected abstract void queueBackgroundLoadChildrenTask();

    /**
     * A background read of the repository's objects, under its connection's lock: the connection
     * is read by one at a time (a migration's capture and conversion, the repository's disconnect).
     */
    public static <T> T readRepository(java.util.concurrent.Callable<T> read) throws TaskException {
        String repository = MigrationAddin.getRepositoryConnectionName();
        Connection conn;
        try { // taken only while open, at once (closed since, by a Disconnect: locking it by name opened it again)
            conn = Connections.getInstance().getConnection(repository, false);
        } catch (DBException e) {
            throw new TaskException(e);
        }
        // A closed repository yields no connection, and the read fails rather than opening it.
        if (conn == null) {
            throw new TaskException("The repository's connection is closed.");
        }
        Connections.getInstance().lock(conn);
        try {
            return read.call();
        } catch (TaskException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new TaskException(e);
        } finally {
            // The lock is released on every path, including failures of the read.
            Connections.getInstance().unlock(conn);
        }
    }

    @Override
    protected void openImpl() throws IOException {
        // With no open repository nothing is added, so the node opens with no children at all.
        if (!MigrationAddin.isRepositoryOpen())
            return;
        
        // add a placeholder child while the children are loaded in the background
        _children.add(DummyElement.INSTANCE);
        UpdateMessage.fireChildAdded(this, DummyElement.INSTANCE);
        queueBackgroundLoadChildrenTask();
    }

    @Override
    protected void closeImpl() throws IOException {
        try
        {
          if( !_closing ) {
            _closing = true;
            synchronized (_children) {
              _children.clear();
            }
          }
        } finally
        {
          _closing = false;
        }
    }

    public abstract String getObjectName();
    public abstract String getObjectType();
    
    public HashMap<String, Object> getDict() {
        if (_dict == null) {
            // The cast holds because getBinds always builds a HashMap.
            _dict = (HashMap<String, Object>) getBinds(null);
        }
        return _dict;
    }

    /**
     * Every id key starts null and the target preference is "super_oracle". Entries of nodeDict
     * then overwrite them, so {"IDPROJECT": "7"} gives IDPROJECT "7" and all other ids null.
     */
    public static Map<String, Object> getBinds(Map<String, Object> nodeDict) {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("IDPROJECT",null);
        dict.put("IDCAPCONNECTION",null);
        dict.put("IDCAPCATALOG",null);
        dict.put("IDCAPSCHEMA",null);
        dict.put("IDCONCONNECTION",null);
        dict.put("IDCONCATALOG",null);
        dict.put("IDCONSCHEMA",null);
        
        dict.put("CAPPROJECTID",null);
        dict.put("CAPCONNID",null);
        dict.put("CAPCATALOGID",null);
        dict.put("CAPSCHEMAID",null);
        dict.put("CONPROJECTID",null);
        dict.put("CONCONNID",null);
        dict.put("CONCATALOGID",null);
        dict.put("CONSCHEMAID",null);
        dict.put("SQLDEVPREF_TARGETCONN","super_oracle");

        if (nodeDict!=null) {
            for (String key: nodeDict.keySet()){
                dict.put(key, nodeDict.get(key));
            }
        }
        return dict;
    }
    public String getConnType() {
        return "MIGPROJ";
    }
    @Override
    public String getSchemaName() {
        // Returns an empty string when there is no connection or database, or the lookup fails.
        String name = "";
        try {
            Connection conn = getConn();
            if (conn != null && Connections.getInstance().getDatabase(conn) != null) {
                name = Connections.getInstance().getDatabase(conn).getUserName();
            }
        } catch (DBException e) {
            log(e);
        }
        return name;
    }

    @Override
    public String getObjectId() {
        return null;
    }

    @Override
    public String getChildName() {
        return null;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public Connection getConn() {
        // No repository connection (no persistence manager) gives a null connection, as the projects folder's does.
        return MigrationAddin.getPersistenceManager() != null ? MigrationAddin.getPersistenceManager().getConn() : null;
    }

    public String getConnectionName() {
        return MigrationAddin.getRepositoryConnectionName();
    }

    @Override
    public String getCatalog() {
        return null;
    }

    @Override
    public void setParentElement(Element parentElement) {
        _parentElement = parentElement;
    }

    @Override
    public Element getParentElement() {
        return _parentElement;
    }
    /**
     * Null when the captured object has no converted derivative.
     */
    protected String getConvertedID(String parentId) {
        DBObjectId dbObjectID = getConvertedDBObjectID(parentId);
        return dbObjectID==null ? null : dbObjectID.toString();
    }
    
    /**
     * The id is appended to the filter text as is: for "42" the filter reads "derivative_reason IS
     * NULL AND src_id = 42". Only the first matching row's derived id is used.
     */
    protected DBObjectId getConvertedDBObjectID(String id)
    {
        DBObjectId id1 = null;
        DerivativesIterator di = new DerivativesIterator(
                MigrationAddin.getPersistenceManager(),
                null,
                "  derivative_reason IS NULL AND src_id = "+id
                );
        if (di.hasNext()) {
            id1 = di.next().getDerivedId();
        }
        return id1;
    }
    
    
    /**
     * Copies every entry of the node's dict onto the instance as a property; a null dict copies
     * nothing.
     */
    protected static void fillInInitialPropertiesConverted(DBItemInstance obj ,MigrationConnectionNode node)
    {
        HashMap<String, Object> dict = node.getDict();
        if (dict != null) {
            for (String key: dict.keySet()) {
                obj.setProperty(key, dict.get(key));
            }
        }
    }
}
