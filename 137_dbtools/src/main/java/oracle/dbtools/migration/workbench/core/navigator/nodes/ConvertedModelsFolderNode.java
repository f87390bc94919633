/*
 * Shows, under a captured model's connection node, the converted model derived from it, as one
 * CatalogFolderNode per catalog of that converted model. Opening the node, through the base
 * class's openImpl, queues a background task that reads the repository under its connection lock.
 * The task resolves the converted MdConnection, asks the converted-connection registry for an
 * object factory, and lists that factory's catalogs. The converted connection is looked up and
 * retrieved lazily, and it is cached in a field that the task, getPersistableObject and
 * hasChildren's sibling lookups share. The URL and dict keys are built from the captured model's
 * id.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

public class ConvertedModelsFolderNode extends DefaultContainerCustomNode implements IPersistableObjectNode
{
    protected static final Logger LOGGER = Logger.getLogger(ConvertedModelsFolderNode.class.getName());    
    /**
     * The captured model's id; it keys the URL, the converted-id lookup, the converted-models
     * query and the dict entries.
     */
    private DBObjectId _parentId;
    /**
     * When this is null, queueBackgroundLoadChildrenTask queues nothing, so an opened node keeps
     * only the placeholder child.
     */
    private MigrationConnectionNode _parent;
    /**
     * Cache for getConvertedConnection; it stays null until a retrieve succeeds, so a failed load
     * is tried again on the next call.
     */
    MdConnection _convertedConnection;

    /**
     * Logs at WARNING with the exception's message joined to its top stack frame, written to this
     * class's logger rather than the base class's.
     */
    protected static void log(Throwable e) {
        String message = e.getMessage()+ " - "+ e.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, e);
    }
    public ConvertedModelsFolderNode(DBObjectId id, MigrationConnectionNode node)
    {
        super();
        _parentId = id;
        _parent = node;
        String id1 = _parentId.toString();
        // Path is repository name, captured id and class name; for repository "repo" and id 42 it
        // is "repo/42/ConvertedModelsFolderNode" under the "sqldev.migration" protocol.
        setURL(URLFactory.newURL("sqldev.migration",
                        MigrationAddin.getRepositoryConnectionName() +"/"+id1+"/" + ConvertedModelsFolderNode.class.getSimpleName()));
    }

    /**
     * Resolves the derived id through getConvertedDBObjectID, takes the existing instance for it
     * and retrieves it through the addin's persistence manager; any exception is logged and leaves
     * the cache null.
     */
    public MdConnection getConvertedConnection()
    {
        if (null==_convertedConnection) {
            _convertedConnection = MdConnection.getExistingInstance(getConvertedDBObjectID(_parentId.toString()));
            try {
                _convertedConnection.retrieve(getPersistenceManager());
            } catch (Exception e) {
                log(e);
                _convertedConnection = null;
            }
        }
        return _convertedConnection;
    }
    
    public String getShortLabel()
    {
        return MigrationAddinArb.getString("CONVERTED_ROOT_LABEL");
    }

    public Icon getIcon()
    {
        return MigrationAddinArb.getIcon("MIGRATION_CONVERT_ICON");
    }

    protected MigrationConnectionNode createMdConnectionNode( String shortName, String connectionName, MdConnection mdConnection )
    {
        return new ConvertedConnectionNode( shortName, connectionName, mdConnection );
    }

    /**
     * Returns null and rebuilds the whole node when a child with the same connection key id is
     * already present; otherwise it appends a new ConvertedConnectionNode and returns it.
     */
    protected MigrationConnectionNode addChild( MdConnection mdConnection, String connectionName )
    {
        for (Object child : _children)
        {
            if ((child instanceof MigrationConnectionNode) && 
                ((MigrationConnectionNode)child).getMdConnection().getKey().getId() == mdConnection.getKey().getId())
            {
                reload();
                return null;
            }
        }
        
        MigrationConnectionNode node = createMdConnectionNode( mdConnection.getName(), connectionName, mdConnection );
        _children.add(node);
        return node;
    }
    
    /**
     * Clears the "MigrationNodeInfoType" icon overlays and announces the reload, then close
     * empties the children and open adds the placeholder and queues a fresh load.
     */
    private void reload()
    {
        IconOverlayCache cache = IconOverlayCache.getInstance();
        cache.clearOverlays( "MigrationNodeInfoType" );
        cache.fireOverlaysChanged();
        UpdateMessage.fireObjectReloaded(this);
        try
        {
            close();
            open();
        } catch (IOException e2)
        {
            log(e2);
        }
    }

    /**
     * True as soon as the query yields one converted model; a persistence error is logged and
     * gives false, and the iterator is closed in both cases.
     */
    public boolean hasChildren()
    {
        boolean result = false;
        CloseableIterator iterator = null;
        try
        {
            iterator = getMdConnectionsIterator();
            if (iterator.hasNext())
                result = true;
        } catch(PersistenceException e )
        {
            Logger.getLogger( getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
        } finally
        {
            if( iterator != null )
            {
                iterator.close();
            }
        }
        return result;
    }

    /**
     * Fetched on each call for the addin's current persistence manager, so a changed repository is
     * picked up.
     */
    private PersistenceUtility getPersistenceUtility()
    {
        return PersistenceUtility.getInstance( MigrationAddin.getPersistenceManager() );
    }

    private CloseableIterator getMdConnectionsIterator() throws PersistenceException
    {
        return getPersistenceUtility().getConvertedModelsForCapturedModel(_parentId);
    }

    /**
     * Null when the element is not Locatable or has no URL; read treats a null protocol as "build
     * no catalogs".
     */
    static String getURLProtocol(Element element) {
    	URL url = element instanceof Locatable? ((Locatable)element).getURL() : null;
    	return url != null? url.getProtocol() : null;
    }
    
    protected void queueBackgroundLoadChildrenTask() {
        if (_parent != null) {
            final AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(this) {
                @Override
                protected List<Element> doWork() throws TaskException {
                    // The whole read runs while readRepository holds the repository connection's
                    // lock.
                    return readRepository(this::read);
                }

                private List<Element> read() throws TaskException {
                    List<Element> nodes = new ArrayList<Element>();
                    ObjectFactory catalogFactory = null;
                    MigrationConnectionNode parent = _parent;
                    MdConnection mdConnection = parent.getMdConnection();
                    // The converted connection is looked up again here; if it failed to load,
                    // getConvertedConnection returns null and no catalog nodes are built.
                    MdConnection convertedConnection = getConvertedConnection();
                    ConvertedConnectionNode convertedConnectionNode = convertedConnection == null ? null : new ConvertedConnectionNode(MigrationProjectNavigatorArb.get("CONVERTED_DATABASE_OBJECT_FOLDER_LABEL"), getConnectionName(), convertedConnection);
                    if (convertedConnectionNode != null) {
                        try {
                            // The factory is found by the converted connection's name and this
                            // node's connection; no factory gives an empty list.
                            ObjectFactory factory = AbstractMigrationNavigatorManager.getConvertedConnectionRegistry().getFactory(convertedConnection.getName(), convertedConnectionNode.getConn());
                            if( factory != null )
                            {
                                String protocol = getURLProtocol(parent);
                                // Catalog nodes need both a protocol for their URLs and a factory
                                // that supports catalogs; otherwise the list stays empty.
                                if (protocol != null && factory.isSupportsCatalog()) {
                                    DBCatalogsInstance catalogs = factory.getCatalogsInstance();
                                    try
                                    {
                                        // The converted node's dict entries are copied as
                                        // properties onto the catalogs instance before it lists
                                        // its children.
                                        fillInInitialPropertiesConverted(catalogs, convertedConnectionNode);
                                        List<DBChildInstance> catalogList = catalogs.listChildren();
                                        Iterator<DBChildInstance> catalogIterator = catalogList.iterator();
                                        while( catalogIterator.hasNext() ) {
                                            checkStatus("create catalogs");
                                            DBCatalogInstance catalogInstance = (DBCatalogInstance) catalogIterator.next();
                                            // Each catalog carries the captured connection's key,
                                            // the same key getDict stores under this name.
                                            catalogInstance.setProperty( "CAPT_CONNECTION_OBJID", mdConnection.getKey() );
                                            // The catalog URL is built from the parent's protocol,
                                            // the converted node's qualified connection name and
                                            // the catalog's "CATALOG" property.
                                            URL catalogURL = DBURLFormatHelper.getURL(protocol, convertedConnectionNode.getQualifiedConnectionName(), (String)catalogInstance.getProperty( "CATALOG" ),null, null );
                                            nodes.add( new CatalogFolderNode( catalogURL, catalogInstance, convertedConnectionNode.getMdConnection(), convertedConnectionNode.getConnType()) );
                                        }
                                    } catch( SQLException e )
                                    {
                                        // A SQL failure is reported to the user, and the catalog
                                        // nodes built before it are still returned.
                                        ExceptionHandler.handleException( e );
                                    }
                                }
                            }
                        } catch (AbortException e) {
                            // An abort is rethrown as a TaskException so the background task ends
                            // with it.
                            throw new TaskException(e);
                        }
                    }                    
                    return nodes;
                }
            };
        
            RaptorTaskManager.getInstance().addTask( task );
        }
    }
    @Override
    public String getObjectName() {
        return "MD_CONNECTIONS";
    }
    @Override
    public String getObjectType() {
        return "CONVERTED_MODELS_FOLDER";
    }
    @Override
    public HashMap<String, Object> getDict() {
        // Built once. The base default binds come first, then IDCONNECTION and IDCAPCONNECTION get
        // the captured id string, and IDCONCONNECTION gets the converted id string, or null when
        // no derivative exists.
        if (null==_dict){
            super.getDict();
            _dict.put("IDCONNECTION", _parentId.toString());
            _dict.put("CAPT_CONNECTION_OBJID", _parentId);
            _dict.put("IDCAPCONNECTION", _parentId.toString());
            _dict.put("IDCONCONNECTION", getConvertedID(_parentId.toString()));            
        }
        return _dict;
    }

    @Override
    public PersistableObject getPersistableObject() {
        // Null when the converted connection could not be retrieved.
        return getConvertedConnection();
    }
    
    @Override
    public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }
}
