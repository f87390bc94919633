/*
 * Navigator folder that lists the captured catalogs beneath one migration connection node. The
 * constructor gives it a sqldev.migration URL built from the repository connection name, the
 * parent connection id and this class's simple name. Expanding the folder queues a background task
 * that looks up the connection's ObjectFactory. When catalogs are supported and a URL protocol is
 * found, the task creates one CatalogFolderNode for each catalog listed. getDict adds the parent
 * connection's ids to the dictionary that the superclass builds.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.CapturedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.ide.net.URLFactory;

public class CapturedObjectsFolderNode extends DefaultContainerCustomNode
{
	protected static final Logger LOGGER = Logger.getLogger(CapturedObjectsFolderNode.class.getName());

	protected static void log(Throwable e)
	{	// log required fields
		// Joins the exception text with its top stack frame, so the log line shows where the
		// exception was thrown.
		String logMsg = e.getMessage()+" - "+e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, logMsg, e);
	}
		
	private DBObjectId _parentId;
	private MigrationConnectionNode _parent;
	
	public CapturedObjectsFolderNode(DBObjectId id, MigrationConnectionNode parent) 
	{
		_parentId = id;
		_parent = parent;
	    String parentId = _parentId.toString();
		// For example, a repository connection REPO and a parent id that prints as 42 give the
		// path REPO/42/CapturedObjectsFolderNode.
		setURL(URLFactory.newURL("sqldev.migration", MigrationAddin.getRepositoryConnectionName() + "/" + parentId + "/" + CapturedObjectsFolderNode.class.getSimpleName() ));
	}

	public String getShortLabel() 
	{
		return MigrationAddinArb.getString("CAPTURED_OBJECTS_ROOT_LABEL");
	}

	public Icon getIcon() 
	{
		return CapturedConnectionNode.getCaptureIcon();
	}
	
	protected void queueBackgroundLoadChildrenTask() 
	{
		AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(this) 
		{
			protected List<Element> doWork() throws TaskException 
			{
				List<Element> childList=new ArrayList<Element>();
				MigrationConnectionNode mConNode = CapturedObjectsFolderNode.this._parent;
				
				// populate catalogs
				try 
				{
					ObjectFactory objFactory = AbstractMigrationNavigatorManager.getRegistry().getFactory(mConNode.getShortLabel(), mConNode.getConnection());
					// No factory, no protocol or no catalog support each leave the child list
					// empty, so the folder shows no children.
					if(objFactory!=null)
					{
						String urlProtocol = ConvertedModelsFolderNode.getURLProtocol(mConNode);
						if(urlProtocol!=null && objFactory.isSupportsCatalog())
						{
							DBCatalogsInstance dbCatalogsInstance = objFactory.getCatalogsInstance();
							try 
							{
								// Runs before listChildren, so the catalogs instance carries the
								// connection node's properties when it lists.
								MigrationProjectTreeNode.fillInInheritedInitialProperties(dbCatalogsInstance, mConNode);
								Collection<DBChildInstance> dbCatalogInstances = (List<DBChildInstance>)(List)dbCatalogsInstance.listChildren();
																
								// create catalogs instances and catalog folder nodes
								for(DBChildInstance catalogInstance:dbCatalogInstances) 
								{
									// Checked once per catalog, so the task's status can stop the
									// loop between catalog nodes.
									checkStatus("create catalogs");
									DBCatalogInstance dbCatalogInstance = (DBCatalogInstance)catalogInstance;
									String catalog = (String)dbCatalogInstance.getProperty("CATALOG");
									// Each catalog URL names the qualified connection and the
									// catalog, with no schema or object part.
									URL catalogURL = DBURLFormatHelper.getURL(urlProtocol, mConNode.getQualifiedConnectionName(), catalog, null, null);
									CatalogFolderNode catalogFolderNode = new CatalogFolderNode(catalogURL, dbCatalogInstance, mConNode.getMdConnection(), mConNode.getConnType());
									childList.add(catalogFolderNode);
								}
							}
							catch (SQLException e) 
							{
								// A SQL failure is passed to the handler, and the catalogs already
								// added are still returned.
								ExceptionHandler.handleException(e);
							}	
						}
					}			
				}
				catch (IOException e) 
				{
					 Throwable cause = e;
				     // A WrappedException is unwrapped, so the TaskException carries the
				     // underlying cause.
				     if (((Object)e) instanceof WrappedException) 
				    	 cause = e.getCause();
				     throw new TaskException(cause);
				}
				catch (AbortException ae)
				{
					throw new TaskException(ae);
				}
				
				return childList;
			}
		};
		RaptorTaskManager.getInstance().addTask(task);
	}
	
	@Override
	public String getObjectName() 
	{
		return "MD_CATALOGS";
	}

	@Override
	public String getObjectType() 
	{
		return "CAPTURED_OBJECTS_FOLDER";
	}

	@Override
	public HashMap<String, Object> getDict() 
	{
		// Built once and then reused. The superclass call runs first so that _dict exists before
		// the puts. IDCONNECTION and IDCAPCONNECTION both hold the parent id string, and
		// IDCONCONNECTION holds the id that getConvertedID gives for it.
		if(null==_dict)
		{
			super.getDict();
			_dict.put("IDCONNECTION", _parentId.toString());
			_dict.put("CONNECTION_OBJID", _parentId);
			_dict.put("IDCAPCONNECTION", _parentId.toString());
			_dict.put("IDCONCONNECTION", getConvertedID(_parentId.toString()));
		}
		return _dict;
	}

}
