package oracle.dbtools.migration.identifierMapping;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the class that is used to generate the XML that is used to preserve
 * the manual identifier mapping.
 */

public class GenerateMappingXML {

	/**
	 * Holds the values from the CREATE command; the repository connection may be null, in which
	 * case generateXML writes nothing.
	 */
	private IdentifierMappingCmd.IdentifierMappingDetails m_details = null;
	private Connection m_reposConn = null;

	/**
	 * Constructor for GenerateMappingXML.
	 * 
	 * @param connection
	 *            The database connection.
	 * @param imDetails
	 *            The object that contains the information from the CREATE
	 *            command.
	 */
	public GenerateMappingXML(Connection connection,
			IdentifierMappingCmd.IdentifierMappingDetails imDetails) {
		m_details = imDetails;
		m_reposConn = connection;
	}

	/**
	 * This method will generate the XML using the specified connection and
	 * IdentifierMappingDetails objects.
	 */
	public void generateXML() throws Exception {
		DBUtil dbutil = null;
		ResultSet rcapture = null;
		String connID = null;
		HashMap bindval = new HashMap();
    boolean isModelFound = false;

		// Lists every captured model as a name and id pair; the user's value may match either
		// column.
		String getCapturedModels = "select distinct CONNNAME, CONNID from MGV_ALL_DETAILS WHERE CAPTUREDORCONVERTED = 'CAPTURED'";

		// Check to ensure that the user entered a value for the Captured Model
		// name
		String capturedModel = m_details.getCapturedModel();
		// The model name is trimmed before the blank check, but the file name below is not, so a
		// file path made only of spaces passes.
		if (capturedModel == null || capturedModel.trim().equals("")) {
			throw new Exception(Messages
							.getString("GenerateMappingXML.2"));
		}

		// Check to ensure that the user entered a value for the MapFile
		String fileName = m_details.getFilePath();
		if (fileName == null || fileName.equals("")) {
			throw new Exception(Messages
							.getString("GenerateMappingXML.4"));
		}

		
		DocumentBuilder docBuilder;
		Document doc;
		if (m_reposConn != null) {
			try {
				dbutil = DBUtil.getInstance(m_reposConn);
				// The repository connection stays locked for the whole query and file write, and
				// the finally block always unlocks it.
				LockManager.lock(m_reposConn);
				rcapture = dbutil.executeOracleQuery(getCapturedModels,
						bindval);
				// connID keeps the id of the last row read, so it is only meaningful when a match
				// has broken the loop.
				while (rcapture.next()) {
					String capModSchema = rcapture.getString(1);
		      connID = rcapture.getString(2);

					// Validate that the given name is part of the repository
					if (capModSchema.equals(capturedModel)
          || connID.equals(capturedModel)) {
            isModelFound = true;
						break;
					}
				}

				// With no match, connID holds the last scanned row's id, so this check must run
				// before connID is used.
				if (!isModelFound) {
					throw new Exception(MessageFormat
									.format(Messages
											.getString("GenerateMappingXML.5"), //$NON-NLS-1$
											capturedModel));
				}
				
				docBuilder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();

				doc = docBuilder.newDocument();

				Element root = generateCaptureId(connID, doc);
				generateMap(dbutil, connID, root, doc);
				Transformer transformer = TransformerFactory.newInstance()
						.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				DOMSource source = new DOMSource(doc);
				File file = new File(fileName);
				StreamResult result = new StreamResult(file);
				// The transform writes the file, replacing any file already at that path.
				transformer.transform(source, result);

				// Inform the user that everything completed without an error
				if (file.exists()) {
					System.out.println(MessageFormat.format(
              Messages.getString("GenerateMappingXML.8"), //$NON-NLS-1$
              fileName));
				}
			}  finally {
				DBUtil.closeResultSet(rcapture);
				LockManager.unlock(m_reposConn);
			}
		}

	}

	/**
	 * Generates the root IdentifierMapping element for the XML and sets its
	 * captureId attribute.
	 * 
	 * @param captureID
	 *            The capture identifier (MGV_ALL_DETAILS.CONNID).
	 * @param doc
	 *            The XML document that is being created.
	 * @return Element The root IdentifierMapping element.
	 */
	private Element generateCaptureId(String captureID, Document doc) {

		Element rootEle = doc.createElement("IdentifierMapping");
		doc.appendChild(rootEle);
		// The created attribute node is never attached; setAttribute alone puts captureId on the
		// root.
		doc.createAttribute("captureId");
		rootEle.setAttribute("captureId", captureID);
		return rootEle;
	}

