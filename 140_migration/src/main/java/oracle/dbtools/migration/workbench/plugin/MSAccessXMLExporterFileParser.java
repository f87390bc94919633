/*
 * Reads an XML export of a desktop database file and records its objects in the migration metadata
 * store through a MigrationStorer, firing capture events around each stored object. loadFile
 * starts the chain: loadXML parses the file with a DOM parser and takes the first DATABASES
 * element, then capture stores one catalog, walks each DATABASE child and commits. For each
 * DATABASE, captureDatabase stores a schema, then tables with their columns and indexes, users,
 * groups with members, queries as views, modules as stored programs, and relations as foreign
 * keys, in that order. The steps share the context variables CATALOGID and SCHEMAID. They also
 * share m_IdCache, which maps exported table and column ids to stored keys so that relations can
 * resolve them. Most failures inside a step are logged and end that step without stopping the
 * steps after it.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdGroupMember;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.capture.CaptureAudience;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All per-instance state, meaning the id cache, the schema name counts and the version mask,
 * builds up across every DATABASE element parsed by one instance and is never reset.
 */
public class MSAccessXMLExporterFileParser {
    /**
     * toUAValue compares these version strings by exact equality, so any other spelling, case or
     * spacing falls through to its default branch.
     */
    private static final String VERSION_2000 = "MS Access 2000";
    private static final String VERSION_1997 = "MS Access 97";
    private static final String VERSION_2002 = "MS Access 2002";
    private static final String VERSION_2003 = "MS Access 2003";
    private static final String VERSION_2007 = "MS Access 2007";    
    /**
     * Passed as the language id to every view, stored program and constraint created here, and
     * this class never changes it.
     */
    public static final String MY_LANGUAGE_ID = "MSAccessSQL";

    private String _filePath;
    /**
     * Kept after parsing, but only _rootNode is read later.
     */
    private XMLDocument _xmlDocument;
    /**
     * Set to item(0) of the DATABASES elements, which is null when the document has none. In that
     * case capture throws on getChildNodes, and loadXML logs the error and returns false.
     */
    private Node _rootNode;// Output root Node
    private CaptureContext _context;
    /**
     * Overwritten by captureSchema for each DATABASE element, so with several databases the last
     * ACCESSVERSION read wins. It stays 0 until a schema has been captured.
     */
    private int m_uaMask;
    private MigrationStorer m_storer;
    /**
     * Keys pair the exported id with a metadata table name ("MD_TABLES" or "MD_COLUMNS"), so a
     * table and a column that share an exported id never collide. Entries are written during table
     * and column capture and read only by relation capture.
     */
    private Hashtable<AccessId, DBObjectId> m_IdCache;
    /**
     * Counts how often each DBNAME has been seen. The first occurrence stores 0 and each repeat
     * increments the count, and captureSchema uses that count as a name suffix.
     */
    private HashMap<String, Integer> m_schemaNameCount;

    /**
     * Does no I/O. The context must already hold CONNECTIONID before loadFile runs, because
     * capture and the column and table steps read it.
     */
    public MSAccessXMLExporterFileParser(String filePath, MigrationStorer storer,
                                         CaptureContext context) {
        this._filePath = filePath;
        this._context = context;
        m_storer = storer;
        m_IdCache = new Hashtable<AccessId, DBObjectId>();
        m_schemaNameCount = new HashMap<String, Integer>();
    }

