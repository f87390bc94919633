/*
 * Editor text node for a stored program's source, located by URL and by properties of an attached
 * node instance. setURL splits the URL into name, connection, base type and schema, and
 * getProperty answers those four keys before asking the node instance. createReader chooses the
 * source. With an IDSP property it reads the program's native SQL from the migration repository;
 * otherwise it tries syscomments on the named connection through MSIDSP and falls back to the
 * default reader. getNavigationPoint turns a child's code offset and length into an editor
 * position.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.ceditor.OffsetNavigationPoint;
import oracle.ide.model.TextNode;
import oracle.ide.navigation.NavigationPoint;
import oracle.ide.util.Assert;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;

/**
 * Text node that loads the source of a stored program from the migration
 * repository or from the source database.
 */

public class TSQLNode extends TextNode implements DatabaseNode {

	public static final String RUNNABLE_KEY = "RUNNABLE";
	private String m_name;
	private String m_cName;
	private String m_type;
	private String m_schema;
	/**
	 * Holds every property not derived from the URL; setProperty writes to it directly, so it must
	 * be set before setProperty is called.
	 */
	private DBObjectInstance m_node;
	
	@Override
	public void setURL(URL url) {
		super.setURL(url);
		// A null URL leaves the previously parsed values in place.
		if(url != null){
			m_name = DBURLFormatHelper.getName(url);
			m_cName = DBURLFormatHelper.getConnectionName(url);
			m_type = DBURLFormatHelper.getBaseType(url);
			m_schema = DBURLFormatHelper.getSchema(url);
		}
	}

	public TSQLNode getRunTarget() {
	  return null; 
	}  

	public final String getSource() {
		return "hello World";
	}

	public void setNodeInstance(DBObjectInstance node) {
		m_node = node;
	}
	public DBObjectInstance getNodeInstance(){
		return m_node;
	}

	public void setProperty(String key, Object value) {
		m_node.setProperty(key, value);
	}

	/**
	 * The four URL-derived keys take precedence over the node instance; any other key gives null
	 * when no instance is set.
	 */
	public Object getProperty(String key) {
		Object val = null;
		if ("NAME".equals(key)) {
			val = m_name;
		}else if("SCHEMA".equals(key)){
			val = m_schema;
		}else if("TYPE".equals(key)){
			val = m_type;
		}else if("ConnectionName".equals(key)){
			val = m_cName;
		}else if (m_node != null) {
			val = m_node.getProperty(key);
		}
		return val;
	}
	

	 public String getConnectionName()
	    {
	        return m_cName;       
	    }
	    
	 /**
	  * Returns null without CODE_OFFSET, and a missing CODE_LENGTH counts as 0. Example: offset
	  * 120 with no length gives a point at offset 120 with length 0.
	  */
	 public NavigationPoint getNavigationPoint(ChildObjectElement o) 
	 {
		 OffsetNavigationPoint point = null;
		 Integer offset = (Integer)o.getProperty("CODE_OFFSET");
		 if(offset != null){
			 Integer length = (Integer)o.getProperty("CODE_LENGTH");
			 point = new OffsetNavigationPoint(Context.newIdeContext(this), offset, length != null ? length.intValue() : 0);
			 point.setPreferredEditorType(null);
		 }
		 return point; 
	 }

	 /**
	  * Valid only once a URL carrying a base type has been set.
	  */
	 public final boolean isValid() {
		 if(m_type == null){
			 return false;
		 }
		 return true;
	 }

	 
	 /**
	  * Returns null when MSIDSP is absent, when the query throws SQLException or when no rows come
	  * back, which sends createReader to the default reader.
	  */
	 private Reader tryMSLoad(){
		 Object idValue = getProperty("MSIDSP");
		 if(idValue == null){
			 return null;
		 }
		 // MSIDSP must hold an Integer, or the cast fails.
		 Integer idsp = (Integer)idValue;
		 Reader reader = null;
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 try {
			// All syscomments rows are read in COLID order and joined, each cast to VARCHAR(4000).
			ps = Connections.getInstance().getConnection((String)getProperty("ConnectionName")).prepareStatement("SELECT CAST(TEXT AS VARCHAR(4000)) from syscomments WHERE ID=? ORDER BY COLID");
			ps.setInt(1, idsp);
			rs = ps.executeQuery();
			// If no row is found, the result is a null reader.
			StringBuilder sql = null;
			while (rs.next()) {
				if (sql == null) {
					sql = new StringBuilder();
				}
				String part = rs.getString(1);
				// Null text rows are skipped, so rows that are all null give an empty reader
				// rather than null.
				if (part != null) {
					sql.append(part);
				}
			}
			if (sql != null) {
				reader = new StringReader(sql.toString());
			}
		 }catch (SQLException e) {
			 // no reader; the caller falls back to the default one
		 }catch (DBException e) {
			 Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),e);
		 }finally{
			 // The statement and result set are closed whether or not the query succeeded.
			 CloseableResultSet.close(ps, rs);
		 }
		 return reader;     
	}
	 
	@Override
	protected Reader createReader(URL url) throws IOException {
		// IDSP selects the repository path; without it the syscomments path is tried.
		Object idsp = getProperty("IDSP");
		if (idsp == null) {
			Reader r = tryMSLoad();
			if(r == null){
				return super.createReader(url);
			}
			return r;
		}
		// IDSP must be a BigDecimal, and its long value becomes the repository object id.
		long value = ((BigDecimal)idsp).longValue();
		DBObjectId id = new DBObjectId(value);
		MdStoredProgram mdstoredProcedure = null;
		try {
			mdstoredProcedure = MdStoredProgram.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), id);
		} catch (PersistenceException e) {
			Assert.printStackTrace(e);
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} catch (NoSuchObjectException e) {
			Assert.printStackTrace(e);
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		}
		return mdstoredProcedure.getNativeSql().getReader();
	}

	
	@Override
	public void init(DBObject object, DBObjectProvider provider) {
	}

	@Override
	public String getObjectType() {
		return null;
	}

	@Override
	public String getSchemaName() {
		return null;
	}

	@Override
	public Object getProviderIdentifier() {
		return null;
	}

	@Override
	public String getProviderType() {
		return null;
	}

	@Override
	public String getStoreName() {
		return null;
	}

	@Override
	public String getObjectName() {
		return null;
	}

	@Override
	public DBObject getDBObject() {
		return null;
	}

	@Override
	public DBObjectProvider getProvider() {
		return null;
	}

}
