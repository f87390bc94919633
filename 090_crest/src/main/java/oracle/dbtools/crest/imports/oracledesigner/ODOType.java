/*
 * Imports collection types and structured (object) types from a versioned repository into the
 * design model. extract lists the types found in each selected folder as ODObject entries, using
 * either the workarea context or the latest version on a branch. generate takes the chosen
 * entries, records their properties in DummyObject maps held in the two public lists, creates
 * every design object and registers it with the extraction handler under its repository ID, and
 * only then fills in element types, attributes, methods, arguments and bodies. The five cached
 * statements are shared by those steps and live only for one generate call.
 */
package oracle.dbtools.crest.imports.oracledesigner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Method;
import oracle.dbtools.crest.model.design.datatypes.MethodParam;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Handler for the type category; the two public lists and the cached statements are instance
 * state, so one instance should serve one import at a time.
 */
public class ODOType extends AbstractObjectHandler {

	/**
	 * Returned by getType as the category this handler serves.
	 */
	public final static String OBJECT_TYPE = "TYPE";
	/**
	 * Tags put on extracted entries; generateCollectionTypes and generateStructuredTypes match
	 * these case-insensitively to pick the entries each one handles.
	 */
	public final static String OBJECT_TYPE_COLLECTION = "COLLECTION TYPE";
	public final static String OBJECT_TYPE_STRUCTURE = "STRUCTURED TYPE";

	/**
	 * DummyObject entries appended by generateCollectionTypes and read by createCollectionTypes
	 * and initCollectionTypesProperties; nothing here clears it, so entries remain across generate
	 * calls on the same instance.
	 */
	public List collectionTypes = new ArrayList();
	public List structuredTypes = new ArrayList();

	private static final Logger LOGGER = new Logger(ODOType.class);

	/**
	 * Statements prepared lazily on first use during generate and reused for every type or method;
	 * generate nulls them at the start and closes them in its finally block.
	 */
	PreparedStatement attr_statement;
	PreparedStatement m_statement;
	PreparedStatement ma_statement;
	PreparedStatement mb_statement;
	PreparedStatement mbranch_statement;

	/**
	 * ODOType Constructor
	 */
	public ODOType(final ODExtractionHandler eh, final ApplicationView av) {
		super(eh, av);
	}

	public String getType() {
		return OBJECT_TYPE;
	}

	/**
	 * Collection entries come first in the result, followed by structured entries, each group in
	 * per-folder query order.
	 */
	public List extract(Connection con, List branches) throws Exception {
		List types = new ArrayList();
		types.addAll(extractCollectionTypes(con, branches));
		types.addAll(extractStructuredTypes(con, branches));
		return types;
	}

