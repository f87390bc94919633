/*
 * Navigator folder for one catalog of a migration connection, holding its DBCatalogInstance, the
 * MdConnection it belongs to and the connection type. Expanding it runs a background read that
 * lists the catalog's schemas and stamps each DBSchemaInstance with the capture and repository
 * connection ids. The read links captured and converted schema ids through derivative records and
 * wraps each schema in a SchemaFolderNode. getDict exposes the connection ids and every catalog
 * instance property. The label is the catalog parsed in setURL.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.javatools.icons.OracleIcons;

public class CatalogFolderNode extends DefaultContainerCustomNode 
{
	protected static final Logger LOGGER = Logger.getLogger(CatalogFolderNode.class.getName());

	protected static void log(Throwable e)
	{	// log required fields
		String logMsg = e.getMessage()+" - "+e.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING, logMsg, e);
	}
	
	private MdConnection _mdConnection;
	private DBObjectId _parentId;
	private String _connType;
	private DBCatalogInstance _dbCatalogInstance;

	public CatalogFolderNode(URL url, DBCatalogInstance dbCatalogInstance, MdConnection mdConn, String connType)
	{
		super(url);
		// These checks run only with assertions enabled; connType must be non-null because getDict
		// calls equals on it.
		assert dbCatalogInstance != null;
		assert mdConn != null;
		assert connType != null && !connType.isEmpty();
		_dbCatalogInstance = dbCatalogInstance;
		_mdConnection = mdConn;
		// The connection key becomes the CONNECTION_OBJID given to each schema and to the
		// dictionary.
		_parentId = _mdConnection.getKey();
		_connType = connType;
	}
	
	/**
	 * Set only by setURL from the URL's catalog part; getShortLabel returns it as it is.
	 */
	private String m_catalog;
	
	public String getShortLabel() 
	{
		return m_catalog;
	}

	public Icon getIcon() 
	{
		Icon defaultIcon = OracleIcons.getIcon("database.png");
		
		if(_mdConnection!=null)
	    {
			// A plugin icon replaces the database icon only when the connection has no type and
			// its PLUGIN_ID names a plugin that has an icon.
			if(_mdConnection.getType()==null)
			{
				String pluginId=_mdConnection.getProperty("PLUGIN_ID");
				if(pluginId!=null)
				{
					MigrationPlugin p=MigrationAddin.findPlugin(pluginId);
					if(p!=null && p.getIcon()!=null)
						defaultIcon=p.getIcon();
				}
			}
	    }
	    
		return defaultIcon;
	}

	public MdConnection getMdConnection()
	{
		return _mdConnection;
	}
	
	public void setURL(URL url) 
	{
		super.setURL(url);
		m_catalog = DBURLFormatHelper.getCatalog(url);
	}
	
	public DBCatalogInstance getCatalogInstance()
	{
		return _dbCatalogInstance;
	}

	protected void queueBackgroundLoadChildrenTask() 
	{
		AbstractLoadChildrenTask task = new AbstractLoadChildrenTask(this) 
		{
			
			private void setCaptureId(DBSchemaInstance dbSchemaInstance)
			{
				// Finds the captured schema this converted schema came from: a derivative row with
				// no reason, source type MD_SCHEMAS and derived_id equal to this schema's
				// IDSCHEMA, searched within the capture connection. For example, if converted
				// schema 7 was derived from captured schema 3, IDCAPSCHEMA becomes 3.
				String whereClause = " Derivative_Reason Is Null"
								   +" AND SRC_TYPE='MD_SCHEMAS'"
				 				   +" AND derived_id = "+ dbSchemaInstance.getProperty("IDSCHEMA");
		
				DBObjectId captureConnectionId = (DBObjectId)dbSchemaInstance.getProperty("CONNECTION_OBJID");
				DerivativesIterator objects = new DerivativesIterator(MigrationAddin.getPersistenceManager(), captureConnectionId, whereClause);
				
				// Only the first match is used; with no match IDCAPSCHEMA stays unset.
				if(objects.hasNext())
				{
					MdDerivative c=objects.next();
					dbSchemaInstance.setProperty("IDCAPSCHEMA", c.getSrcId().getId());
				}
			}
			
			private void setConvertId(DBSchemaInstance dbSchemaInstance)
			{
				// The reverse lookup: a row whose src_id is this schema's IDSCHEMA, not limited to
				// one connection, gives the converted schema id for IDCONSCHEMA.
				String whereClause = " Derivative_Reason Is Null"
								   + " AND SRC_TYPE='MD_SCHEMAS'"
								   + " AND src_id = "+ dbSchemaInstance.getProperty("IDSCHEMA");
			
				DerivativesIterator objects = new DerivativesIterator(MigrationAddin.getPersistenceManager(), null, whereClause);
				if(objects.hasNext())
				{
					MdDerivative c=objects.next();
					dbSchemaInstance.setProperty("IDCONSCHEMA", c.getDerivedId().getId());
				}
			}
			
			
			protected List<Element> doWork() throws TaskException
			{
				return readRepository(this::read);
			}

			private List<Element> read()
			{
				List<Element> childList=new ArrayList<Element>();
				
				DBCatalogInstance dbCatalogInstance = CatalogFolderNode.this.getCatalogInstance();
				
				// A capture connection id on the catalog marks its schemas as converted ones whose
				// captured ids are looked up. Without that id the schemas are captured ones, and
				// their converted ids are looked up instead.
				DBObjectId capConnectionId =  (DBObjectId)dbCatalogInstance.getProperty("CAPT_CONNECTION_OBJID");
				String connectionName = DBURLFormatHelper.getConnectionName(CatalogFolderNode.this.getURL());
				String catalog = DBURLFormatHelper.getCatalog(CatalogFolderNode.this.getURL());

				DBSchemasInstance dbSchemasInstance = dbCatalogInstance.getSchemasInstance();
								
				try 
				{
					// Checked before any listing, so an abort here returns an empty list.
					checkCanProceed();
					
					String urlProtocol = "sqldev.migration";
					// Read once from the schemas instance and passed to every SchemaFolderNode.
					String connType=(String)dbSchemasInstance.getProperty("ConnectionType");
					// populate schema folder nodes
					for(DBChildInstance schemaInstance:(List<DBChildInstance>)(List)dbSchemasInstance.listChildren()) 
					{
						DBSchemaInstance dbSchemaInstance = (DBSchemaInstance)schemaInstance;
						dbSchemaInstance.setProperty("CAPT_CONNECTION_OBJID", capConnectionId);
						dbSchemaInstance.setProperty("CONNECTION_OBJID", CatalogFolderNode.this._parentId);
						
						if ( capConnectionId != null )
						{
							setCaptureId(dbSchemaInstance);
							// On the converted side a schema's own id is its converted id; the
							// else branch mirrors this with the captured id.
							dbSchemaInstance.setProperty("IDCONSCHEMA", dbSchemaInstance.getProperty("IDSCHEMA"));
						}
						else
						{	// set captured id if convert
							dbSchemaInstance.setProperty("IDCAPSCHEMA", dbSchemaInstance.getProperty("IDSCHEMA"));
							setConvertId(dbSchemaInstance);
						}
						
						// Schema URLs use the fixed sqldev.migration protocol, with the connection
						// and catalog parsed from this folder's URL.
						URL schemaURL = DBURLFormatHelper.getURL(urlProtocol, connectionName, catalog, (String)dbSchemaInstance.getProperty("SCHEMA"), null);
						SchemaFolderNode schemaFolderNode = new SchemaFolderNode(schemaURL, dbSchemaInstance, connType);
						childList.add(schemaFolderNode);
					}
				}
				catch (SQLException e)
				{
					// A SQL failure is reported and the schemas built so far are still returned,
					// whereas an abort or an execution failure discards them.
					ExceptionHandler.handleException(e);
				}
				catch(AbortException ae)
				{
					childList.clear();
				}
				catch(ExecutionException ee)
				{
					log(ee);
					childList.clear();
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
		return "CATALOG";
	}
	@Override
	public HashMap<String, Object> getDict() 
	{
		if(null==_dict)
		{
			super.getDict();
			_dict.put("IDCONNECTION", _parentId.toString());
			_dict.put("CONNECTION_OBJID", _parentId);
			// Set before the copy loop, so any catalog property with the same key overwrites these
			// values.
			if(this._connType.equals("MIGREPO")) 
				_dict.put("IDCAPCONNECTION", _parentId.toString());
			
			Set<String> keys = (Set<String>)(Set)getCatalogInstance().getPropertyKeys();
			for(String key :keys)
			{
				_dict.put(key, getCatalogInstance().getProperty(key));
				// A capture connection id stored as a DBObjectId is also exposed as
				// IDCAPCONNECTION, its numeric id as a string, replacing the MIGREPO default.
				if(key.equals("CAPT_CONNECTION_OBJID"))
				{
					Object o = getCatalogInstance().getProperty(key);
					if( o instanceof DBObjectId )
					{
						String s = new Long(((DBObjectId) o).getId()).toString();
						_dict.put("IDCAPCONNECTION", s);	// set by capture
					}
				}
			}
		}
		return _dict;
	}
	
	public String getConnType()
	{
		return _connType;
	}
}
