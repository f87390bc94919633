/*
 * Acts as the single root node of the migration projects navigator, listing one child per project
 * in the open repository. getInstance creates the node lazily. Its constructor registers it as a
 * repository state listener and attaches an observer that drops removed children from the cached
 * list. loadChildren clears the caches and, only while a repository is open, walks the project
 * iterator and wraps each project in a node. The label, tooltip and connection details follow the
 * repository state: repositoryOpened records the display name and repositoryClosed clears it.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationRepositoryDatabases;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;

/**
 * 
 * This class appears as an expanded node called Migration Projects for the open migration repository.
 * Its children are the Md_Projects of the repository.
 * 
 * 
 */
public class MigrationProjectsFolderNode extends MigrationRepositoryDatabases 
    implements CustomNode, ViewableElement, AsynchronousMigrationNavigatorTreeNodeChildLoader {
	
	protected final static Logger LOGGER = Logger.getLogger(MigrationProjectsFolderNode.class.getName());
	
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static MigrationProjectsFolderNode s_instance;
	/**
	 * Display name of the open repository, or null when none is open; the label and tooltip switch
	 * on it.
	 */
	private String _reposName; 
	
	/**
	 * Binds built on the first getDict call and reused afterwards.
	 */
	private HashMap<String, Object> _dict = null;

	/**
	 * Logs at WARNING with the message and the first stack frame, passing the full throwable as
	 * well.
	 */
	protected static void log(Throwable e) {
		String s = e.getMessage() + " - " + e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, s, e);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized MigrationProjectsFolderNode getInstance()
	{
		if (s_instance == null) {
			s_instance = new MigrationProjectsFolderNode();		
		}
	
		return s_instance;
	}


    @Override
    protected void openImpl() throws IOException {
        // Do nothing here.
    }
	
	/**
	 * Private, so instances come only from getInstance and the observer and listener are
	 * registered once.
	 */
	private MigrationProjectsFolderNode() {			

		
		// drop removed project nodes from the cached children
		this.attach(new Observer() {

			@Override
			public void update(Object o, UpdateMessage message) {
				// Without this, a removed project node would stay in _children until the next
				// load.
				if (UpdateMessage.CHILD_REMOVED == message.getMessageID()) {
					for (Object child : message.getRemoveObjects())
						_children.remove(child);
				}
			}
		});

		MigrationAddin.addMigrationRepositoryStateListener(this);
		
	}
	

    @Override
	public List<Element> loadChildren(){

		// Both caches are cleared even when no repository is open, so a reload after closing
		// leaves no stale children.
		_children.clear();
		m_names.clear();
		List<Element> elements = new ArrayList<Element>();
		

        if(!MigrationAddin.isRepositoryOpen()) {
            return elements;
        }

		CloseableIterator<MdProject> iter = null;
		try {
			
			iter = getMdProjectsIterator();
			MdProject prj = null; 
			while(iter.hasNext()) {
				prj = iter.next();
				Element element = addChild(prj);
				if (element != null) {
					elements.add(element);				
				}				
			}
		} catch (PersistenceException e) {            
            // A persistence failure is logged, and the projects read before it are still returned.
            log(e);
		} finally {
		    // The iterator is closed on success or failure; it stays null if getMdProjectsIterator
		    // itself threw.
		    if(iter != null) {
                iter.close();
            }
        }
		

		return elements;
	}

	/**
	 * Adds a MigrationProject as a child of this node.
	 * @param prj the MigrationProject instance that is wrapped in a MigrationProjectNode
	 * @return the new node
	 */
	private MigrationProjectNode addChild(MdProject prj)  {
	
		// "Migration Projects" node in Mig Nav tree.
		final String uniqueName = findUniqueName(prj.getProjectName());
		MigrationProjectNode mdPrjNode = createMdProjectNode(uniqueName, prj);
		mdPrjNode.setParentElement(this);
		// The node goes into _children as well as into the returned list, so both hold the same
		// nodes.
		_children.add(mdPrjNode);

		return mdPrjNode;
	}

	 
    
    private MigrationProjectNode createMdProjectNode( String name, MdProject md) {
    	return new MigrationProjectNode(name, md);
    }

	private CloseableIterator<MdProject> getMdProjectsIterator() throws PersistenceException {
		// The cast relies on getAllProjects yielding MdProject items.
		return (CloseableIterator<MdProject>) getUtility().getAllProjects();
	}
		
	 @Override
	 public PersistenceManager getPersistenceManager() {
	     return MigrationAddin.getPersistenceManager();
	 }

	 @Override
	 public void repositoryOpened(String conn) {	 
		 // The display name is stored before the inherited handling runs, while repositoryClosed
		 // clears it only after its inherited handling.
		 _reposName = Connections.getDisplayName(conn);
		 super.repositoryOpened(conn);
	 }
	@Override
	public void repositoryClosed() {
		super.repositoryClosed();
		_reposName = null;
	}	
    /**
     * With no repository, the select-repository message takes the place of the name in the same
     * label format.
     */
    public String getShortLabel() {
		String repositoryName = _reposName;
		if( null==repositoryName) {
			repositoryName = MigrationProjectNavigatorArb.get("MIG_PRJ_SELECT_REPO_MSG");
		}
		return MigrationProjectNavigatorArb.format("MIG_PRJ_NAV_ROOT_LABEL",repositoryName);
	   
	}
	@Override
	public String getToolTipText() {
		if( null==_reposName) {
			return  MigrationProjectNavigatorArb.get("MIG_PRJ_SELECT_REPO_TIP");
		}
		return super.getToolTipText();	
	}

	/**
	 * Connections are not listed under this node, so both inherited connection hooks throw
	 * UnsupportedOperationException.
	 */
	@Override
	protected MigrationConnectionNode createMdConnectionNode(final String name, String folderInd,
			MdConnection conn) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CloseableIterator<MdConnection> getMdConnectionsIterator()
		throws PersistenceException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Icon getIcon() {
		return getProjectIcon();
	}
	public static Icon getProjectIcon()
	{
       return MigrationAddinArb.getIcon("MIGRATION_PROJECTS_ICON");
	}
	
	@Override
	public String getObjectName() {
		return "MD_PROJECTS";
	}
	
	
	@Override
	public String getObjectId() {
		return null;
	}	
	
    public String getObjectType() {
        return "MIGRATION_PROJECTS_FOLDER";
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
		PersistenceManager pm = MigrationAddin.getPersistenceManager();
		// Returns null when there is no persistence manager.
		return pm != null? pm.getConn(): null;
	}

	@Override
	public String getConnectionName() {
		return MigrationAddin.getRepositoryConnectionName();
	}

	@Override
	public HashMap<String, Object> getDict() {
		if (null==_dict) {		
		    // Built once from the default binds for a null argument, then cached.
		    _dict = (HashMap<String, Object>)DefaultContainerCustomNode.getBinds(null);		    
		}
		return _dict;
	}

	@Override
	public String getConnType() {
	    		
		return "MIGPROJ";
	}

	@Override
	public String getCatalog() {
		
		return null;
	}

	/**
	 * Returns an empty string, not null, when there is no connection, no database for it, or a
	 * DBException; the last case is also logged.
	 */
	@Override
	public String getSchemaName() {
		String schemaName = "";

		try {
			Connection conn = getConn();
			if(conn != null){
				Database db = Connections.getInstance().getDatabase(conn);			
				schemaName = db != null ? db.getUserName() : "";
			}
		} catch (DBException e) {
			log(e);
		}
		return schemaName;
	}
}