	/**
	 * For each selected folder entry, runs one of two queries. Folders with no sub-branches use
	 * the workarea context; folders with a branch take the latest version on that branch. A
	 * selected entry that has sub-branches but a null branch yields nothing. Each query is
	 * prepared once per call, reused for every folder and closed at the end.
	 */
	public List extractCollectionTypes(Connection con, List branches) throws Exception {
		PreparedStatement pstmt_withbranch = null;
		PreparedStatement pstmt_withoutbranch = null;
		// This local list shadows the field of the same name, so extraction never touches the
		// state that generate fills.
		List collectionTypes = new ArrayList();
		for (int i = 0; i < branches.size(); i++) {
			ODObject branch = (ODObject) branches.get(i);
			if (branch.isSelected()) {
				if (branch.branches.size() == 0) {
					ResultSet rs = null;
					// Prepared only on the first folder that needs it; later folders just rebind
					// the three parameters.
					if (pstmt_withoutbranch == null) {
						StringBuffer sb = new StringBuffer();
						sb.append("select  a.NAME,a.ID,a.ivid    ");
						sb.append("from CI_ORACLE_COLLECTION_TYPES a,sdd_folder_members b , i$sdd_wa_context cc ");
						sb.append("where ");
						sb.append(" a.ID = b.member_object and b.folder_reference = ? ");
						sb.append(" and b.PARENT_IVID = ? ");
						// A row is kept only when its exact version is part of the workarea
						// context and is not in the wastebasket.
						sb.append("and cc.workarea_irid = ?  and a.ivid = cc.object_ivid and cc.wastebasket ='N' "); //$NON-NLS-1$
						sb.append(" order by name ");
						pstmt_withoutbranch = con.prepareStatement(sb.toString());
					}
					try {
						pstmt_withoutbranch.setString(1, branch.getIrid());
						pstmt_withoutbranch.setString(2, branch.ivid);
						pstmt_withoutbranch.setString(3, branch.wa_irid);
						rs = pstmt_withoutbranch.executeQuery();
					} catch (SQLException sqe) {
						LOGGER.error("ODOCollectionType.extract(): " + sqe.getMessage()); //$NON-NLS-1$
					}
					if (rs != null) {
						while (rs.next()) {
							String name = rs.getString(1);
							String id = rs.getString(2);
							String ivid = rs.getString(3);

							// Each row becomes an entry tagged as a collection type, carrying its
							// version id and the parent folder's name and id.
							ODObject odoType = new ODObject(true, name, OBJECT_TYPE_COLLECTION, id);
							odoType.ivid = ivid;
							odoType.setParentName(branch.getName());
							odoType.setParentID(branch.getIrid());

							collectionTypes.add(odoType);
						}
						rs.close();
					}
				} else if (branch.branch != null) {
					ResultSet rs = null;
					if (pstmt_withbranch == null) {
						StringBuffer sb = new StringBuffer();
						sb.append("select  a.NAME,a.ID,a.ivid ");
						sb.append("from CI_ORACLE_COLLECTION_TYPES a,sdd_folder_members b ");
						sb.append("where ");
						sb.append(" a.ID = b.member_object and b.folder_reference = ? ");
						sb.append(" and b.PARENT_IVID = ? ");
						// The EXISTS test requires that some version of the object belongs to the
						// workarea, whichever version it is.
						sb.append("AND EXISTS \n");
						sb.append("(SELECT 1 \n");
						sb.append("FROM CI_ORACLE_COLLECTION_TYPES F, \n");
						sb.append("  I$sdd_Wa_Context C \n");
						sb.append("WHERE a.Irid        = F.Irid \n");
						sb.append("AND F.Ivid          = C.Object_Ivid \n");
						sb.append("AND C.Workarea_Irid = ? \n");
						sb.append(")");
						// Picks the version with the highest sequence_in_branch on the branch,
						// ignoring wastebasket versions. Example: sequences 1, 2 and 3 with 3 in
						// the wastebasket give max 2, so version 2 is returned.
						sb.append(" and a.ivid = ");
						sb.append(" (select ivid from i$sdd_object_versions v ");
						sb.append("  where "); //$NON-NLS-1$
						sb.append("  a.id = v.irid and "); //$NON-NLS-1$
						sb.append("  branch_id = ? ");
						sb.append("  and sequence_in_branch  is not null");
						sb.append("  and wastebasket='N' "); //$NON-NLS-1$
						sb.append("  and sequence_in_branch = ");
						sb.append("   ( ");
						sb.append("   select max(sequence_in_branch) from i$sdd_object_versions v2 ");
						sb.append("     where "); //$NON-NLS-1$
						sb.append("     v2.irid = a.id");
						sb.append("     and branch_id = ? ");
						sb.append("     and sequence_in_branch  is not null ");
						sb.append("     and wastebasket='N' "); //$NON-NLS-1$
						sb.append("   ) "); //$NON-NLS-1$
						sb.append("  )");
						sb.append(" order by name ");
						pstmt_withbranch = con.prepareStatement(sb.toString());
					}
					try {
						pstmt_withbranch.setString(1, branch.getIrid());
						pstmt_withbranch.setString(2, branch.ivid);
						pstmt_withbranch.setString(3, branch.wa_irid);
						pstmt_withbranch.setString(4, branch.branch.getId());
						// The branch id is bound twice because it appears in both the version
						// subquery and the nested max subquery.
						pstmt_withbranch.setString(5, branch.branch.getId());
						rs = pstmt_withbranch.executeQuery();
					} catch (SQLException sqe) {
						LOGGER.error("ODOCollectionType.extract(): " + sqe.getMessage()); //$NON-NLS-1$
					}
					if (rs != null) {
						while (rs.next()) {
							String name = rs.getString(1);
							String id = rs.getString(2);
							String ivid = rs.getString(3);
							ODObject odoType = new ODObject(true, name, OBJECT_TYPE_COLLECTION, id);
							odoType.ivid = ivid;
							// The branch is copied onto the entry; generateCollectionTypes does
							// not read it.
							odoType.branch = branch.branch;
							odoType.setParentName(branch.getName());
							odoType.setParentID(branch.getIrid());
							collectionTypes.add(odoType);
						}
						rs.close();
					}
				}
			}
		}
		if (pstmt_withbranch != null) {
			pstmt_withbranch.close();
		}
		if (pstmt_withoutbranch != null) {
			pstmt_withoutbranch.close();
		}
		return collectionTypes;
	}