    /**
     * Fires event id 6 before loading. It reuses the same event object with id 7 only when loadXML
     * returns true, so a failed load sends no closing event and simply returns false.
     */
    public boolean loadFile() {
        CaptureEvent captureEvent =
            new CaptureEvent(6, "",
                             MigrationAddinArb.getString("START_CAPTURE"));
        _context.getAudience().fireListeners(captureEvent);

        if(loadXML()){
        captureEvent.setEventId(7);
        _context.getAudience().fireListeners(captureEvent);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Parses the whole file into a DOM and then runs capture inside the same try block. Any
     * exception from parsing or capture, including the RuntimeException that capture rethrows, is
     * logged here and turns into a false result.
     */
    private boolean loadXML() {
        FileInputStream devtool = null;
        try {
            CaptureEvent captureEvent =
                new CaptureEvent(3,
                                 MSAccessMigrationAddinArb.getString("LOADING_XML"),
                                 _filePath);
            _context.getAudience().fireListeners(captureEvent);
            // Opened inside the try block so that the finally block can close it whether parsing
            // succeeds or fails. Any exception from close is ignored.
            devtool = new FileInputStream(new File(_filePath));
            DOMParser parser = new DOMParser();
            parser.setPreserveWhitespace(false);
            parser.parse(devtool);
            _xmlDocument = parser.getDocument();
            // Only the first DATABASES element is used, and any later DATABASES elements in the
            // file are ignored.
            _rootNode =
                    _xmlDocument.getElementsByTagName("DATABASES").item(0);
            // The same event object, fired with id 3 before parsing, is refired with id 4 once the
            // document and root node are ready.
            captureEvent.setEventId(4);
            _context.getAudience().fireListeners(captureEvent);

            // Capture runs only after _rootNode is set, because it walks that node's children.
            capture();
            return true;
        } catch (Exception ex) {
            // The first stack frame becomes the log message, and the full exception is attached to
            // the log record.
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
            return false;
        }finally{
            if(devtool != null) try{ devtool.close(); }catch(Exception ex){ }
        }
    }

    /**
     * Stores the catalog, captures every DATABASE child and commits once at the end. A failure in
     * one of the per-object steps is logged where it happens and does not reach this method. That
     * means the commit still runs with whatever was stored, while an exception that does escape is
     * rethrown wrapped in a RuntimeException.
     */
    private void capture() {
        
        try {

            // Look up the DBObjectId of the connection
            DBObjectId connid =
                (DBObjectId)_context.getContextVariable("CONNECTIONID");
            //Capture/pull mdcatalog - common
            MdCatalog catalog = new MdCatalog(connid);
            CaptureEvent captureEvent =
                new CaptureEvent(3,
                                 MigrationAddinArb.getString("MD_CATALOGS"),
                                 "");
            // A single catalog with a fixed name and the dummy flag "Y" holds every schema from
            // the file, since each DATABASE element becomes a schema under it.
            catalog.setDummyFlag("Y");
            _context.getAudience().fireListeners(captureEvent);
            String catalogName ="MSAccessDatabase";
            catalog.setCatalogName(catalogName);
            // The object returned by storeObject replaces the local one, because its key is what
            // gets published as CATALOGID.
            catalog = (MdCatalog)getStorer().storeObject(catalog);
            captureEvent.setEventId(4);
            _context.getAudience().fireListeners(captureEvent);
            // Must be set before the DATABASE loop, because captureSchema reads CATALOGID to
            // parent each new schema.
            _context.setContextVariable("CATALOGID", catalog.getKey());
            
            // The file node structure will look like this:
            // DATABASES
            //     DATABASE
            //         TABLES (with COLUMNS and INDEXES per table)
            //         USERS 
            //         GROUPS 
            //         QUERIES 
            //         MODULES 
            //         RELATIONS 
            NodeList databaseNodes = _rootNode.getChildNodes();
            // Every child node of DATABASES is passed on, and captureDatabase ignores any whose
            // name is not DATABASE.
            for(int i=0;i<databaseNodes.getLength();i++) {
              captureDatabase(databaseNodes.item(i),  _context);
            }
            // A single commit covers all databases, so nothing is committed if an exception
            // reaches the catch block below before this line.
            getStorer().commit();
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
            throw new RuntimeException(ex);
        }
    }
	
	/**
	 * Returns the mask derived from the ACCESSVERSION of the last captured database, or 0 if
	 * loadFile has not yet captured a schema.
	 */
	public int getUAValue() {
		return m_uaMask;
	}

    /**
     * The order of the steps matters. The schema step publishes SCHEMAID, which every later step
     * reads. Columns are stored before index and relation steps look them up. Users are stored
     * before group members are resolved by name. Tables come before relations so that m_IdCache
     * already holds their keys.
     */
    private void captureDatabase(Node node,  CaptureContext context) {
        if(node.getNodeName().equals("DATABASE")){
            XMLNode tables, users, groups, queries, modules, relations;

            //Capture Schema - common
            captureSchema(context,  node);

            //Capture tables
            tables = XMLHelper.getChildNode(node,"TABLES");
            XMLNode[] tableNodes = XMLHelper.getChildNodes(tables,"TABLE");
            captureTable(context, tableNodes);
                
            //Capture users 
            users = XMLHelper.getChildNode(node,"USERS");
            XMLNode[] userNodes = XMLHelper.getChildNodes(users,"USER");
            captureUsers(context, userNodes);            
                
            //Capture groups
            groups = XMLHelper.getChildNode(node,"GROUPS");
            XMLNode[] groupNodes = XMLHelper.getChildNodes(groups,"GROUP");
            captureGroups(context, groupNodes);
                
            //Capture queries
            queries = XMLHelper.getChildNode(node,"QUERIES");
            XMLNode[] queryNodes = XMLHelper.getChildNodes(queries,"QUERY");
            captureQueries(context, queryNodes);
                
            //Capture modules
            modules = XMLHelper.getChildNode(node,"MODULES");
            XMLNode[] mooduleNodes = XMLHelper.getChildNodes(modules,"MODULE");
            captureModules(context, mooduleNodes);
            
            //Capture relations
            relations = XMLHelper.getChildNode(node,"RELATIONS");
            XMLNode[] relationNodes = XMLHelper.getChildNodes(relations,"RELATION");
            captureRelations(context, relationNodes);                               
		}
    }

    /**
     * Derives the schema name from DBNAME, adding a count suffix for repeats. It records the
     * version mask, attaches the exported user and password as additional properties and publishes
     * the stored schema key as SCHEMAID.
     */
    private void captureSchema(CaptureContext context,  Node node) {
        try{    
            String databaseName = "";
            String databaseUser = "";
            String databasePassword = "";
            String accessVersion = "";
            databaseName = XMLHelper.getNodeValue(node,"DBNAME");
            databaseUser = XMLHelper.getNodeValue(node,"DBUSER");
            databasePassword = XMLHelper.getNodeValue(node,"DBPASSWORD");
            accessVersion = XMLHelper.getNodeValue(node,"ACCESSVERSION");
            // Computed before the schema is stored, so the mask is updated even if storing the
            // schema later fails.
            m_uaMask = toUAValue(accessVersion);
            CaptureAudience captureAudience = context.getAudience();
            DBObjectId catalogId = (DBObjectId)context.getContextVariable("CATALOGID");
            DBObjectId connectionId = (DBObjectId)context.getContextVariable("CONNECTIONID");
            boolean isDuplicated = false;

            // For three DATABASE elements that all have DBNAME "Sales", the counts go 0, 1, 2.
            // That produces the schema names "Sales", "Sales_1" and "Sales_2".
            if(m_schemaNameCount.containsKey(databaseName)) {
                Integer count = m_schemaNameCount.get(databaseName);
                count = count.intValue() + 1;
                m_schemaNameCount.put(databaseName, count);
                isDuplicated = true;
            } else {
                m_schemaNameCount.put(databaseName, 0);
            }
                
            //Create Schema
            MdSchema mdSchema = new MdSchema(catalogId);
            if (isDuplicated) {
                String schemaName = databaseName + "_" + m_schemaNameCount.get(databaseName).toString();
                mdSchema.setName(schemaName);
            } else {
                mdSchema.setName(databaseName);
            }
                
            // The property labels come from the resource bundle, and the values are the raw DBUSER
            // and DBPASSWORD texts. Both properties are registered against the connection id.
            AdditionalProperty[] properties = 
                new AdditionalProperty[] {new AdditionalProperty(MSAccessMigrationAddinArb.getString("ACCESS_DB_USER"),databaseUser), 
                                          new AdditionalProperty(MSAccessMigrationAddinArb.getString("ACCESS_DB_PASSWORD"),databasePassword)};
            mdSchema.addProperty(properties[0], connectionId);
            mdSchema.addProperty(properties[1], connectionId);
                
            CaptureEvent captureEvent =
                new CaptureEvent(3,
                                 MigrationAddinArb.getString("MD_SCHEMAS"),
                                 mdSchema.getName());
            captureAudience.fireListeners(captureEvent);
			mdSchema = (MdSchema) getStorer().storeObject(mdSchema);
            captureEvent.setEventId(4);
            captureAudience.fireListeners(captureEvent);
            // Replaced for every DATABASE element, so tables, users, groups, queries and modules
            // are parented to the schema most recently captured.
            context.setContextVariable("SCHEMAID",
									   mdSchema.getKey());
        }catch(Exception ex){
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }
	
	/**
	 * Each table has its own try block, so one failing table is logged and skipped while the rest
	 * are still captured.
	 */
	private void captureTable(CaptureContext context, XMLNode[] tableNodes) {
        CaptureAudience captureAudience = context.getAudience();
		DBObjectId connectionid =	(DBObjectId) context.getContextVariable("CONNECTIONID");
        for(int i=0; i<tableNodes.length; i++){
            try {
                String name = XMLHelper.getNodeValue(tableNodes[i],"TBLNAME");
                String originalTableId = XMLHelper.getNodeValue(tableNodes[i],"TBLID");
                String description = XMLHelper.getNodeValue(tableNodes[i],"DESCRIPTION");
                DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
                // The second name is the table name wrapped in square brackets, so "Order Details"
                // becomes "[Order Details]".
                MdTable table = new MdTable(schemaId, name, "[" + name + "]");
				// The exported TBLID is also kept on the table as a property, apart from its use
				// as the cache key.
				AdditionalProperty property = new AdditionalProperty(MSAccessMigrationAddinArb.getString("ACCESS_TABLE_ID"), originalTableId);
                table.addProperty(property, connectionid);
				if( description!=null && description.length()>0) { table.setComments(description); }
                CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_TABLES"), table.getTableName());
                captureAudience.fireListeners(captureEvent);
				MdTable savedTable = (MdTable) getStorer().storeObject(table);
                
                // Caching TBLID with the type "MD_TABLES" lets captureRelations later turn
                // PARENTTBLID and CHILDTBLID back into stored table keys.
                AccessId accessTableId = new AccessId(originalTableId, "MD_TABLES");
                m_IdCache.put(accessTableId, savedTable.getKey());
                
                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);

                // Runs only after the table is stored, because columns and indexes are created
                // under savedTable's key.
                captureTableDetails(context, savedTable, tableNodes[i]);
            } catch(Exception ex){
                Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
            }
        }
    }

	/**
	 * Columns are stored before indexes because the index detail steps look up each column by name
	 * in the stored table.
	 */
	private void captureTableDetails(CaptureContext context, MdTable mdTable, Node node) {
        XMLNode columns = XMLHelper.getChildNode(node,"COLUMNS");
        XMLNode[] columnNodes = XMLHelper.getChildNodes(columns,"COLUMN");
        captureColumnDetails(context, mdTable, columnNodes);

        XMLNode indexes = XMLHelper.getChildNode(node,"INDEXES");
        XMLNode[] indexNodes = XMLHelper.getChildNodes(indexes,"INDEX");
        captureIndexDetails(context, mdTable, indexNodes);
    }
	
	/**
	 * A single try block wraps the whole loop. A bad column, such as a non-numeric
	 * NEXTCOUNTERVALUE or COLTEXTSIZE, therefore ends capture of the remaining columns of that
	 * table, while its indexes are still attempted.
	 */
	private void captureColumnDetails(CaptureContext context, MdTable table, Node[] nodes) {
        CaptureAudience captureAudience = context.getAudience();
        try {
            for(int i=0; i<nodes.length; i++){
                Node mdColumnNode = nodes[i];
                String columnName = XMLHelper.getNodeValue(mdColumnNode,"COLNAME");
                String typeDescription = XMLHelper.getNodeValue(mdColumnNode,"COLTYPEDESC");
                String isRequired = XMLHelper.getNodeValue(mdColumnNode,"COLREQUIRED");
                String isAutoIncr = XMLHelper.getNodeValue(mdColumnNode, "COLAUTOINCR");
                String colId = XMLHelper.getNodeValue(mdColumnNode, "COLID");
                String nextCounterValue = XMLHelper.getNodeValue(mdColumnNode, "NEXTCOUNTERVALUE");
                String colTextSize = XMLHelper.getNodeValue(mdColumnNode, "COLTEXTSIZE");
                String defaultValue = XMLHelper.getNodeValue(mdColumnNode, "DEFAULTVALUE");
                String columnDescription = XMLHelper.getNodeValue(mdColumnNode, "COLUMNDESCRIPTION");
                DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
                CaptureEvent captureEvent;
                MdColumn column; 
                boolean isAutoIncrement = false;
				
				// Only the exact text "1" marks a column as auto-increment, and any other value
				// leaves it a plain column.
				if(isAutoIncr.equals("1")) isAutoIncrement = true;
					
				if(isAutoIncrement) { 
                    // The exported next counter value becomes the identity start, with an
                    // increment of 1. For example, a NEXTCOUNTERVALUE of "42" gives an identity
                    // column starting at 42.
                    long startWith = Long.parseLong(nextCounterValue);
					// The position i+1 is the 1-based order of the COLUMN elements, so the third
					// COLUMN gets position 3.
					column = new MdIdentityColumn(table.getKey(), columnName, i+1, startWith, 1, connectionId );
                    // Identity columns are always stored as not nullable, whatever COLREQUIRED
                    // says.
                    column.setNullable("N");
				}
				else {
                    column = new MdColumn(table.getKey(), columnName, i+1);
					// A required column is not nullable ("N"), any other non-identity column is ("Y").
					if(isRequired.equals("1")) column.setNullable("N");
					else                       column.setNullable("Y");
				}

                column.setColumnType(typeDescription);
                // Only columns whose type description is exactly "Text" get a precision, taken
                // from COLTEXTSIZE; for example, "50" gives a precision of 50. Other types get
                // none here.
                if(typeDescription.equals("Text"))
                    column.setPrecision(Integer.valueOf(colTextSize));

                if(defaultValue!=null && defaultValue.length()>0) {
                    column.setDefaultValue(defaultValue);
                    // Alongside the default value, the column gets the marker property
                    // ACCESS_HAS_DEFAULT with the value "Y".
                    column.addProperty(new AdditionalProperty("ACCESS_HAS_DEFAULT", "Y"), connectionId);
                }

                if(columnDescription!=null && columnDescription.length()>0)
                  column.setComments(columnDescription); 
                
                captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_COLUMNS"), column.getColumnName());
                captureAudience.fireListeners(captureEvent);
				column = (MdColumn) getStorer().storeObject(column);

                // Caching COLID with the type "MD_COLUMNS" lets createRelationDetails map
                // PARENTCOLID and CHILDCOLID to stored column keys.
                AccessId accessId = new AccessId(colId, "MD_COLUMNS");
                m_IdCache.put(accessId, column.getKey()); 

                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);
            }
        } catch(Exception ex){
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * ISPRIMARY "1" turns the index into a "PK" constraint named after the index, and its columns
     * become constraint details. Every other index is stored as a "NON_UNIQUE" index with index
     * details. One try block covers the loop, so a failure stops the rest of that table's indexes.
     */
    private void captureIndexDetails(CaptureContext context, MdTable table, Node[] nodes) {
        CaptureAudience captureAudience = context.getAudience();
        try{
            for(int i=0; i<nodes.length; i++){
                Node mdIndexNode = nodes[i];
                String indexName = XMLHelper.getNodeValue(mdIndexNode,"INDNAME");
                String isPrimaryStr = XMLHelper.getNodeValue(mdIndexNode,"ISPRIMARY");
                boolean isPrimary = false;
                if(isPrimaryStr.equals("1"))
               		isPrimary = true;
                if(isPrimary){
                    MdConstraint primaryKey;
                	primaryKey = new MdConstraint(table.getKey(), MY_LANGUAGE_ID);
                	primaryKey.setName(indexName);
					primaryKey.setConstraintType("PK");
                    CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), primaryKey.getName());
                    context.getAudience().fireListeners(captureEvent);
                    // The constraint must be stored before its details, since each detail is
                    // created under primaryKey's key.
                    primaryKey = (MdConstraint) getStorer().storeObject(primaryKey);
                    captureEvent.setEventId(4);
                    context.getAudience().fireListeners(captureEvent);
					createIndexDetails(context, primaryKey, mdIndexNode);
                } else {
                    MdIndexe index;
                    index = new MdIndexe(table.getKey());
                    index.setIndexName(indexName);
                    index.setIndexType("NON_UNIQUE");
                    CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_INDEXES"), index.getIndexName());
                    captureAudience.fireListeners(captureEvent);
					index = (MdIndexe) getStorer().storeObject(index);
                    captureEvent.setEventId(4);
                    captureAudience.fireListeners(captureEvent);
                    createNonUniqueIndexDetails(context, index, mdIndexNode);
                }
            }
        } catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }  
    }

