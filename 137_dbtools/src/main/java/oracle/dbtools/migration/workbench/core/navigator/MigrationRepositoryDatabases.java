/*
 * Abstract container that lists the connections held in the open migration repository, one child
 * node per connection, and follows repository open and close events. Subclasses decide which
 * connections appear through the iterator, build each child node and supply the persistence
 * manager. Opening walks the iterator and adds a child for each connection not already present,
 * giving each a short label unique within the container. Closing clears the children, the labels
 * and the cached persistence handles. Deleting and renaming write through the persistence manager,
 * commit, and then update labels and children. Delete also closes and reopens the container to
 * rebuild the list.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationRepositoryStateListener;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.UpdateMessage;

public abstract class MigrationRepositoryDatabases extends DefaultContainer implements MigrationRepositoryStateListener {
	protected static final Logger LOGGER = Logger.getLogger(MigrationRepositoryDatabases.class.getName());
	  
	/**
	 * Logs at WARNING with the message and the first stack frame, so it expects at least one
	 * frame.
	 */
	protected static void log(Throwable t) {
		String u = t.getMessage() + " - " + t.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, u, t);
	}
	
	public abstract String getShortLabel();
	
    protected abstract MigrationConnectionNode createMdConnectionNode(final String shortLabel, final String repositoryName, final MdConnection mdConnection);

    public abstract CloseableIterator getMdConnectionsIterator() throws PersistenceException;

    // Set of the short labels of all MigrationConnectionNode children
    protected HashSet<String> m_names = new HashSet<String>();

    /**
     * Both start null and are cleared by closeImpl. isConnected reads the manager field directly,
     * while getUtility caches a utility built from getPersistenceManager().
     */
    protected PersistenceUtility m_utility = null;
    protected PersistenceManager m_persistenceManager = null;
	protected Connection m_connection;

    
    /**
     * Returns name unchanged when it is free; otherwise it appends the first free suffix starting
     * at 2. The result is recorded in m_names. Example: with Sales and Sales(2) taken, Sales
     * yields Sales(3). The returned label stays reserved until a caller removes it from m_names.
     */
    protected String findUniqueName(String name)
    {
        String result = name;
        int i = 2;
        while ((m_names.contains(result)))
        {
            result = name + "(" + i++ + ")";
        }

        m_names.add(result);

        return result;
    }

    /**
     * Creates a MigrationConnectionNode child for the mdConnection
     * if it does not already have one.
     * 
     * @param mdConnection   The MdConnection
     */
    protected void addChild(final MdConnection mdConnection, final String repositoryName, boolean reloadIfAdded)
    {
        // Connections match by key id, not by name. A match leaves the children unchanged and,
        // when reloadIfAdded is set, clears overlays and rebuilds the whole container. _children
        // is cast as holding only MigrationConnectionNode.
        for (final MigrationConnectionNode node : (ArrayList<MigrationConnectionNode>) (ArrayList) _children)
        {
            if (node.getMdConnection().getKey().getId() == mdConnection.getKey().getId())
            {
                if(reloadIfAdded)
                	reload();
                return;
            }
        }

    // A new node gets a unique label derived from the connection name and is appended. The
    // child-added update then tells listeners about it.
    final MigrationConnectionNode node =
    		createMdConnectionNode(findUniqueName(mdConnection.getName()), repositoryName, mdConnection);
        _children.add(node);

        UpdateMessage.fireChildAdded(this, node);
    }

 	/**
 	 * Clears the migration node overlays and announces the reload, then closes and reopens the
 	 * container so its children are rebuilt from the repository. An IOException from open is only
 	 * logged.
 	 */
 	private void reload() {
		IconOverlayCache cache = IconOverlayCache.getInstance();
		cache.clearOverlays("MigrationNodeInfoType");
		cache.fireOverlaysChanged();
        
        UpdateMessage.fireObjectReloaded(this);
        try {
        	repositoryClosed();
        	open();
        } catch (IOException e) {
	        log(e);
        }
	}

    /** 
     * Adds a child node for each connection of the open repository;
     * does nothing if no repository is open.
     */
    
    protected void openImpl() throws IOException {
    	if( ! MigrationAddin.isRepositoryOpen()) return;

    	// Every child added during this open records the same current repository connection name.
    	final String repositoryName = MigrationAddin.getRepositoryConnectionName();

        MdConnection mdConnection;
        CloseableIterator iter = null;
        
        
        try {
            iter = getMdConnectionsIterator();

            while (iter.hasNext())
            {
                mdConnection = (MdConnection) iter.next();
                // Duplicates found by key id are skipped without a reload, because a reload would
                // itself close and reopen the container mid-open.
                addChild(mdConnection, repositoryName, false);
            }
		} catch (PersistenceException exception) {
			// A persistence failure is logged and opening stops with the children added so far.
			// The iterator is still closed in finally.
			log(exception);
			return;
		} finally {
            if (iter != null)
            	iter.close();
        }
   }
    
    /**
     * Set while closeImpl clears state, so a re-entrant close does nothing.
     */
    private boolean _closing;
    protected void closeImpl() throws IOException {
        try {
	        if(!_closing) {
	        	_closing = true;
		        // Children are cleared under their own lock. Labels and persistence handles are
		        // reset so the next open starts with fresh unique names and a new utility.
		        synchronized(_children) {
		    		_children.clear();
		        }
		        m_persistenceManager = null;
		        m_utility = null;
		        m_names.clear();
	        }
        } finally {
        	_closing = false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------------------------

    public void addMdConnection(final MdConnection mdConnection)
    {
    	// Uses the default migration repository name, and reloads the container if the connection
    	// is already listed.
    	addChild(mdConnection, MigrationAddin.getDefaultMigrationRepository(), true);
    }

    protected abstract PersistenceManager getPersistenceManager();
    
    // Lazy
    public PersistenceUtility getUtility()
    {
        // Built on the first call once a persistence manager is available. While
        // getPersistenceManager() returns null it stays null and is tried again on later calls.
        if (null == m_utility && getPersistenceManager() != null) 
            m_utility = PersistenceUtility.getInstance( getPersistenceManager() );

        return m_utility;
    }

    /**
     * Returns false without touching the repository when no child has connectionNode's short
     * label. Otherwise the connection is deleted and committed, its label freed, and the node
     * removed. A structure change is then fired, the container marked clean, closed and reopened.
     * Persistence or SQL failures return false. A failed reopen is only logged, and the method
     * still returns true.
     */
    public boolean deleteConnection(MigrationConnectionNode connectionNode)
    {
        final MdConnection mdConnection = connectionNode.getMdConnection();
        boolean nameIsUnique = false;
        for (MigrationConnectionNode mcn : (ArrayList<MigrationConnectionNode>) (ArrayList) _children)
        {
            if ((connectionNode.getShortLabel().equals(mcn.getShortLabel())))
            {
                nameIsUnique = true;
                break;
            }
        }

        if (!nameIsUnique)
            return false;

        try {        	
			mdConnection.delete(getPersistenceManager());
	        getPersistenceManager().commit();            
	        
	        m_names.remove(connectionNode.getShortLabel());
	        remove(connectionNode);

	        UpdateMessage.fireStructureChanged(this);
	        markDirty(false);
	        repositoryClosed();
	        try {
		        open();
	        } catch (IOException e) {
	        	Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(e.getLocalizedMessage());
	        }
		} 
        
        catch (PersistenceException e) {
	        return false;			
		} catch (SQLException e) {
			return false;
		}
        

        return true;
    }
    /**
     * The name is changed in memory first so that save writes it. On a save or commit failure the
     * old name is restored and false is returned. On success the old label is freed before a
     * unique one is reserved, so renaming to the current label keeps it without a suffix.
     */
    public boolean renameConnection(MigrationConnectionNode connectionNode, String newLabel) {
        final MdConnection mdConnection = connectionNode.getMdConnection();
        final String oldName = mdConnection.getName();
        mdConnection.setName(newLabel);
        try {
	        mdConnection.save(getPersistenceManager());
	        getPersistenceManager().commit();
	        
        } catch (PersistenceException p) {
        	mdConnection.setName(oldName);
        	MigrationLogUtil.logThrowable(p.getMessage(), "", p);
	        return false;
        } catch (SQLException s) {
        	mdConnection.setName(oldName);
        	MigrationLogUtil.logThrowable(s.getMessage(), "", s);
        	return false;
		}
        m_names.remove(connectionNode.getShortLabel());
        connectionNode.setShortLabel(findUniqueName(newLabel));
        UpdateMessage.fireObjectRenamed(this);
        return true;
    }

    
    public MigrationConnectionNode[] getMigrationConnectionNodes()
    {
        // A snapshot of the current children. The typed array requires every child to be a
        // MigrationConnectionNode.
        return _children.toArray(new MigrationConnectionNode[_children.size()]);
    }
    
	public boolean isConnected() {
		return m_persistenceManager!=null;
	}

	 public void nullConnection() {
	        m_connection = null;
	    }
	 
	@Override
	public void repositoryClosed() {
		try {
			close();
		} catch (IOException e) {
        	Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(e.getLocalizedMessage());
		}
	}

	@Override
	public void repositoryOpened(String connectionName) {
		try {
			if(isOpen())
			{
				revert();
			}
			else {
				MigrationProjectNavigatorManager.getInstance().refreshElement(this);
			}
		} catch (IOException e) {
        	Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").severe(e.getLocalizedMessage());
		}
	}

	
	
	@Override
	public String getLongLabel() {
		return getShortLabel();
	}

	public String getToolTipText() {
		return getShortLabel();
	}

	/**
	 * Compares each child's connection database URL to url as exact strings. Returns an empty
	 * array when none match.
	 */
	public MigrationConnectionNode[] findMatchingConnections(String url) {
		ArrayList<MigrationConnectionNode> nodes = new ArrayList<MigrationConnectionNode>();			
		for (final MigrationConnectionNode node : (ArrayList<MigrationConnectionNode>) (ArrayList) _children)
				if(node.getMdConnection().getDburl().equals(url)) 
					nodes.add(node);			
		return nodes.toArray(new MigrationConnectionNode[nodes.size()]);			 		
	}

	@Override
	public Iterator getChildren() {
		if (isLoaded())
			return super.getChildren();
		return null;
	}
}