	/**
	 * Same flow as extractCollectionTypes, but it reads object types and tags the rows as
	 * structured types. The entries it returns are what generateStructuredTypes later receives.
	 */
	public List extractStructuredTypes(Connection con, List branches) throws Exception {
		PreparedStatement pstmt_withbranch = null;
		PreparedStatement pstmt_withoutbranch = null;
		List structuredTypes = new ArrayList();
		for (int i = 0; i < branches.size(); i++) {
			ODObject branch = (ODObject) branches.get(i);
			if (branch.isSelected()) {
				if (branch.branches.size() == 0) {
					ResultSet rs = null;
					if (pstmt_withoutbranch == null) {
						StringBuffer sb = new StringBuffer();
						sb.append("select  a.NAME,a.ID,a.ivid    "); //$NON-NLS-1$
						sb.append("from ci_oracle_object_types a,sdd_folder_members b , i$sdd_wa_context cc ");
						sb.append("where ");
						sb.append(" a.ID = b.member_object and b.folder_reference = ? ");
						sb.append(" and b.PARENT_IVID = ? ");
						sb.append("and cc.workarea_irid = ?  and a.ivid = cc.object_ivid and cc.wastebasket ='N' "); //$NON-NLS-1$
						sb.append(" order by name ");
						pstmt_withoutbranch = con.prepareStatement(sb.toString());
					}
					try {
						pstmt_withoutbranch.setString(1, branch.getIrid());
						pstmt_withoutbranch.setString(2, branch.ivid);
						pstmt_withoutbranch.setString(3, branch.wa_irid);
						rs = pstmt_withoutbranch.executeQuery();
					} catch (SQLException sqe) {
						LOGGER.error("ODOStructuredType.extract(): " + sqe.getMessage()); //$NON-NLS-1$
					}
					if (rs != null) {
						while (rs.next()) {
							String name = rs.getString(1);
							String id = rs.getString(2);
							String ivid = rs.getString(3);
							ODObject odoType = new ODObject(true, name, OBJECT_TYPE_STRUCTURE, id);
							odoType.ivid = ivid;
							odoType.setParentName(branch.getName());
							odoType.setParentID(branch.getIrid());
							structuredTypes.add(odoType);
						}
						rs.close();
					}
				} else if (branch.branch != null) {
					ResultSet rs = null;
					if (pstmt_withbranch == null) {
						StringBuffer sb = new StringBuffer();
						sb.append("select  a.NAME,a.ID,a.ivid ");
						sb.append("from ci_oracle_object_types a,sdd_folder_members b ");
						sb.append("where ");
						sb.append(" a.ID = b.member_object and b.folder_reference = ? ");
						sb.append(" and b.PARENT_IVID = ? ");
						sb.append("AND EXISTS \n");
						sb.append("(SELECT 1 \n");
						sb.append("FROM ci_oracle_object_types F, \n");
						sb.append("  I$sdd_Wa_Context C \n");
						sb.append("WHERE a.Irid        = F.Irid \n");
						sb.append("AND F.Ivid          = C.Object_Ivid \n");
						sb.append("AND C.Workarea_Irid = ? \n");
						sb.append(")");
						sb.append(" and a.ivid = ");
						sb.append(" (select ivid from i$sdd_object_versions v "); //$NON-NLS-1$
						sb.append("  where "); //$NON-NLS-1$
						sb.append("  a.id = v.irid and "); //$NON-NLS-1$
						sb.append("  branch_id = ? ");
						sb.append("  and sequence_in_branch  is not null"); //$NON-NLS-1$
						sb.append("  and wastebasket='N' "); //$NON-NLS-1$
						sb.append("  and sequence_in_branch = ");
						sb.append("   ( ");
						sb.append("   select max(sequence_in_branch) from i$sdd_object_versions v2 ");
						sb.append("     where "); //$NON-NLS-1$
						sb.append("     v2.irid = a.id");
						sb.append("     and branch_id = ? ");
						sb.append("     and sequence_in_branch  is not null ");
						sb.append("     and wastebasket='N' "); //$NON-NLS-1$
						sb.append("   ) "); //$NON-NLS-1$
						sb.append("  )");
						sb.append(" order by name ");
						pstmt_withbranch = con.prepareStatement(sb.toString());
					}
					try {
						pstmt_withbranch.setString(1, branch.getIrid());
						pstmt_withbranch.setString(2, branch.ivid);
						pstmt_withbranch.setString(3, branch.wa_irid);
						pstmt_withbranch.setString(4, branch.branch.getId());
						pstmt_withbranch.setString(5, branch.branch.getId());
						rs = pstmt_withbranch.executeQuery();
					} catch (SQLException sqe) {
						LOGGER.error("ODOStructuredType.extract(): " + sqe.getMessage()); //$NON-NLS-1$
					}
					if (rs != null) {
						while (rs.next()) {
							String name = rs.getString(1);
							String id = rs.getString(2);
							String ivid = rs.getString(3);
							ODObject odoType = new ODObject(true, name, OBJECT_TYPE_STRUCTURE, id);
							odoType.ivid = ivid;
							// Kept so that generateStructuredTypes can pass the branch on, and
							// initStructuredTypeMethods then picks the method versions on that
							// branch.
							odoType.branch = branch.branch;
							odoType.setParentName(branch.getName());
							odoType.setParentID(branch.getIrid());
							structuredTypes.add(odoType);
						}
						rs.close();
					}
				}
			}
		}
		if (pstmt_withbranch != null) {
			pstmt_withbranch.close();
		}
		if (pstmt_withoutbranch != null) {
			pstmt_withoutbranch.close();
		}
		return structuredTypes;

	}

	/**
	 * The order matters. Every collection and structured type is created and registered before any
	 * properties are read, because element types and attribute references are resolved through
	 * getImportedObject. Resolving them earlier would return null for types that come later in the
	 * list. The finally block closes any cached statement even when a step throws.
	 */
	public void generate(Connection con, List branches, ImportLogger ig) throws Exception {
		// Resets the cached statements so this call prepares them against the given connection
		// rather than reusing ones from an earlier call.
		attr_statement = null;
		m_statement = null;
		ma_statement = null;
		mb_statement = null;
		mbranch_statement = null;

		try {
			generateCollectionTypes(con, branches, ig);
			generateStructuredTypes(con, branches, ig);
			createCollectionTypes();
			createStructuredTypes();
			initCollectionTypesProperties(con);
			initStructuredTypesProperties(con, ig);
		} finally {
			if (attr_statement != null) {
				attr_statement.close();
			}
			if (m_statement != null) {
				m_statement.close();
			}
			if (ma_statement != null) {
				ma_statement.close();
			}
			if (mb_statement != null) {
				mb_statement.close();
			}
			if (mbranch_statement != null) {
				mbranch_statement.close();
			}
		}

	}