    /**
     * Stores one index detail per INDEX_COLUMN, using positions j+1 in document order. Each column
     * is resolved by name against the index's table through the persistence utility, so it depends
     * on the columns having been stored first.
     */
    private void createNonUniqueIndexDetails(CaptureContext context, MdIndexe index, Node node) {
        try {
            MdColumn mdColumn;
            XMLNode indexColumns = XMLHelper.getChildNode(node,"INDEX_COLUMNS");
            XMLNode[] indexColumnNodes = XMLHelper.getChildNodes(indexColumns,"INDEX_COLUMN");
            PersistenceUtility pu = getStorer().getPersistenceUtility();
            for(int j=0; j<indexColumnNodes.length;j++) {
                String columnName = XMLHelper.getNodeValue(indexColumnNodes[j],"COLNAME");
                // The lookup is by column name within the index's table, not by the exported
                // column id.
                DBObjectId mdColumnId = pu.getIdForColumn(index.getTableId(), columnName);
                MdIndexDetail indexDetail;
                indexDetail = new MdIndexDetail(index.getKey(), mdColumnId, j+1);
                CaptureEvent captureEvent =
                    new CaptureEvent(3,
                                     MigrationAddinArb.getString("MD_INDEX_DETAILS"),
                                     index.getIndexName());
                context.getAudience().fireListeners(captureEvent);
				MdIndexDetail savedIndexDetail = (MdIndexDetail) getStorer().storeObject(indexDetail);
                captureEvent.setEventId(4);
                context.getAudience().fireListeners(captureEvent);
				if(index.getIndexType().equals("PRIMARY")){
                    mdColumn = (MdColumn) pu.loadPersistableObject(mdColumnId, "MD_COLUMNS");  
					String nullable = mdColumn.getNullable();
					if(nullable.equals("Y")) {
						mdColumn.setNullable("N");
						mdColumn = (MdColumn) getStorer().storeObject(mdColumn);
                    }
                }
            }	
        } catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }  
    }

    /**
     * Stores one constraint detail per INDEX_COLUMN of a primary key, at positions j+1. Each
     * column is resolved by name within the constraint's table.
     */
    private void createIndexDetails(CaptureContext context, MdConstraint constaint, Node node) {
        try {
            XMLNode indexColumns = XMLHelper.getChildNode(node,"INDEX_COLUMNS");
            XMLNode[] indexColumnNodes = XMLHelper.getChildNodes(indexColumns,"INDEX_COLUMN");
            PersistenceUtility pu = getStorer().getPersistenceUtility();
            for(int j=0; j<indexColumnNodes.length;j++) {
                String columnName = XMLHelper.getNodeValue(indexColumnNodes[j],"COLNAME");
                DBObjectId mdColumnId = pu.getIdForColumn(constaint.getTableId(), columnName);
                MdConstraintDetail primaryKeyDetail;
                primaryKeyDetail = new MdConstraintDetail(constaint.getKey(), j+1);
				primaryKeyDetail.setColumnId(mdColumnId);
                CaptureEvent captureEvent =
                    new CaptureEvent(3,
                                     MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"),
                                     constaint.getName());
                context.getAudience().fireListeners(captureEvent);
				MdConstraintDetail savedPrimaryKeyDetail = (MdConstraintDetail) getStorer().storeObject(primaryKeyDetail);
                captureEvent.setEventId(4);
                context.getAudience().fireListeners(captureEvent);
            }	
        }catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }  
    }

    /**
     * Stores one user per USER element under the current SCHEMAID. These stored users are what
     * captureGroupDetails later resolves by name.
     */
    private void captureUsers(CaptureContext context, XMLNode[] nodes) {
        CaptureAudience captureAudience = context.getAudience();
        try {
            for(int i=0; i<nodes.length; i++){
                String userName = XMLHelper.getNodeValue(nodes[i],"USERNAME");
                DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
                MdUser mdUser = new MdUser(schemaId, userName);
                CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_USER"), mdUser.getUsername());
                captureAudience.fireListeners(captureEvent);
				mdUser = (MdUser) getStorer().storeObject(mdUser);
                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);
            }
        } catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * Each group is stored before its members are captured, because every member row is created
     * under the stored group's key. A failure ends the loop for the groups that follow.
     */
    private void captureGroups(CaptureContext context, XMLNode[] nodes) {
        CaptureAudience captureAudience = context.getAudience();

        try {
            for(int i=0; i<nodes.length; i++){
                String groupName = XMLHelper.getNodeValue(nodes[i],"GRPNAME");
                DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
                MdGroup mdGroup = new MdGroup(schemaId);
                mdGroup.setGroupName(groupName);
                CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_GROUP"), mdGroup.getGroupName());
                captureAudience.fireListeners(captureEvent);
				mdGroup = (MdGroup) getStorer().storeObject(mdGroup);
                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);
                captureGroupDetails(context, mdGroup, nodes[i]);
            }
        } catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * Each GROUPUSERS child of the group supplies a GROUPUSER name. That name is turned into a
     * user id by getIdForUser within the current schema.
     */
    private void captureGroupDetails(CaptureContext context, MdGroup mdGroup, XMLNode node) {
        try {
            CaptureAudience captureAudience = context.getAudience();
            DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
            XMLNode[] userNodes = XMLHelper.getChildNodes(node,"GROUPUSERS");
            for(int i=0; i<userNodes.length; i++){
                String userName = XMLHelper.getNodeValue(userNodes[i],"GROUPUSER");
                MdGroupMember mdGroupMember = new MdGroupMember(mdGroup.getKey());
				mdGroupMember.setUserId(getStorer().getPersistenceUtility().getIdForUser(schemaId, userName));
                CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_GROUP_MEMBERS"), userName);
                captureAudience.fireListeners(captureEvent);
				mdGroupMember = (MdGroupMember) getStorer().storeObject(mdGroupMember);
                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);
            }   
        } catch(Exception ex){
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }
	
    /**
     * Each QUERY element becomes a view whose native SQL is the exported QRYSQL text, stored as
     * is.
     */
    private void captureQueries(CaptureContext context, XMLNode[] nodes){
        CaptureAudience captureAudience = context.getAudience();
        try{
            for(int i=0; i<nodes.length; i++){
                MdView view;
                String queryName = XMLHelper.getNodeValue(nodes[i],"QRYNAME");
                String createdDate = XMLHelper.getNodeValue(nodes[i],"DATECREATED");
                String updatedDate = XMLHelper.getNodeValue(nodes[i],"LASTUPDATED");
                String querySql = XMLHelper.getNodeValue(nodes[i],"QRYSQL");
                DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
                view = new MdView(schemaId, MY_LANGUAGE_ID);
                view.setViewName(queryName);
                // DATECREATED and LASTUPDATED are parsed as decimal milliseconds since the epoch.
                // A non-numeric value throws, which ends the loop for the remaining queries.
                view.setCreatedOn(new Date(new Long(createdDate)));
                view.setLastUpdatedOn(new Date(new Long(updatedDate)));
                view.setNativeSql(querySql);  
                CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_VIEWS"), view.getViewName());
                captureAudience.fireListeners(captureEvent);
				view = (MdView) getStorer().storeObject(view);
                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);
            }
        } catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * Each MODULE element becomes a stored program of type "PROCEDURE" under the current schema.
     * Its text is the concatenation of its LINES children.
     */
    private void captureModules(CaptureContext context,  XMLNode[] nodes) {
        CaptureAudience captureAudience = context.getAudience();
        try{
            for(int i=0; i<nodes.length; i++){
                MdStoredProgram storedProgram;			
                String funcName = XMLHelper.getNodeValue(nodes[i],"MODULENAME");
                XMLNode[] lineNodes = XMLHelper.getChildNodes(nodes[i],"LINES");
                StringBuffer funcText = new StringBuffer();
                // Each LINES text is followed by a newline, so two lines "a" and "b" produce
                // "a\nb\n", including a trailing newline.
                for(int j=0; j<lineNodes.length; j++){
                    Node lineNode = lineNodes[j];
                    funcText.append(lineNode.getTextContent());
                    funcText.append('\n');
                }
                DBObjectId schemaId = (DBObjectId) context.getContextVariable("SCHEMAID");
                storedProgram = new MdStoredProgram(schemaId, MY_LANGUAGE_ID);
                storedProgram.setName(funcName);
				storedProgram.setNativeSql(funcText.toString());
				storedProgram.setProgramtype("PROCEDURE");
                CaptureEvent captureEvent = new CaptureEvent(3,
                                                             MigrationAddinArb.getString("MD_STORED_PROGRAMS"),
															 storedProgram.getName());
                captureAudience.fireListeners(captureEvent);
				storedProgram = (MdStoredProgram) getStorer().storeObject(storedProgram);
                captureEvent.setEventId(4);
                captureAudience.fireListeners(captureEvent);
            }
        }catch(Exception ex){ 
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * Each RELATION element becomes a "FOREIGN KEY" constraint on the child table that references
     * the parent table. Both tables are resolved through m_IdCache from the exported table ids, so
     * the tables must have been captured earlier.
     */
    private void captureRelations(CaptureContext context,  XMLNode[] nodes) {
        try{
            for(int i=0; i<nodes.length; i++){
                MdConstraint constraint;
                String relName = XMLHelper.getNodeValue(nodes[i],"RELNAME");
                String parentTableId = XMLHelper.getNodeValue(nodes[i],"PARENTTBLID");
                String childTableId = XMLHelper.getNodeValue(nodes[i],"CHILDTBLID");
                String deleteCascade = XMLHelper.getNodeValue(nodes[i],"ISDELETECASCADE");
                String isEnforced = XMLHelper.getNodeValue(nodes[i],"ISENFORCED");
                // getId returns null for an exported id that was never cached, for example one
                // whose table failed to store.
                DBObjectId parentConstraintTableId = getId(parentTableId, "MD_TABLES");
                DBObjectId childConstraintTableId = getId(childTableId, "MD_TABLES");
                constraint = new MdConstraint(childConstraintTableId, MY_LANGUAGE_ID);
                constraint.setName(relName);
				constraint.setReftableId(parentConstraintTableId);
                constraint.setConstraintType("FOREIGN KEY");
				// A CASCADE delete clause is set only when the relation is both enforced and
				// cascading, each flagged by "1". Otherwise no delete clause is set.
				if (isEnforced.equals("1") && deleteCascade.equals("1")) {
                    constraint.setDeleteClause("CASCADE");
                }
                CaptureEvent captureEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_CONSTRAINTS"), constraint.getName());
                context.getAudience().fireListeners(captureEvent);
				// The constraint is stored before its columns so that the details can use the
				// stored constraint's key.
				constraint = (MdConstraint) getStorer().storeObject(constraint);
                captureEvent.setEventId(4);
                context.getAudience().fireListeners(captureEvent);
                XMLNode relationColumns = XMLHelper.getChildNode(nodes[i],"RELATION_COLUMNS");
                XMLNode[] relationColumnNodes = XMLHelper.getChildNodes(relationColumns,"RELATION_COLUMN");
                createRelationDetails(context, relationColumnNodes,constraint);
            }
        } catch(Exception ex){
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * Each RELATION_COLUMN produces two constraint details: the parent column with the ref flag
     * "Y", then the child column with "N".
     */
    private void createRelationDetails(CaptureContext context, XMLNode[] nodes, MdConstraint constraint) {
        DBObjectId reftabelColumnId;
        DBObjectId constraintTableColumnId;
        // Parent and child column details share one running position
        int position = 1;
        try {
            for(int i=0; i<nodes.length; i++){

                String parentColumnId = XMLHelper.getNodeValue(nodes[i],"PARENTCOLID");
                String childColumnId = XMLHelper.getNodeValue(nodes[i],"CHILDCOLID");
                reftabelColumnId = getId(parentColumnId, "MD_COLUMNS");
                constraintTableColumnId = getId(childColumnId, "MD_COLUMNS");
                // With two column pairs, the first parent gets position 1 and its child 2, and the
                // second parent gets 3 and its child 4.
                int nextPosition = createConstraintDetails(constraint.getKey(), reftabelColumnId, "Y", position, context);
                position = createConstraintDetails(constraint.getKey(), constraintTableColumnId, "N", nextPosition, context);
            }   
        } catch(Exception ex){
            Logger.getLogger(this.getClass().getName()).log( Level.WARNING, ex.getStackTrace()[0].toString(), ex );
        }
    }

    /**
     * Stores one constraint detail at the given position and returns position + 1, because of the
     * post-increment. Persistence and SQL exceptions propagate to the caller's catch block.
     */
    private int createConstraintDetails(DBObjectId constraintId,
	    DBObjectId columnId,
		String refFlag,
		int position,
		CaptureContext context)
		throws PersistenceException, SQLException {
		
        MdConstraintDetail constDetail;
		constDetail = new MdConstraintDetail(constraintId, position++);
		constDetail.setColumnId(columnId);
		constDetail.setRefFlag(refFlag);
        CaptureEvent captureEvent =
            new CaptureEvent(3,
                             MigrationAddinArb.getString("MD_CONSTRAINT_DETAILS"),
                             "");
        context.getAudience().fireListeners(captureEvent);
		constDetail = (MdConstraintDetail) getStorer().storeObject(constDetail);
        captureEvent.setEventId(4);
        context.getAudience().fireListeners(captureEvent);
        return position;
    }

    /**
     * Returns the stored key cached under the exported id and the metadata table name, or null
     * when no such entry exists.
     */
    private DBObjectId getId(String internalId, String tableName) {
        AccessId accessId = new AccessId(internalId, tableName);
        return m_IdCache.get(accessId);
    }

    public void setTableCellRenderer() {
        
    }

    /**
     * Maps the recognized version strings to 256, 512, 1024, 2048 and 4096. A null or unrecognized
     * string returns 4096, the same value as the last recognized version.
     */
    private static int toUAValue(String acs) {
        int uaValue = 0;

        if(acs == null)
            return 4096;
            
        if(acs.equals(VERSION_1997)) {
            uaValue = 256;
        } else if(acs.equals(VERSION_2000)) {
            uaValue = 512;
        } else if(acs.equals(VERSION_2002)) {
            uaValue = 1024;
        } else if(acs.equals(VERSION_2003)) {
            uaValue = 2048;
        } else if(acs.equals(VERSION_2007)) {
            uaValue = 4096;
        } else {
            uaValue = 4096;
        }
        
        return uaValue;
    }

    /**
     * Every store, lookup and commit in this class goes through this accessor rather than the
     * field, and it is protected so that a subclass can override it.
     */
    protected MigrationStorer getStorer() {
        return m_storer;
    }

    /**
     * A value key for m_IdCache made of an exported id and a metadata table name. Two instances
     * with equal fields are equal and hash alike, so a key built later in getId finds an entry put
     * earlier.
     */
    private static class AccessId {
        private String m_id;
        private String m_type;

        public AccessId(String id, String type) {
            super();
            setId(id);
            setType(type);
        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual multiplier 31 and treats a null field as 0,
            // which matches equals treating two nulls as equal.
            final int prime = 31;
            int result = 1;
            result =
prime * result + ((m_id == null) ? 0 : m_id.hashCode());
            result =
prime * result + ((m_type == null) ? 0 : m_type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes means an instance of a subclass is never equal to a plain
            // AccessId.
            if (getClass() != obj.getClass())
                return false;
            AccessId other = (AccessId) obj;
            if (m_id == null) {
                if (other.m_id != null)
                    return false;
            } else if (!m_id.equals(other.m_id))
                return false;
            if (m_type == null) {
                if (other.m_type != null)
                    return false;
            } else if (!m_type.equals(other.m_type))
                return false;
            return true;
        }

        public String getId() {
            return m_id;
        }

        public String getType() {
            return m_type;
        }

        /**
         * Changing the id or type of a key that is already in m_IdCache would change its hash, so
         * that entry could no longer be found. Keys are therefore only set in the constructor.
         */
        protected void setId(String m_id) {
            this.m_id = m_id;
        }

        protected void setType(String m_type) {
            this.m_type = m_type;
        }
    }
}