	/**
	 * Generates the DATABASE element for the XML. A DATABASE element represents
	 * the set of MGV_ALL_CATALOGS table entities that have the same username.
	 * 
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param capID
	 *            The capture identifier (MGV_ALL_DETAILS.CONNID).
	 * @param root
	 *            The document root element.
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateMap(DBUtil repUtil, String capID, Element root,
			Document doc) throws Exception {

		ResultSet rset = null;
		Element userEle = null;
		// CONNID is bound twice by name, and both occurrences take the same value.
		String getCatalogs = "select distinct s.project_name, s.username from mgv_all_catalogs s, mgv_all_details t where s.connection_id = :CONNID and t.connid = :CONNID  and t.capturedorconverted = 'CAPTURED'";

		HashMap<String, String> bindvalues = new HashMap<String, String>();
		if (repUtil != null) {

			// Only one database element is created. Each catalog row overwrites its attributes, so
			// the last row's values remain. Appending an existing child again leaves it in place
			// rather than adding a copy.
			userEle = doc.createElement("database");

			bindvalues.put("CONNID", capID);
			try {
				rset = repUtil.executeOracleQuery(getCatalogs, bindvalues);

				while (rset.next()) {
					String dbName = rset.getString(1);
					String dbUser = rset.getString(2);

					// Create the DATABASE element's attributes
					doc.createAttribute("databaseName");
					userEle.setAttribute("databaseName", dbName);
					doc.createAttribute("userName");
					userEle.setAttribute("userName", dbUser);

					// When the query returns no rows, the database element is never attached, and
					// the schemas built under it are left out of the document.
					root.appendChild(userEle);
				}
				// Schemas are generated once, after all catalog rows, and all hang under the
				// single database element.
				generateSchemas(userEle, doc, capID, repUtil);
			} finally {
				DBUtil.closeResultSet(rset);
			}
		}
	}

	/**
	 * Generates the SCHEMAS element for the XML. A SCHEMAS element represents
	 * the collection of MD_SCHEMAS entities that are within the given database.
	 * 
	 * @param userEle
	 *            The DATABASE element.
	 * @param doc
	 *            The XML Document that is being created.
	 * @param capID
	 *            The capture identifier (MGV_ALL_DETAILS.CONNID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateSchemas(Element userEle, Document doc, String capID,
			DBUtil repUtil) throws Exception {

		ResultSet rset = null;
		Element schemas = null;
		String getSchemas = "select s.schemaname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where connid = :CONNID  and s.objtype = 'MD_SCHEMAS' and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";

		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("CONNID", capID);
		try {
			rset = repUtil.executeOracleQuery(getSchemas, bindvalues);

			while (rset.next()) {
				// The search runs over the whole document, so every schema row shares the first
				// "schemas" element found.
				schemas = findString("schemas", doc);
				if (schemas == null) {
					schemas = doc.createElement("schemas");
					userEle.appendChild(schemas);
				}

				String schemaName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);

				Element schema = setData(doc, "schema", objID, qualifiedName,
						schemaName, newIdentifier, transformed);
				schemas.appendChild(schema);

				// Children are emitted in a fixed order: tables, constraints, programs, sequences,
				// triggers, views, indexes. Each group element is created only when its query
				// returns rows. The schema objid serves as the schemaid bind.
				generateTables(schema, objID, repUtil, doc);
				generateConstraints(schema, objID, repUtil, doc);
				generateStoredPrograms(schema, objID, repUtil, doc);
				generateSequences(schema, objID, repUtil, doc);
				generateTriggers(schema, objID, repUtil, doc);
				generateViews(schema, objID, repUtil, doc);
				generateIndexes(schema, objID, repUtil, doc);
			}
		} finally {
			DBUtil.closeResultSet(rset);
		}
	}

	/**
	 * Generates the data for an XML entity element.
	 * 
	 * @param doc
	 *            The XML Document that is being created.
	 * @param entityType
	 *            The entity element name (i.e. schema, table, etc.)
	 * @param internalObjID
	 *            The internal object identifier (MGV_ALL_DETAILS.OBJID).
	 * @param qualifiedSourceName
	 *            The object's fully qualified source name (MGV_ALL_DETAILS.QUALIFIEDNAME).
	 * @param sourceName
	 *            The object's source name.
	 * @param targetName
	 *            The target name (MD_DERIVATIVES.NEW_IDENTIFIER).
	 * @param transformed
	 *            The object's transformed state (MD_DERIVATIVES.TRANSFORMED).
	 * @return An Element for the entity type.
	 */
	private Element setData(Document doc, String entityType,
			String internalObjID, String qualifiedSourceName, 
			String sourceName, String targetName, String transformed) {

		// Used for every entity type except stored programs, which call setAttributes directly.
		Element elements = doc.createElement(entityType);
		// Create the element's attributes
		setAttributes(doc, elements, internalObjID, qualifiedSourceName, 
				sourceName, targetName, transformed);
		return elements;
	}

