/*
 * Edits the stored source SQL of one captured repository object (a procedure, function, view or
 * trigger) as PL/SQL text. setURL parses the node's name, connection, base type and schema from
 * its URL. That base type picks the repository class that createReader loads the source from and
 * that saveImpl writes the edited buffer back to. Property lookups are answered from the parsed
 * values first and otherwise passed to an attached DBObjectInstance. Setting the reconvert flag
 * before a save makes saving a procedure also launch a conversion of this node.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.ConvertInitiator;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.navigator.net.MigrationURLFormatHelper;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.ceditor.OffsetNavigationPoint;
import oracle.ide.model.ElementAttributes;
import oracle.ide.navigation.NavigationPoint;
import oracle.ide.util.Assert;
import oracle.javatools.buffer.TextBuffer;

public class CapturedNode extends PlSqlNode 
{
	private static final String MD_PROCEDURE = "MD_PROCEDURE";
	private static final String MD_VIEW = "MD_VIEW";
	private static final String MD_FUNCTION = "MD_FUNCTION";
	private static final String MD_TRIGGER = "MD_TRIGGER";

	private String m_name;
	private String m_cName;
	/**
	 * Base type parsed from the URL; isValid needs it to be non-null, and createReader and
	 * saveImpl read or write only the four MD_ values above.
	 */
	private String m_type;
	private String m_schema;
	/**
	 * Read by saveImpl; it stays false unless setReconvertFlag is called before the save.
	 */
	private boolean m_reconvert_flag;
	
	public CapturedNode()
	{
		// The element can be saved, renamed, deleted, closed and printed but not built;
		// setReadOnly(false) lets the editor accept the changes that saveImpl writes back.
		getAttributes().set(ElementAttributes.DELETEABLE
				            |ElementAttributes.RENAMEABLE
				            |ElementAttributes.SAVEABLE
				            |ElementAttributes.EDITOR_SAVEABLE_AS
				            |ElementAttributes.CLOSEABLE
				            |ElementAttributes.PRINTABLE
				   );
		getAttributes().unset(ElementAttributes.BUILDABLE);
		
		setReadOnly(false);
	}
		
	public void setURL(URL url)
	{
		super.setURL(url);
		// A null URL still reaches the superclass but keeps the name, connection, type and schema
		// parsed earlier.
		if ( url != null )
		{
			m_name = DBURLFormatHelper.getName(url);
			m_cName = DBURLFormatHelper.getConnectionName(url);
			m_type = DBURLFormatHelper.getBaseType(url);
			m_schema = DBURLFormatHelper.getSchema(url);
		}
	}

	public void setNodeInstance(DBObjectInstance node) 
	{
	    m_node = node;
	    m_node = node;
	}

	public DBObjectInstance getNodeInstance() 
	{
	    return m_node;
	}

	public void setProperty(String propertyName, Object value) 
	{
	    // Precondition: a node instance must have been set, because this call goes straight to
	    // m_node and throws NullPointerException when it is null.
	    m_node.setProperty(propertyName, value);
	}

	public Object getProperty(String propertyName) 
	{
	    Object value = null;
	    // Order matters: NAME, SCHEMA, TYPE and ConnectionName always come from the URL fields.
	    // ConnectionType and CATALOG are answered locally only when there is no node instance, as
	    // "MIGREPO" and the URL's catalog. Any other key goes to the node instance, or gives null
	    // without one. For example, with a node set, "ConnectionType" is read from the node, not
	    // returned as "MIGREPO".
	    if ("NAME".equals(propertyName)) 
	    	value = m_name;
	    else if ("SCHEMA".equals(propertyName)) 
	    	value = m_schema;
	    else if ("TYPE".equals(propertyName)) 
	      	value = m_type;
	    else if ("ConnectionName".equals(propertyName)) 
	    	value = m_cName;
	    else if ("ConnectionType".equals(propertyName) && m_node == null) 
	    	value = "MIGREPO";
	    else if ("CATALOG".equals(propertyName) && m_node == null) 
	    	value = DBURLFormatHelper.getCatalog(getURL());
	    else if (m_node != null) 
	      value = m_node.getProperty(propertyName);

	    return value;
	}

	public String getConnectionName()
	{
		return m_cName;
	}
	
	public NavigationPoint getNavigationPoint(ChildObjectElement paramChildObjectElement) 
	{
		OffsetNavigationPoint point = null;
		// The child's CODE_OFFSET and CODE_LENGTH give the span to navigate to. With no offset the
		// result is null, and a missing length becomes 0, so offset 120 with no length gives a
		// point at 120 of length 0.
		Integer codeOffset = (Integer)paramChildObjectElement.getProperty("CODE_OFFSET");
		
		if (codeOffset != null) 
		{
		  Integer codeLength = (Integer)paramChildObjectElement.getProperty("CODE_LENGTH");
		  point = new OffsetNavigationPoint(Context.newIdeContext(this), codeOffset, codeLength != null ? codeLength.intValue() : 0);
		  point.setPreferredEditorType(null);
		}

		return point;
	}

	public boolean isValid() 
	{
	    return m_type != null;
	}

	protected Reader createReader(URL url) throws IOException 
	{
	  	DBObjectId objectId = MigrationURLFormatHelper.getObjectId(url);
	  	// A URL that yields no repository object id gives a null reader rather than an error.
	  	if (objectId == null) 
	  		return null;
	  
	  	try 
	  	{
		    ClobHelper source = null;

		    // Procedures and functions are both stored as MdStoredProgram. A type outside the
		    // four, or an object whose native SQL is null, gives a reader over an empty string.
		    if (MD_PROCEDURE.equals(m_type)) 
		      source = MdStoredProgram.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId).getNativeSql();
		    else if (MD_VIEW.equals(m_type)) 
		      source = MdView.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId).getNativeSql();
		    else if (MD_FUNCTION.equals(m_type)) 
		      source = MdStoredProgram.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId).getNativeSql();
		    else if (MD_TRIGGER.equals(m_type)) 
		      source = MdTrigger.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId).getNativeSql();

		    if (source != null) 
		    	return source.getReader();
		    else 
			    return new ClobHelper("").getReader();
	  	}
	  	catch (PersistenceException e) 
	  	{
	  		// Repository errors are rethrown as IOException with the original as cause, since
	  		// createReader may only throw IOException.
	  		Assert.printStackTrace(e);
	  		IOException ex = new IOException();
	  		ex.initCause(e);
	  		throw ex;
	  	} 
	  	catch (NoSuchObjectException e) 
	  	{
	  		Assert.printStackTrace(e);
	  		IOException ex = new IOException();
	  		ex.initCause(e);
	  		throw ex;
	  	}
	}

	protected void saveImpl() 
	{
	  	URL url = getURL();

	  	DBObjectId objectId = MigrationURLFormatHelper.getObjectId(url);
	  	// Without an object id nothing is written and the buffer's modified flag is left as it
	  	// was.
	  	if (objectId == null) 
	  		return;

	  	// Clears the modified flag only after writing succeeds, so a repository failure below is
	  	// logged and the editor still shows unsaved changes.
	  	TextBuffer buffer = getTextBufferDirectly();
	  	// A null buffer means there is no text to write, so the save stops here as well.
	  	if (buffer == null) 
	  		return;

	  	try 
	  	{
		    if (MD_PROCEDURE.equals(m_type)) 
		    {
		      // The whole buffer text replaces the stored native SQL; the object is read fresh,
		      // updated and saved through the same persistence manager.
		      MdStoredProgram program = MdStoredProgram.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId);
		      program.setNativeSql(buffer.getString(0, buffer.getLength()));
		      program.save(MigrationAddin.getPersistenceManager());
		      
		      // Reconversion is requested only for procedures, and only after save has returned
		      // without throwing.
		      if (isSetReconvertFlag())
		    	  doReconvert(program);
		    } 
		    else if (MD_VIEW.equals(m_type)) 
		    {
		      MdView view = MdView.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId);
		      view.setNativeSql(buffer.getString(0, buffer.getLength()));
		      view.save(MigrationAddin.getPersistenceManager());
		    } 
		    else if (MD_FUNCTION.equals(m_type)) 
		    {
		      MdStoredProgram program = MdStoredProgram.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId);
		      program.setNativeSql(buffer.getString(0, buffer.getLength()));
		      program.save(MigrationAddin.getPersistenceManager());
		    } 
		    else if (MD_TRIGGER.equals(m_type)) 
		    {
		      MdTrigger trigger = MdTrigger.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), objectId);
		      trigger.setNativeSql(buffer.getString(0, buffer.getLength()));
		      trigger.save(MigrationAddin.getPersistenceManager());
		    }
		    // Also reached when m_type matches none of the four types; then nothing is written,
		    // but the buffer is still marked unmodified.
		    buffer.clearModified();
	  	} 
	  	catch (PersistenceException e) 
	  	{
	  		// The failure is logged with the object's name taken from the URL, and no exception
	  		// reaches the caller.
	  		MigrationLogUtil.logThrowable(Messages.getString("CapturedNode.4"),  //$NON-NLS-1$
			                      new Object[] { MigrationURLFormatHelper.getName(url) }, e);
	  	} 
	  	catch (NoSuchObjectException e) 
	  	{
	  		MigrationLogUtil.logThrowable(Messages.getString("CapturedNode.5"),  //$NON-NLS-1$
			                      new Object[] { MigrationURLFormatHelper.getName(url) }, e);
	  	}
	}
	
	// request for converted code following capture update
	private void doReconvert(MdStoredProgram program)
	{
		// The conversion is given an IDE context and a DBObject, both built from this node, and is
		// then launched.
		ConvertInitiator convertInitiator = new ConvertInitiator();
	    convertInitiator.setContext(Context.newIdeContext(this));
	    convertInitiator.setDBObject(new DBObject(this));
	    convertInitiator.launch();	    
	}
	
	// flag set during save request to conditionally request converted code
	public boolean isSetReconvertFlag()
	{
		return m_reconvert_flag;
	}
	public void setReconvertFlag(boolean flag)
	{
		m_reconvert_flag = flag;
	}
	
	public boolean dictionarySupported()
	{
		return false;
	}
	
	public Icon getIcon()
	{
		return super.getIcon();
	}
	
	public String getName()
	{
		// Falls back to the superclass source name when no non-null URL reached setURL or the URL
		// carried no name.
		if ( m_name == null)
			return super.getSrcName();
		return m_name;
	}
}