	/**
	 * Creates an empty collection type per entry, setting only its name, and registers it under
	 * its repository ID so that later lookups by that ID find it.
	 */
	private void createCollectionTypes() {
		Iterator it = collectionTypes.iterator();
		while (it.hasNext()) {
			DummyObject dummy = (DummyObject) it.next();

			CollectionType collType = getDesign().getDataTypesDesign().createCollectionType();
			collType.setName((String) dummy.getProperty("NAME"));
			getExtractionHandler().addToImportedObjects((String) dummy.getProperty("ID"), collType);
		}
	}

	/**
	 * Same as createCollectionTypes for structured types. Registration here is what lets
	 * collection element types and attribute references resolve to these objects.
	 */
	private void createStructuredTypes() {
		Iterator it = structuredTypes.iterator();
		while (it.hasNext()) {
			DummyObject dummy = (DummyObject) it.next();

			StructuredType structType = getDesign().getDataTypesDesign().createStructuredType();
			structType.setName((String) dummy.getProperty("NAME"));
			getExtractionHandler().addToImportedObjects((String) dummy.getProperty("ID"), structType);
		}
	}

	/**
	 * Resolves the pending collection type by ID and configures it from the stored row values. The
	 * numeric properties are always boxed Integers set by generateCollectionTypes, so unboxing
	 * them cannot hit null; SQL NULLs were already turned into 0.
	 */
	private void initCollectionTypesProperties(Connection con) throws Exception {
		Iterator it = collectionTypes.iterator();
		while (it.hasNext()) {
			DummyObject dummy = (DummyObject) it.next();

			CollectionType collType = (CollectionType) getExtractionHandler().getImportedObject((String) dummy.getProperty("ID"));
			String collectionOf = (String) dummy.getProperty("COLLECTION_OF");
			String collectionType = (String) dummy.getProperty("COLLECTION_TYPE");
			String objectRefFlag = (String) dummy.getProperty("OBJECT_REF_FLAG");
			String objectTypeRef = (String) dummy.getProperty("ORACLE_OBJECT_TYPE_REFERENCE");
			String scalarDatatype = (String) dummy.getProperty("SCALAR_DATATYPE");
			int scalarDecPlace = ((Integer) dummy.getProperty("SCALAR_DECIMAL_PLACES")).intValue();
			int scalarMaxLen = ((Integer) dummy.getProperty("SCALAR_MAXIMUM_LENGTH")).intValue();
			int varrayLimit = ((Integer) dummy.getProperty("VARRAY_LIMIT")).intValue();
			// Only NESTED TABLE gives a plain collection; any other value, including null, gives
			// an array bounded by the stored limit.
			if ("NESTED TABLE".equalsIgnoreCase(collectionType)) {
				collType.setCollectionType();
			} else {
				collType.setArrayType();
				collType.setMaxElement(varrayLimit);
			}
			// Scalar elements map the stored datatype name to a logical type for the current
			// RDBMS. If no type is found, the element stays untyped and nothing is logged.
			if ("SCALAR".equalsIgnoreCase(collectionOf)) {
				String mappedDatatype = StandardDatatypeNames.getUsedDatatypeName(scalarDatatype);
				LogicalDatatype collDT = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), mappedDatatype);
				if (collDT != null) {
					collType.getElementType().setType(collDT);
					// Example: NUMBER with maximum length 10 and 2 decimal places gives precision
					// 10 and scale 2. VARCHAR2 with length 30 and 0 decimal places gives size
					// "30".
					if (scalarDecPlace > 0){
						collType.getElementType().setPrecision(scalarMaxLen);
						collType.getElementType().setScale(scalarDecPlace);
					}
					else {
						collType.getElementType().setSize(Integer.toString(scalarMaxLen));
					}
				}
			} else if (objectTypeRef != null) {
				StructuredType structType = (StructuredType) getExtractionHandler().getImportedObject(objectTypeRef);
				if (structType != null) {
					collType.getElementType().setType(structType);
					if ("Y".equalsIgnoreCase(objectRefFlag)) {
						collType.getElementType().setReference(true);
					}
				}
			}
			// get notes and comments
			setNotesAndComments(con, collType, (String) dummy.getProperty("ID"), (String) dummy.getProperty("ivid"));
		}
	}

	/**
	 * For each structured type, sets notes and then attributes, then methods. The "branch"
	 * property is absent for unbranched entries, so the method lookup receives null there and uses
	 * the plain query.
	 */
	private void initStructuredTypesProperties(Connection con, ImportLogger ig) throws Exception {
		Iterator it = structuredTypes.iterator();
		while (it.hasNext()) {
			DummyObject dummy = (DummyObject) it.next();

			String id = (String) dummy.getProperty("ID");
			String ivid = (String) dummy.getProperty("ivid");
			StructuredType structType = (StructuredType) getExtractionHandler().getImportedObject(id);

			// get notes and comments
			setNotesAndComments(con, structType, id, ivid);

			// now we set the attributes
			initStructuredTypeAttributes(con, structType, id, ig, ivid);

			// now we set the methods
			initStructuredTypeMethods(con, structType, id, ivid, (ODExtractionHandler.Branch) dummy.getProperty("branch"));
		}
	}

	/**
	 * Reads the type's columns in sequence order and adds one element per column, so attributes
	 * keep their defined order. A failed query is logged and the type gets no attributes.
	 */
	private void initStructuredTypeAttributes(Connection con, StructuredType structType, String id, ImportLogger ig, String ivid)
			throws Exception {

		// now we set the attributes
		if (attr_statement == null) {
			attr_statement = con
					.prepareStatement("SELECT c.name,c.id, c.DATATYPE, DECIMAL_PLACES,NULL_INDICATOR,c.MAXIMUM_LENGTH, OBJECT_TYPE_INCLUSION,ORACLE_TYPE_REFERENCE,c.REMARK from ci_columns c where c.parent_ivid = ?  order by  c.SEQUENCE_NUMBER");
		}
		ResultSet rs = null;
		try {
			attr_statement.setString(1, ivid);
			rs = attr_statement.executeQuery();
		} catch (SQLException sqe) {
			LOGGER.error("ODOType.initStructuredTypeAttributes():", sqe); //$NON-NLS-1$
		}
		if (rs != null) {
			while (rs.next()) {
				String name = rs.getString("NAME");
				String iid = rs.getString("ID");
				//pick up datatype or oracle_type_reference
				String datatypeString = rs.getString("DATATYPE");
				String decimalPlaces = rs.getString("DECIMAL_PLACES");
				String maximumLength = rs.getString("MAXIMUM_LENGTH");
				String objectTypeInclusion = rs.getString("OBJECT_TYPE_INCLUSION");
				String oracleReference = rs.getString("ORACLE_TYPE_REFERENCE");
				String remark = rs.getString("REMARK");
				String nullIndicator = rs.getString("NULL_INDICATOR");

				// Integer.valueOf throws on null or non-numeric text, so a missing or malformed
				// length silently becomes 0; the same holds for the decimal places below.
				int maxLen = 0;
				try {
					maxLen = Integer.valueOf(maximumLength).intValue();
				} catch (Exception ex) {
				}

				int decPlaces = 0;
				try {
					decPlaces = Integer.valueOf(decimalPlaces).intValue();
				} catch (Exception ex) {
				}

				// The element is added to the type before its datatype is resolved, so it is kept
				// even when no type can be found.
				TypeElement elem = new TypeElement(structType.getDesignPart(), structType);
				elem.setName(name);
				elem.setDesign(structType.getDesign());
				elem.setComment(remark);
				structType.add(elem);

				// A type reference takes precedence over a plain datatype. An unresolved reference
				// is reported as a warning in the import log and leaves the element untyped.
				if (oracleReference != null) {
					DesignObject obj = (DesignObject) getExtractionHandler().getImportedObject(oracleReference);
					if (obj != null) {
						elem.setType(obj);
						if ("REF".equalsIgnoreCase(objectTypeInclusion)) {
							elem.setReference(true);
						}
					} else {
						ig.addWarning("Oracle Type: '" + oracleReference + "' is not imported");
					}
				} else if (datatypeString != null) {
					String mappedDatatype = StandardDatatypeNames.getUsedDatatypeName(datatypeString);
					// First fallback: a standard name reported as UNKNOWN is replaced by its
					// repository mapping, when one exists.
					if ("UNKNOWN".equalsIgnoreCase(mappedDatatype)) {
						String designerDT = MappingDatatypeNameLogicalDataType.getDesignerMappedName(datatypeString);
						if (designerDT != null) {
							datatypeString = designerDT;
							mappedDatatype = designerDT;
						}
					}
					LogicalDatatype dataType = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), mappedDatatype);
					// Second fallback: if no logical type was found, the mapped name is remapped
					// and looked up in upper case.
					if (dataType == null) {
						String designerDT = MappingDatatypeNameLogicalDataType.getDesignerMappedName(mappedDatatype);
						if (designerDT != null) {
							datatypeString = designerDT;
							dataType = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), designerDT.toUpperCase());
						}
					}
					if (dataType != null) {
						elem.setType(dataType);
						// Size rules depend on the name: any name containing CHAR, such as
						// VARCHAR2, takes the raw length as its size. TIMESTAMP takes the decimal
						// places as its precision. Everything else gets precision from the length
						// and scale from the decimal places. Example: NUMBER with length 8 and 2
						// decimal places gives precision 8 and scale 2.
						if (datatypeString.toUpperCase().indexOf("CHAR") > -1) {
							if (maximumLength != null) {
								elem.setSize(maximumLength);
							}
						} else {
							if (datatypeString.toUpperCase().indexOf("TIMESTAMP") > -1) {
								if (decimalPlaces != null) {
									elem.setPrecision(decPlaces);
								}
							} else {
								if (maximumLength != null) {
									elem.setPrecision(maxLen);
								}
								if (decimalPlaces != null) {
									elem.setScale(decPlaces);
								}
							}
						}
					} else {
						LOGGER.warn("ODOType.initStructuredTypeAttributes()" + " - " + "Unable to find Logical DataType for: " + datatypeString);
					}
				}
				// Called whether or not a type was resolved.
				elem.updateReference();
				if ("NOT NULL".equalsIgnoreCase(nullIndicator)) {
					elem.setMandatory(true);
				}
				setNotesAndComments(con, elem, iid, ivid);
			}
			rs.close();
		}
	}

	/**
	 * Loads the methods linked to this type version through the module network. With a branch,
	 * each method is limited to its latest non-wastebasket version on that branch, using the same
	 * max-sequence rule as extraction. The argument, body and notes lookups run while rs is still
	 * open. They rely on other statements: under JDBC, executing m_statement or mbranch_statement
	 * again would close rs.
	 */
	private void initStructuredTypeMethods(Connection con, StructuredType structType, String typeid, String ivid, ODExtractionHandler.Branch branch) throws Exception {
		ResultSet rs = null;
		try {
			if (branch == null) {
				if (m_statement == null) {
					m_statement = con
							.prepareStatement("SELECT  m.NAME, m.ID, RETURN_TYPE,m.ivid from CI_MODULE_NETWORKS b, ci_modules m where b.CHILD_MODULE_REFERENCE = m.id and b.parent_ivid = ? ");
				}
				m_statement.setString(1, ivid);
				rs = m_statement.executeQuery();
			} else {
				// The branched query has its own cached statement, because its SQL and number of
				// parameters differ from the unbranched query.
				if (mbranch_statement == null) {
					StringBuffer sb = new StringBuffer(
							"SELECT  m.NAME, m.ID, RETURN_TYPE,m.ivid from CI_MODULE_NETWORKS b, ci_modules m where b.CHILD_MODULE_REFERENCE = m.id and b.parent_ivid = ? ");
					sb.append("  and m.ivid = ");
					sb.append("(select ivid from i$sdd_object_versions v "); //$NON-NLS-1$
					sb.append("  where "); //$NON-NLS-1$
					sb.append("  v.irid = m.id");
					sb.append("  and branch_id = ? ");
					sb.append("  and sequence_in_branch  is not null "); //$NON-NLS-1$
					sb.append("  and wastebasket='N' "); //$NON-NLS-1$
					sb.append("  and sequence_in_branch = ");
					sb.append("   ( ");
					sb.append("   select max(sequence_in_branch) from i$sdd_object_versions v2 ");
					sb.append("     where "); //$NON-NLS-1$
					sb.append("     v2.irid = m.id");
					sb.append("     and branch_id = ? ");
					sb.append("     and sequence_in_branch  is not null "); //$NON-NLS-1$
					sb.append("     and wastebasket='N' "); //$NON-NLS-1$
					sb.append("   ) )");
					mbranch_statement = con.prepareStatement(sb.toString());
				}
				mbranch_statement.setString(1, ivid);
				mbranch_statement.setString(2, branch.getId());
				mbranch_statement.setString(3, branch.getId());
				rs = mbranch_statement.executeQuery();
			}
		} catch (SQLException sqe) {
			LOGGER.error("ODOType.initStructuredTypeMethods():", sqe); //$NON-NLS-1$
		}
		if (rs != null) {
			while (rs.next()) {
				String name = rs.getString("NAME");
				String returnType = rs.getString("RETURN_TYPE");
				String methodid = rs.getString("ID");
				String methodIvid = rs.getString("ivid");

				Method method = new Method(structType.getDesignPart(), structType);
				method.setName(name);
				method.setDesign(structType.getDesign());
				structType.addMethod(method);

				// set return value
				if (returnType != null) {
					String mappedDatatype = StandardDatatypeNames.getUsedDatatypeName(returnType);
					LogicalDatatype dataType = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), mappedDatatype);
					if (dataType != null) {
						MethodParam param = new MethodParam(structType.getDesignPart());
						param.setType(dataType);
						method.setReturnValue(param);
					} else {
						LOGGER.warn("ODOType.initStructuredTypeMethods()" + " - " + "Unable to find Logical DataType for: " + returnType);
					}
				}

				// set arguments
				initMethodArguments(con, method, methodid, methodIvid);

				// set method body
				setMethodBody(con, method, methodid, methodIvid);

				// set notes and comments
				setNotesAndComments(con, method, methodid, methodIvid);
			}
			rs.close();
		}
	}

	/**
	 * Adds the method's arguments in position order. Every row becomes a parameter, which is added
	 * even when its type cannot be resolved. A failed query is logged and the method keeps no
	 * arguments.
	 */
	private void initMethodArguments(Connection con, Method method, String methodid, String ivid) throws Exception {
		if (ma_statement == null) {
			ma_statement = con
					.prepareStatement("SELECT a.NAME,a.DATATYPE, DOMAIN_REFERENCE, LENGTH, SCALE from ci_module_arguments a where PLSQL_MODULE_REFERENCE = ?  and parent_ivid = ? order by position");
		}
		ResultSet rs = null;
		try {
			ma_statement.setString(1, methodid);
			ma_statement.setString(2, ivid);
			rs = ma_statement.executeQuery();
		} catch (SQLException sqe) {
			LOGGER.error("ODOType.initMethodArguments():", sqe); //$NON-NLS-1$
		}
		if (rs != null) {
			while (rs.next()) {
				String name = rs.getString("NAME");
				String dt = rs.getString("DATATYPE");
				String domainName = rs.getString("domain_reference");
				// getInt returns 0 for SQL NULL, so a missing length or scale reads as 0.
				int len = rs.getInt("LENGTH");
				int scale = rs.getInt("SCALE");
				MethodParam param = new MethodParam(method.getDesignPart());
				param.setName(name);
				param.setDesign(method.getDesign());

				if (domainName != null) {
					// A referenced domain that was not imported earlier leaves the parameter
					// without a type.
					Domain domain = (Domain) getExtractionHandler().getImportedObject(domainName);
					if (domain == null) {
						LOGGER.warn("ODOType.initMethodArguments()" + " - " + "Domain is not imported: " + domainName);
					} else {
						param.setType(domain.getLogicalDatatype());
						param.setSize(domain.getSize());
						// Integer.parseInt throws on null or non-numeric text, so a domain without
						// a usable scale or precision simply leaves those unset.
						try {
							param.setScale(Integer.parseInt(domain.getScale()));
						} catch (NumberFormatException nfe) {
						}
						try {
							param.setPrecision(Integer.parseInt(domain.getPrecision()));
						} catch (NumberFormatException nfe) {
						}
					}
				} else {
					String mappedDatatype = StandardDatatypeNames.getUsedDatatypeName(dt);
					// Same two-step fallback as for attributes, except that the second lookup does
					// not upper-case the remapped name.
					if ("UNKNOWN".equalsIgnoreCase(mappedDatatype)) {
						String designerDT = MappingDatatypeNameLogicalDataType.getDesignerMappedName(dt);
						if (designerDT != null) {
							dt = designerDT;
							mappedDatatype = designerDT;
						}
					}
					LogicalDatatype dataType = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), mappedDatatype);
					if (dataType == null) {
						String designerDT = MappingDatatypeNameLogicalDataType.getDesignerMappedName(mappedDatatype);
						if (designerDT != null) {
							dt = designerDT;
							dataType = MappingDatatypeNameLogicalDataType.getLogicalDatatype(getStorageDesign().getRDBMSType(), designerDT);
						}
					}
					if (dataType != null) {
						param.setType(dataType);
						// Example: VARCHAR2 with LENGTH 20 gives size "20". NUMBER with LENGTH 12
						// and SCALE 0 gives precision 12 and scale 0. A negative scale skips
						// precision but is still stored as the scale.
						if (dt.toUpperCase().indexOf("CHAR") > -1) {
							param.setSize(Integer.toString(len));
						} else {
							if (scale >= 0) {
								param.setPrecision(len);
							}
							param.setScale(scale);
						}
					} else {
						LOGGER.warn("ODOType.initMethodArguments()" + " - " + "Unable to find Logical DataType for: " + dt);
					}
				}

				method.addParameter(param);
			}
			rs.close();
		}
	}

	/**
	 * For each entry tagged as a collection type, reads that version's row and stores its values
	 * in a DummyObject. The name and ID come from the entry, not from the row. Only the first row
	 * is used. The imported-statement count rises for every matching entry, even when the query
	 * failed or returned no row. No design object is created here.
	 */
	public void generateCollectionTypes(final Connection con, final List branches, ImportLogger ig) throws Exception {
		java.sql.PreparedStatement pstmt = null;

		for (int i = 0; i < branches.size(); i++) {
			ODObject branch = (ODObject) branches.get(i);
			if (OBJECT_TYPE_COLLECTION.equalsIgnoreCase(branch.getType())) {
				String ivid = branch.ivid;
				// Prepared on the first matching entry and closed after the loop; if no entry
				// matches, no statement is prepared.
				if (pstmt == null) {
					StringBuffer sb = new StringBuffer();
					sb.append("SELECT").append(' ');
					sb.append("NAME").append(',');
					sb.append("COLLECTION_OF").append(',');
					sb.append("COLLECTION_TYPE").append(',');
					sb.append("a.").append("ID").append(',');
					sb.append("OBJECT_REF_FLAG").append(',');
					sb.append("ORACLE_OBJECT_TYPE_REFERENCE").append(',');
					sb.append("SCALAR_DATATYPE").append(',');
					sb.append("SCALAR_DECIMAL_PLACES").append(',');
					sb.append("SCALAR_MAXIMUM_LENGTH").append(',');
					sb.append("VARRAY_LIMIT").append(' ');
					sb.append("FROM").append(' ');
					sb.append("CI_ORACLE_COLLECTION_TYPES").append(' ').append("a").append(' ');
					sb.append("WHERE").append(' ');
					sb.append("a.").append("ivid").append('=').append(" ? ");
					pstmt = con.prepareStatement(sb.toString());
				}
				ResultSet rs = null;
				try {
					pstmt.setString(1, ivid);
					rs = pstmt.executeQuery();
				} catch (SQLException sqe) {
					LOGGER.error("ODOType.generateCollectionTypes():", sqe); //$NON-NLS-1$
				}
				if (rs != null) {
					if (rs.next()) {
						String collectionOf = rs.getString("COLLECTION_OF");
						String collectionType = rs.getString("COLLECTION_TYPE");
						String objectRefFlag = rs.getString("OBJECT_REF_FLAG");
						String objectTypeRef = rs.getString("ORACLE_OBJECT_TYPE_REFERENCE");
						String scalarDatatype = rs.getString("SCALAR_DATATYPE");
						// getInt turns SQL NULL into 0, so initCollectionTypesProperties always
						// finds boxed numbers.
						int scalarDecPlace = rs.getInt("SCALAR_DECIMAL_PLACES");
						int scalarMaxLen = rs.getInt("SCALAR_MAXIMUM_LENGTH");
						int varrayLimit = rs.getInt("VARRAY_LIMIT");
						DummyObject dummy = new DummyObject();
						dummy.setProperty("NAME", branch.getName());
						dummy.setProperty("ID", branch.getIrid());
						dummy.setProperty("ivid", ivid);
						dummy.setProperty("COLLECTION_OF", collectionOf);
						dummy.setProperty("COLLECTION_TYPE", collectionType);
						dummy.setProperty("OBJECT_REF_FLAG", objectRefFlag);
						dummy.setProperty("ORACLE_OBJECT_TYPE_REFERENCE", objectTypeRef);
						dummy.setProperty("SCALAR_DATATYPE", scalarDatatype);
						dummy.setProperty("SCALAR_DECIMAL_PLACES", new Integer(scalarDecPlace));
						dummy.setProperty("SCALAR_MAXIMUM_LENGTH", new Integer(scalarMaxLen));
						dummy.setProperty("VARRAY_LIMIT", new Integer(varrayLimit));

						collectionTypes.add(dummy);
					}
				}
				ig.incrementImportedStatements();
			}
		}
		if (pstmt != null) {
			pstmt.close();
		}
	}

	/**
	 * No query is needed: name, ID and version id come straight from the entry. The branch is
	 * stored only when present, so getProperty("branch") returns null for unbranched entries.
	 */
	public void generateStructuredTypes(final Connection con, final List branches, ImportLogger ig) throws Exception {
		for (int i = 0; i < branches.size(); i++) {
			ODObject branch = (ODObject) branches.get(i);
			if (OBJECT_TYPE_STRUCTURE.equalsIgnoreCase(branch.getType())) {
				DummyObject dummy = new DummyObject();
				dummy.setProperty("NAME", branch.getName());
				dummy.setProperty("ID", branch.getIrid());
				dummy.setProperty("ivid", branch.ivid);
				if (branch.branch != null){
					dummy.setProperty("branch", branch.branch);
				}
				structuredTypes.add(dummy);
				ig.incrementImportedStatements();
			}
		}
	}

	/**
	 * Appends the method's text lines of type CDIPLS in txt_seq order, joined by newlines.
	 * Example: lines BEGIN, NULL; and END; give "BEGIN\nNULL;\nEND;". A body that is null or empty
	 * counts as unset; any other body already on the method is kept and extended.
	 */
	protected void setMethodBody(Connection con, Method method, String methodid, String ivid) throws Exception {
		if (mb_statement == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT").append(' ');
			sb.append("txt_type").append(',');
			sb.append("txt_text").append(' ');
			sb.append("FROM").append(' ');
			sb.append("rm_text_lines").append(' ');
			sb.append("WHERE").append(' ');
			sb.append("TXT_REF").append(" = ? ");
			sb.append(" and parent_ivid = ? ");
			sb.append(" and txt_type = 'CDIPLS'");
			sb.append(" order by txt_seq");
			mb_statement = con.prepareStatement(sb.toString());
		}
		ResultSet rs = null;
		try {
			mb_statement.setString(1, methodid);
			mb_statement.setString(2, ivid);
			rs = mb_statement.executeQuery();
		} catch (SQLException sqe) {
			LOGGER.error("ODOType.setMethodBody():", sqe); //$NON-NLS-1$
		}
		if (rs != null) {
			while (rs.next()) {
				String txttype = rs.getString("txt_type");
				String txttext = rs.getString("txt_text");

				if ("CDIPLS".equalsIgnoreCase(txttype)) {
					String body = method.getBody();
					if (body == null || "".equalsIgnoreCase(body)) {
						method.setBody(txttext);
					} else {
						method.setBody(body + "\n" + txttext);
					}
				}
			}
			rs.close();
		}
	}

	/**
	 * Property bag for the pending types. Keys are case-sensitive strings, so "ivid" and "ID" are
	 * distinct, and a missing key yields null.
	 */
	private class DummyObject {
		private Map map = new TreeMap();

		public void setProperty(Object key, Object value) {
			map.put(key, value);
		}

		public Object getProperty(Object key) {
			return map.get(key);
		}
	}
}