	/**
	 * Creates the mapping data attributes for a mapping entity.
	 * 
	 * @param doc
	 *            The XML Document that is being created.
	 * @param elements
	 *            The XML Element for the entity.
	 * @param internalObjID
	 *            The internal object identifier (MGV_ALL_DETAILS.OBJID).
	 * @param qualifiedSourceName
	 *            The object's fully qualified source name (MGV_ALL_DETAILS.QUALIFIEDNAME).
	 * @param sourceName
	 *            The object's source name.
	 * @param targetName
	 *            The target name (MD_DERIVATIVES.NEW_IDENTIFIER).
	 * @param transformed
	 *            The object's transformed state (MD_DERIVATIVES.TRANSFORMED).
	 */
	private void setAttributes(Document doc, Element elements,
			String internalObjID, String qualifiedSourceName, 
			String sourceName, String targetName, String transformed) {
		// Each createAttribute result is discarded; the setAttribute calls alone define the
		// output. Null values from the query are passed through unchanged.
		doc.createAttribute("internalObjID");
		elements.setAttribute("internalObjID", internalObjID);
		doc.createAttribute("qualifiedSourceName");
		elements.setAttribute("qualifiedSourceName", qualifiedSourceName);
		doc.createAttribute("sourceName");
		elements.setAttribute("sourceName", sourceName);
		doc.createAttribute("targetName");
		elements.setAttribute("targetName", targetName);
		doc.createAttribute("transformed");
		elements.setAttribute("transformed", transformed);
	}

	/**
	 * Generates the TABLES element for the XML. A TABLES element represents
	 * the collection of MD_TABLES entities that are within the given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateTables(Element schemas, String schemaID,
			DBUtil repUtil, Document doc) throws Exception {
		Element schModelEle;
		ResultSet rset = null;
		String getTables = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_TABLES' and s.schemaid = :SCHID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getTables, bindvalues);

			while (rset.next()) {
				// getElementsByTagName searches all descendants, so a "tables" element nested
				// deeper under this node would also be found.
				schModelEle = findString("tables", schemas);
				if (schModelEle == null) {
					schModelEle = doc.createElement("tables");
					schemas.appendChild(schModelEle);
				}

				String tableName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);

				Element table = setData(doc, "table", objID, qualifiedName, 
						tableName, newIdentifier, transformed);
				schModelEle.appendChild(table);

				// Columns are bound by both the schema id and the table objid.
				generateColumns(table, schemaID, objID, repUtil, doc);
			}

		} finally {
			DBUtil.closeResultSet(rset);
		}

	}

	/**
	 * Generates the COLUMNS element for the XML. A COLUMNS element represents
	 * the collection of MD_COLUMNS entities that are within the given table.
	 * 
	 * @param tables
	 *            The TABLE element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param tableID
	 *            The internal table identifier (MGV_ALL_DETAILS.MAINOBJID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateColumns(Element tables, String schemaID,
			String tableID, DBUtil repUtil, Document doc) throws Exception {
		ResultSet rset = null;
		Element columns = null;
		String getColumns = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_COLUMNS' AND s.schemaid = :SCHID and s.mainobjid = :TBLID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		bindvalues.put("TBLID", tableID);
		try {
			rset = repUtil.executeOracleQuery(getColumns, bindvalues);
			while (rset.next()) {
				columns = findString("columns", tables);
				if (columns == null) {
					columns = doc.createElement("columns");
					tables.appendChild(columns);
				}

				String columnName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);

				Element column = setData(doc, "column", objID, qualifiedName,
						columnName, newIdentifier, transformed);
				columns.appendChild(column);

			}
		} finally {
			DBUtil.closeResultSet(rset);
		}
	}

	/**
	 * Returns the first descendant element of the given node with the given
	 * tag name, or null if there is none.
	 */
	private Element findString(String id, Node item) {
		// Returns the first matching descendant in document order. A node that is neither an
		// Element nor a Document leaves the list null, and the loop then throws.
		NodeList list = null;
		Element element = null;

		if (item instanceof Element) {
			element = (Element) item;
			list = element.getElementsByTagName(id);

		}

		else if (item instanceof Document) {
			Document doc = (Document) item;
			list = doc.getElementsByTagName(id);
		}

		for (int k = 0; k < list.getLength(); k++) {
			Node stringNode = list.item(k);

			if (stringNode != null) {
				// getElementsByTagName already filters by name, so this check always passes for
				// elements it returns.
				if (stringNode.getNodeName().equals(id)) {
					return (Element) stringNode;
				}
			}
		}
		return null;
	}

