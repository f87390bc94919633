/*
 * Represents one migration project in the navigator. Opening it queues a background load that,
 * under the repository lock, lists the project's captured connections and wraps each in a captured
 * or converted connection node with a label unique within the project. It also adds an
 * applications folder when that folder has children. The label lives only in this node; rename
 * changes it and fires a rename event. m_utility is set when a load is queued, and
 * getMdConnectionsIterator depends on it, so that iterator works only after a load has been
 * queued.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

public class MigrationProjectNode extends DefaultContainerCustomNode implements IPersistableObjectNode
{
    protected static final Logger LOGGER = Logger.getLogger(MigrationProjectNode.class.getName());
    /**
     * Null until queueBackgroundLoadChildrenTask runs, so getUtility and getMdConnectionsIterator
     * need a load queued first.
     */
    protected PersistenceUtility m_utility;
    private String m_label;
    /**
     * Labels handed out during the current load, cleared at the start of each load so numbering
     * begins again.
     */
    protected HashSet<String> m_names;
    private MdProject m_project;

    protected static void log(Throwable e) {
        String message = e.getMessage()+ " - "+ e.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, message, e);
    }
    public MigrationProjectNode( String label, MdProject project )
    {
        super();
        m_project = project;
        m_names = new HashSet<String>();
        setShortLabel( label );
        String id = m_project.getKey().toString();
        // Path is the repository name and the project key, for example "repo/7" under the
        // "sqldev.migration" protocol.
        setURL( URLFactory.newURL( "sqldev.migration", MigrationAddin.getRepositoryConnectionName()+"/"+id));
        // Marks the node so the navigator offers delete and rename on it.
        getAttributes().set( ElementAttributes.DELETEABLE | ElementAttributes.RENAMEABLE );
    }

    @Override
    public String getShortLabel()
    {
        return m_label;
    }   
    
    public void setShortLabel(String label) {        
        m_label = label;
    }

    /**
     * Changes only the in-memory label and tells listeners; nothing is written to the repository
     * here.
     */
    public void rename( String label )
    {
        setShortLabel( label );
        UpdateMessage.fireObjectRenamed( this );
    }

    public MdProject getMdProject()
    {
        return m_project;
    }

    public PersistenceUtility getUtility()
    {
        return m_utility;
    }

    public CloseableIterator getMdConnectionsIterator() throws PersistenceException
    {
        return getUtility().getCapturedConnectionsForProjectId(getMdProject().getKey());
    }

    protected MigrationConnectionNode createMdConnectionNode( String shortName, String connectionName, MdConnection mdConnection )
    {
    	// a connection without a type is a captured model
        if (null == mdConnection.getType()) {
            return new CapturedConnectionNode( shortName, connectionName, mdConnection );
        } else {
            return new ConvertedConnectionNode( shortName, connectionName, mdConnection );  
        }
    }

    @Override
    public PersistenceManager getPersistenceManager() {
        return MigrationAddin.getPersistenceManager();
    }
    protected MigrationConnectionNode addChild( MdConnection mdConnection, String connectionName )
    {
      // Called from the background load task: the children are read and changed under the lock
      // closeImpl clears them with.
      synchronized (_children) {
        for (Object child : _children)
        {
            // A connection already shown makes the whole project reload, and null tells the load
            // loop to skip it.
            if ((child instanceof MigrationConnectionNode) && 
                ((MigrationConnectionNode)child).getMdConnection().getKey().getId() == mdConnection.getKey().getId())
            {
                reload();
                return null;
            }
        }
        
        // The label is made unique and recorded in m_names before the node is built.
        MigrationConnectionNode node = createMdConnectionNode( findUniqueName( mdConnection.getName()), connectionName, mdConnection );
        // The child's dict gains the project object, and the child points back to this node as its
        // parent element.
        node.getDict().put("MDPROJECT", getMdProject());
        node.setParentElement(this);
        _children.add(node);
        return node;
      }
    }
    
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
     * Appends a counter to repeated names: a second "db" becomes "db(2)" and a third "db(3)". The
     * counter always builds on the original name, and the chosen label is recorded.
     */
    protected String findUniqueName( String name )
    {
        int counter = 2;
        String prefix = name;
        while (m_names.contains(name))
            name = prefix + "(" + counter++ + ")";
        
        m_names.add(name);
        
        return name;
    }

    public Icon getIcon()
    {
        return MigrationProjectsFolderNode.getProjectIcon();
    }

    @Override
    protected void queueBackgroundLoadChildrenTask()
    {
        // Refreshed on every load for the addin's current persistence manager.
        m_utility = PersistenceUtility.getInstance( getPersistenceManager());
        
        final String connectionName = MigrationAddin.getRepositoryConnectionName();
        final AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(this) {
            @Override
            protected List<Element> doWork() throws TaskException
            {
                return readRepository(this::read);
            }

            private List<Element> read()
            {
                List<Element> nodes = new ArrayList<Element>();
                CloseableIterator iterator = null;
                try
                {
                    // Cleared before listing, so labels from an earlier load do not push new ones
                    // to higher numbers.
                    m_names.clear();
                    iterator = getMdConnectionsIterator();
                    while( iterator.hasNext()) {
                        MdConnection mdConnection = (MdConnection) iterator.next();
                        MigrationConnectionNode newNode = addChild( mdConnection, connectionName );
                        if( newNode != null ) {
                            nodes.add( newNode );
                        }
                    }
                    // A fresh applications folder is built for each load and kept only when it
                    // reports children.
                    ApplicationsFolderNode apps = getApplicationsFolderNode(getMdProject().getKey());
                    apps.setParentElement(MigrationProjectNode.this);
                    if (apps.hasChildren()) {
                        nodes.add(apps);
                    }
                } catch( PersistenceException e )
                {
                    // A persistence failure is logged, and the nodes gathered so far are still
                    // returned.
                    log(e);
                } finally
                {
                    if( iterator != null )
                    {
                        iterator.close();
                    }
                }
                return nodes;
            }};       
        
        RaptorTaskManager.getInstance().addTask( task );
        
    }
    @Override
    public String getObjectName() {
        return "MD_PROJECTS";
    }
    @Override
    public String getObjectType() {
        return "MIGRATION_PROJECT";
    }
    @Override
    public HashMap<String, Object> getDict() {
        // Built once from the base defaults, with IDPROJECT set to the project key's string form.
        if (null==_dict){
            super.getDict();
            _dict.put("IDPROJECT", getMdProject().getKey().toString());
        }
        return _dict;
    }
    
    @Override
    public PersistableObject getPersistableObject() {
        return getMdProject();
    }
    private ApplicationsFolderNode getApplicationsFolderNode(DBObjectId projectId) {
        return new ApplicationsFolderNode(projectId);
    }
}