	/**
	 * Generates the FUNCTIONS and PROCEDURES elements for the XML from the
	 * MD_STORED_PROGRAMS entities that are within the given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateStoredPrograms(Element schemas, String schemaID,
			DBUtil repUtil, Document doc) throws Exception {
		Element stored = null;
		Element programs = null;
		ResultSet rset = null;
		// The stored-programs view is joined on schema id and on the program's objid, so each
		// program row pairs only with its own program type.
		String getStoredPrograms = "select distinct t.objname, t.objid, t.qualifiedname, s.programtype, q.NEW_IDENTIFIER, q.TRANSFORMED from mgv_all_details t, mgv_all_stored_programs s, MD_DERIVATIVES q where objtype = 'MD_STORED_PROGRAMS' and t.schemaid = :SCHID and s.schema_id = :SCHID and s.stored_program_id = t.objid and t.capturedorconverted = 'CAPTURED' and t.objtype = q.SRC_TYPE and t.objid = q.SRC_ID and q.DERIVATIVE_REASON = 'SCRATCH'";

		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getStoredPrograms, bindvalues);
			while (rset.next()) {

				String spName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String programType = rset.getString(4);
				String newIdentifier = rset.getString(5);
				String transformed = rset.getString(6);

				// The type must be exactly "FUNCTION" or "PROCEDURE". A null or any other type is
				// skipped.
				stored = null;
				programs = null;
				if ("FUNCTION".equals(programType)) {
					programs = findString("functions", schemas);
					if (programs == null) {
						programs = doc.createElement("functions");
						schemas.appendChild(programs);
					}
					stored = doc.createElement("function");
				}

				else if ("PROCEDURE".equals(programType)) {
					programs = findString("procedures", schemas);
					if (programs == null) {
						programs = doc.createElement("procedures");
						schemas.appendChild(programs);
					}
					stored = doc.createElement("procedure");
				}

				if (stored == null) {
					continue;
				}

				// Stored programs use the same five attributes as the other entities, but each one
				// sits under a "functions" or "procedures" group instead of a single group.
				setAttributes(doc, stored, objID, qualifiedName, spName,
						newIdentifier, transformed);
				programs.appendChild(stored);
			}

		} finally {
			DBUtil.closeResultSet(rset);
		}
	}

	/**
	 * Generates the SEQUENCES element for the XML. A SEQUENCES element
	 * represents the collection of MD_SEQUENCES entities that are within the
	 * given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateSequences(Element schemas, String schemaID,
			DBUtil repUtil, Document doc) throws Exception {
		ResultSet rset = null;
		Element sequenceEle = null;
		String getSequences = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_SEQUENCES' and s.schemaid = :SCHID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getSequences, bindvalues);
			while (rset.next()) {
				sequenceEle = findString("sequences", schemas);
				if (sequenceEle == null) {
					sequenceEle = doc.createElement("sequences");
					schemas.appendChild(sequenceEle);
				}

				String sequenceName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);
				Element sequence = setData(doc, "sequence", objID,
						qualifiedName, sequenceName, newIdentifier, transformed);
				sequenceEle.appendChild(sequence);

			}
		} finally {
			DBUtil.closeResultSet(rset);
		}
	}

	/**
	 * Generates the TRIGGERS element for the XML. A TRIGGERS element represents
	 * the collection of MD_TRIGGERS entities that are within the given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateTriggers(Element schemas, String schemaID,
			DBUtil repUtil, Document doc) throws Exception {
		ResultSet rset = null;
		Element triggerEle = null;

		String getTriggers = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_TRIGGERS' and s.schemaid = :SCHID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getTriggers, bindvalues);
			while (rset.next()) {
				triggerEle = findString("triggers", schemas);
				if (triggerEle == null) {
					triggerEle = doc.createElement("triggers");
					schemas.appendChild(triggerEle);
				}

				String triggerName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);
				Element trigger = setData(doc, "trigger", objID, qualifiedName, 
						triggerName, newIdentifier, transformed);
				triggerEle.appendChild(trigger);

			}

		} finally {
			DBUtil.closeResultSet(rset);
		}

	}

	/**
	 * Generates the VIEWS element for the XML. A VIEWS element represents the
	 * collection of MD_VIEWS entities that are within the given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateViews(Element schemas, String schemaID, DBUtil repUtil,
			Document doc) throws Exception {
		ResultSet rset = null;
		Element viewEle = null;
		String getViews = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_VIEWS' and s.schemaid = :SCHID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getViews, bindvalues);
			while (rset.next()) {
				viewEle = findString("views", schemas);
				if (viewEle == null) {
					viewEle = doc.createElement("views");
					schemas.appendChild(viewEle);
				}

				String viewName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);
				Element view = setData(doc, "view", objID, qualifiedName, 
						viewName, newIdentifier, transformed);
				viewEle.appendChild(view);

			}
		} finally {
			DBUtil.closeResultSet(rset);
		}

	}

	/**
	 * Generates the INDEXES element for the XML. A INDEXES element represents
	 * the collection of MD_INDEXES entities that are within the given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateIndexes(Element schemas, String schemaID,
			DBUtil repUtil, Document doc) throws Exception {
		ResultSet rset = null;
		Element indexEle = null;
		String getIndexes = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_INDEXES' and s.schemaid = :SCHID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getIndexes, bindvalues);
			while (rset.next()) {
				indexEle = findString("indexes", schemas);
				if (indexEle == null) {
					indexEle = doc.createElement("indexes");
					schemas.appendChild(indexEle);
				}

				String indexName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);
				Element index = setData(doc, "index", objID, qualifiedName, 
						indexName, newIdentifier, transformed);
				indexEle.appendChild(index);

			}

		} finally {
			DBUtil.closeResultSet(rset);
		}

	}

	/**
	 * Generates the CONSTRAINTS element for the XML. A CONSTRAINTS element
	 * represents the collection of MD_CONSTRAINTS entities that are within the
	 * given schema.
	 * 
	 * @param schemas
	 *            The SCHEMA element.
	 * @param schemaID
	 *            The internal schema identifier (MGV_ALL_DETAILS.SCHEMAID).
	 * @param repUtil
	 *            The database utility (DBUtil).
	 * @param doc
	 *            The XML Document that is being created.
	 * @exception Exception
	 *                Thrown if a repository query fails.
	 */
	private void generateConstraints(Element schemas, String schemaID,
			DBUtil repUtil, Document doc) throws Exception {
		ResultSet rset = null;
		Element constraintEle = null;
		String getConstraints = "select s.objname, s.objid, s.qualifiedname, t.NEW_IDENTIFIER, t.TRANSFORMED from mgv_all_details s, MD_DERIVATIVES t where s.objtype = 'MD_CONSTRAINTS' and s.schemaid = :SCHID and s.capturedorconverted = 'CAPTURED' and s.objtype = t.SRC_TYPE and s.objid = t.SRC_ID and t.DERIVATIVE_REASON = 'SCRATCH'";
		HashMap<String, String> bindvalues = new HashMap<String, String>();

		bindvalues.put("SCHID", schemaID);
		try {
			rset = repUtil.executeOracleQuery(getConstraints, bindvalues);
			while (rset.next()) {
				constraintEle = findString("constraints", schemas);
				if (constraintEle == null) {
					constraintEle = doc.createElement("constraints");
					schemas.appendChild(constraintEle);
				}

				String constraintName = rset.getString(1);
				String objID = rset.getString(2);
				String qualifiedName = rset.getString(3);
				String newIdentifier = rset.getString(4);
				String transformed = rset.getString(5);
				Element constraint = setData(doc, "constraint", objID, qualifiedName, 
						constraintName, newIdentifier, transformed);
				constraintEle.appendChild(constraint);

			}

		} finally {
			DBUtil.closeResultSet(rset);
		}

	}

}
