/*
 * Helpers for the convert step of a migration. They save and reload a project's datatype
 * conversion map, and turn stored views, programs, triggers and constraints into
 * TranslationDBObject values. They also find copies and originals of objects through
 * MD_DERIVATIVES, whose rows link a source id and type to a derived id and type for one target
 * connection. getPersistedMap rebuilds a map from the rows that persistMap wrote, then adds rules
 * for user-defined types parsed from their definitions. Two static maps, filled on first use,
 * translate between TranslationObjectType values and MD table names, and the log methods write one
 * INFO entry per dropped index or changed column they find.
 */
package oracle.dbtools.migration.convert;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectHierarchy;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUserDefinedDataType;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.MgvAllSchemasRec;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformMap;
import oracle.dbtools.migration.persistence.MigrDatatypeTransformRule;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObject;
import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogPhase;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * Utility methods for the convert phase.
 */
final public class ConvertUtils {
    
    /**
     * Parameters are the source id, a type, and the target connection id. runFindQuery binds the
     * same type to both SRC_TYPE and DERIVED_TYPE, so a copy is found only when it keeps the
     * source's object type.
     */
    private static final String QUERY_FIND_OBJECT_COPY =
        "SELECT DERIVED_ID FROM MD_DERIVATIVES WHERE SRC_ID = ? AND SRC_TYPE = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$
    
    /**
     * Used by runPOQuery, which reads the derived id from column 1 and the derived type from
     * column 2 and loads that object; the derived type is not constrained here, unlike
     * QUERY_FIND_OBJECT_COPY.
     */
    private static final String QUERY_FIND_PERSISTABLE_OBJECT_COPY =
        "SELECT DERIVED_ID, DERIVED_TYPE FROM MD_DERIVATIVES WHERE SRC_ID = ? AND SRC_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$
    
    /**
     * Reverse of QUERY_FIND_PERSISTABLE_OBJECT_COPY: it binds the derived id and type and returns
     * the source id and type in the same column positions, so runPOQuery handles both directions
     * unchanged.
     */
    private static final String QUERY_FIND_PERSISTABLE_OBJECT_ORIGIONAL =
        "SELECT SRC_ID, SRC_TYPE FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$
    
    /**
     * Reverse of QUERY_FIND_OBJECT_COPY: the given id is matched as DERIVED_ID and the same type
     * string is bound to both type columns by runFindQuery.
     */
    private static final String QUERY_FIND_ORIGINAL_OBJECT =
        "SELECT SRC_ID FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND SRC_TYPE = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$
    
    /**
     * Removes the derivative link for one derived object on one target connection;
     * removeDerivedConstraint runs it after the constraint itself has been deleted.
     */
    private static final String QUERY_REMOVE_DERIVED_RECORD =
        "DELETE FROM MD_DERIVATIVES WHERE DERIVED_ID = ? AND DERIVED_TYPE = ? AND DERIVED_CONNECTION_ID_FK =?"; //$NON-NLS-1$
    
    /**
     * Ordering by DERIVED_ID puts all rows that fed the same derived schema next to each other,
     * which getCoalascedSchema relies on to group them with a single pass and no lookups.
     */
    private static final String QUERY_COALASCED_CATALOGS =
        "SELECT SRC_TYPE, ORIGINAL_IDENTIFIER, NEW_IDENTIFIER, DERIVED_ID FROM MD_DERIVATIVES WHERE DERIVED_TYPE= 'MD_SCHEMAS' AND DERIVED_CONNECTION_ID_FK = ? ORDER BY DERIVED_ID"; //$NON-NLS-1$
    
    /**
     * Selects the derived columns whose derivative reason marks an automatic datatype change, with
     * their new type, precision and scale, joined to the owning table for the log message.
     */
    private static final String QUERY_AUTO_DATAYTPE_CHANGES =
        "SELECT C.TABLE_NAME, COLUMN_NAME, COLUMN_TYPE, PRECISION, SCALE FROM MD_COLUMNS A, MD_DERIVATIVES B, MD_TABLES C " +
        "WHERE A.ID = B.DERIVED_ID AND B.DERIVED_TYPE = 'MD_COLUMNS' AND B.DERIVATIVE_REASON = 'INVDTTYPE'  " +
        "AND C.ID = A.TABLE_ID_FK AND B.DERIVED_CONNECTION_ID_FK =?"; //$NON-NLS-1$
            
    /**
     * Joins on SRC_ID, so the index name reported is that of the source index recorded with the
     * NCLOB reason.
     */
    private static final String QUERY_DROPPED_NCLOB_INDEXES =
        "SELECT C.TABLE_NAME, A.INDEX_NAME FROM MD_INDEXES A, MD_DERIVATIVES B, MD_TABLES C " +
        "WHERE A.ID = B.SRC_ID AND B.DERIVATIVE_REASON = 'NCLOBIND' AND C.ID = A.TABLE_ID_FK " +
        "AND B.DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$
    
    /**
     * A is the source index of the derivative and D is the derived index;
     * logRemovedDuplicateIndexes reads A's name as the original, D's name as the dropped one and
     * D's id to load it.
     */
    private static final String QUERY_DROPPED_DUPLICATE_INDEXES =
        "SELECT C.TABLE_NAME, A.INDEX_NAME, D.INDEX_NAME, D.ID FROM MD_INDEXES A, MD_DERIVATIVES B, MD_TABLES C, MD_INDEXES D " +
        "WHERE A.ID = B.SRC_ID AND B.DERIVATIVE_REASON = 'DUPIND' AND C.ID = A.TABLE_ID_FK " +
        "AND D.ID = B.DERIVED_ID AND B.DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$
    
    /**
     * Finds indexes on tables of the source connection (first parameter) that have no MD_INDEXES
     * derivative toward the target connection (second parameter), i.e. indexes that were not
     * carried into the target.
     */
    private static final String QUERY_INDEX_CONSTRAINT_CLASHES =
        "SELECT A.INDEX_NAME, B.TABLE_NAME  FROM MD_INDEXES A, MD_TABLES B WHERE A.TABLE_ID_FK = B.ID " +
        "AND A.TABLE_ID_FK IN (SELECT TABLE_ID FROM MGV_ALL_TABLES WHERE CONNECTION_ID = ?) " +
        "AND A.ID NOT IN (SELECT SRC_ID FROM MD_DERIVATIVES WHERE SRC_TYPE = 'MD_INDEXES' " +
        "AND DERIVED_CONNECTION_ID_FK = ?)"; //$NON-NLS-1$


    /**
     * Matches on the old identifier text only, not on object type, so when several rows match, the
     * first row the database returns decides the result.
     */
    private static final String QUERY_NEW_IDENTIFIER =
        "select new_identifier from md_derivatives where original_identifier = ? and DERIVED_CONNECTION_ID_FK = ?"; //$NON-NLS-1$

    
    /**
     * Columns 2, 3, 5 and 6 are nullable numbers; getPersistedMap checks wasNull after each one to
     * tell a stored NULL from zero.
     */
    private static final String QUERY_DATATYPE_TRANSFORMRULE =
        "select source_data_type_name,source_precision,source_scale,target_data_type_name,target_precision,target_scale " +
        "from migr_datatype_transform_rule where map_id_fk=?"; //$NON-NLS-1$

    
    /**
     * Both maps are created and filled together by addToMaps through populateMaps and stay null
     * until the first type lookup.
     */
    private static HashMap<TranslationObjectType, String> s_dbObjectToMDTypeMap;
    private static HashMap<String, TranslationObjectType> s_mdTypeToRosettaTypeMap;
    
    
    /**
     * No instances are made; every member is static.
     */
    private ConvertUtils() {
    }
    
    /**
     * Copies names from both specs into a rule owned by the given map id. Scale is recorded only
     * when precision is present, so a spec with scale but no precision stores neither; for
     * NUMBER(10,2) precision 10 and scale 2 are both kept.
     */
    static private MigrDatatypeTransformRule persistableRule(DBObjectId mapFk, DataTypeMappingRule dataMappingRule) {
        DataTypeSpecification sourceSpec = dataMappingRule.getSourceDataType();
        DataTypeSpecification targetSpec = dataMappingRule.getTargetDataType();
        MigrDatatypeTransformRule result = new MigrDatatypeTransformRule(mapFk, sourceSpec.getName(), targetSpec.getName());
        if (sourceSpec.hasPrecision()) {
            result.setSourcePrecision(sourceSpec.getPrecision());
            if (sourceSpec.hasScale()) {
                result.setSourceScale(sourceSpec.getScale());
            }
        }
        if (targetSpec.hasPrecision()) {
            result.setTargetPrecision(targetSpec.getPrecision());
            if (targetSpec.hasScale()) {
                result.setTargetScale(targetSpec.getScale());
            }
        }
        return result;
    }
    
    /**
     * Deletes every stored map row for the project so persistMap can save a fresh one; any
     * SQLException is rethrown wrapped in PersistenceException.
     */
    static private void removeExistingMap(PersistenceManager pm, DBObjectId projectId) throws PersistenceException {
        PreparedStatement statement = null;
        try {
            statement = pm.getPreparedStatement("DELETE FROM MIGR_DATATYPE_TRANSFORM_MAP WHERE PROJECT_ID_FK = ?"); //$NON-NLS-1$
            statement.setLong(1, projectId.getId());
            statement.executeUpdate();
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        }
    }
    
    /**
     * Deletes a derived constraint and then its MD_DERIVATIVES link for the given target
     * connection. The key is read before the delete so the link row can still be matched by id.
     */
    static public void removeDerivedConstraint(PersistenceManager pm, MdConstraint derivedConstraint, DBObjectId connectionId)
        throws PersistenceException
    {
        DBObjectId derivedConstraintId = derivedConstraint.getKey();
        PreparedStatement statement = null;
        derivedConstraint.delete(pm);
        try {
            statement = pm.getPreparedStatement(QUERY_REMOVE_DERIVED_RECORD);
            statement.setLong(1, derivedConstraintId.getId());
            statement.setString(2, "MD_CONSTRAINTS"); //$NON-NLS-1$
            statement.setLong(3, connectionId.getId());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }
    /**
     * Replaces the project's stored map: existing map rows are removed first, the new map is saved
     * to obtain its key, and each rule of the given map is saved under that key. The order matters
     * because the rules need the saved map's key. Returns that key.
     */
    static public DBObjectId persistMap(PersistenceManager pm, DBObjectId projectId,
                                        String mapName, DataTypeConversionMap map)
        throws PersistenceException
    {
        MigrDatatypeTransformMap mdMap = new MigrDatatypeTransformMap(projectId);
        mdMap.setMapName(mapName);
        removeExistingMap(pm, projectId);
        mdMap.save(pm);
        for (Iterator iter = map.values().iterator(); iter.hasNext();) {
            DataTypeMappingRule mapRule = (DataTypeMappingRule)iter.next();
            MigrDatatypeTransformRule mdRule = persistableRule(mdMap.getKey(), mapRule);
            mdRule.save(pm);
        }
        return mdMap.getKey();
    }
    
    /**
     * Builds a conversion map holding the first supported rule for each source type; source types
     * with no rules are left out of the result.
     */
    static public DataTypeConversionMap getDefaultMapFromSupportedMap(SupportedDataTypesMap supportedMap) {
        DataTypeSpecification[] sourceSpecs = supportedMap.getSourceDataTypes();
        DataTypeConversionMap result = new DataTypeConversionMap();
        for (int i = 0; i < sourceSpecs.length; i++) {
            DataTypeMappingRule[] ruleArray = supportedMap.getRulesForDataType(sourceSpecs[i]);
            if (ruleArray.length > 0) {
                result.addRule(ruleArray[0]);
            }
        }
        
        return (result);
    }
    
    /**
     * Rebuilds the conversion map for the project that owns the target connection. A connection
     * that does not exist is reported as PersistenceException; a project with no stored map yields
     * an empty map. Stored rules are read first because the user-defined type rules added
     * afterwards resolve their targets through them.
     */
    static public DataTypeConversionMap getPersistedMap(PersistenceManager pm, DBObjectId toConnectionId)
        throws PersistenceException
    {
        DataTypeConversionMap result = new DataTypeConversionMap();
        
        // lookup the connection to find the Id of the Project
        MdConnection connection;
        try {
            connection = MdConnection.retrieveExistingInstance(pm, toConnectionId);
        } catch (NoSuchObjectException e1) {
            throw new PersistenceException(e1);
        }
        DBObjectId projectId = connection.getProjectId();
        MigrDatatypeTransformMap map = getMapForProjectId(pm, projectId);
        if (map == null) {
            return result;
        }
        // Each row becomes one rule; addOrReplaceRule lets a later row for the same source type
        // win over an earlier one.
        DBObjectId mapId = map.getKey();
        ResultSet mapRs = null;
        PreparedStatement mapSts = null;
        try {
            mapSts = pm.getPreparedStatement(QUERY_DATATYPE_TRANSFORMRULE);
            mapSts.setLong(1, mapId.getId());
            mapRs = mapSts.executeQuery(); 
            while (mapRs.next()) {
                // getInt returns 0 for SQL NULL, so wasNull is checked right after each read to
                // turn an absent precision or scale into null instead of zero.
                Integer srcPrecision = mapRs.getInt(2);
                if (mapRs.wasNull()) {
                    srcPrecision = null;
                }
                Integer srcScale = mapRs.getInt(3);
                if (mapRs.wasNull()) {
                    srcScale = null;
                }
                Integer tgtPrecision = mapRs.getInt(5);
                if (mapRs.wasNull()) {
                    tgtPrecision = null;
                }
                Integer tgtScale = mapRs.getInt(6);
                if (mapRs.wasNull()) {
                    tgtScale = null;
                }
                DataTypeSpecification srcDataType = new DataTypeSpecification(mapRs.getString(1), srcPrecision, srcScale);
                DataTypeSpecification tgtDataType = new DataTypeSpecification(mapRs.getString(4), tgtPrecision, tgtScale);
                result.addOrReplaceRule(new DataTypeMappingRule(srcDataType, tgtDataType));
            }    
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        } finally {
            CloseableResultSet.close(null, mapRs);
        }
        
        // For each schema of the connection, every user-defined type gets a rule from its type
        // name to the mapping of its parsed definition. For example, a type defined as
        // NUMBER(10,2) maps to whatever the rules above give for NUMBER(10,2).
        CloseableIterator catalogIter = null;
        try {
            PersistenceUtility util = PersistenceUtility.getInstance(pm);
            // find this connection's schemas
            catalogIter = util.getSchemasForConnectionId(connection.getKey());
            while (catalogIter.hasNext()) {
                MgvAllSchemasRec catalogRec = (MgvAllSchemasRec)catalogIter.next();
                DBObjectId catalogId = catalogRec.getSchemaId();
                // find UDT's in this schema
                CloseableIterator udtIter = new PersistableMasterChildren(MdUserDefinedDataType.class, "SCHEMA_ID_FK", //$NON-NLS-1$
                                                                          catalogId, pm, null);
                // The inner iterator is closed per schema, even when a row fails, before moving to
                // the next schema.
                try {
                    while (udtIter.hasNext()) {
                        MdUserDefinedDataType udt = (MdUserDefinedDataType)udtIter.next();
                        DataTypeSpecification sourceSpec = new DataTypeSpecification(udt.getDataTypeName(), null, null);
                        DataTypeSpecification targetSpec = result.mapDataType(getUDTSpec(udt.getDefinition()));
                        result.addUDTRule(new DataTypeMappingRule(sourceSpec, targetSpec));
                    }
                } finally {
                    udtIter.close();
                }
            }
        } catch (Exception e) {
        } finally {
            if (catalogIter != null) {
                catalogIter.close();
            }
        }
        
        return result;
    }

    
    /**
     * Parses a definition of the form NAME, NAME(p) or NAME(p,s) into a spec. The text between the
     * bracket and the comma or the last character is read as numbers. For "NUMBER(10,2)" the
     * bracket is at 6 and the comma at 9, giving precision "10" from 7..9 and scale "2" from
     * 10..11.
     */
    static private DataTypeSpecification getUDTSpec(String udtDef) {
      DataTypeSpecification spec = null;
      // Null or blank definitions give a spec whose name is the definition as passed, with no
      // precision or scale.
      if ((udtDef == null) || udtDef.trim().equals("")) { //$NON-NLS-1$
        spec = new DataTypeSpecification(udtDef, null, null);
        return spec;
      }
      try {
        int indexOfBracket = udtDef.indexOf('(');
        int indexOfComma   = udtDef.indexOf(',');
        if (indexOfBracket == -1) {
          spec = new DataTypeSpecification(udtDef.trim(), null, null);
        } else if (indexOfComma == -1) {
          String dataType = udtDef.substring(0, indexOfBracket).trim();
          // The closing bracket is assumed to be the final character; "VARCHAR(20)" gives
          // precision "20" from positions 8..10.
          String precision = udtDef.substring(indexOfBracket + 1, udtDef.length() - 1).trim();
          spec = new DataTypeSpecification(dataType, new Integer(precision), null);
        } else {
          String dataType = udtDef.substring(0, indexOfBracket).trim();
          String precision = udtDef.substring(indexOfBracket + 1, indexOfComma).trim();
          String scale = udtDef.substring(indexOfComma + 1, udtDef.length() - 1).trim();
          spec = new DataTypeSpecification(dataType, new Integer(precision), new Integer(scale));              
        }
      }catch (Exception e) {
        spec = new DataTypeSpecification(udtDef.trim(), null, null);  // nothing much to do here
      }
      return spec;
    }
    
    /**
     * Returns the first map stored under the project, or null when there is none; the iterator is
     * closed before returning in both cases.
     */
    static public MigrDatatypeTransformMap getMapForProjectId(PersistenceManager pm, DBObjectId projectId)
        throws PersistenceException
    {
        MigrDatatypeTransformMap result = null;
        CloseableIterator iter = new PersistableMasterChildren(MigrDatatypeTransformMap.class, 
                                                               "PROJECT_ID_FK", //$NON-NLS-1$
                                                               projectId, pm, null);
        try {
            if (iter.hasNext()) {
                result = (MigrDatatypeTransformMap)iter.next();
            }
        } finally {
            iter.close();
        }
        return result;
    }
    

    /**
     * Returns null for a null helper and an empty string for a zero-length clob. A length above
     * Integer.MAX_VALUE is rejected because the buffer size must fit in an int.
     */
    static public String getClobAsString(ClobHelper helper) throws IOException {
        String result;
        if (helper == null) {
            result = null;
        } else if (helper.getLength() == 0) {
            result = ""; //$NON-NLS-1$
        } else {
            if (helper.getLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(Messages.getString("ConvertUtils.28")); //$NON-NLS-1$
            }
            Reader     reader = helper.getReader();
            CharBuffer buffer = CharBuffer.allocate((int)helper.getLength());
            // One read call may return fewer characters than asked, so reading repeats until the
            // buffer, sized to the reported length, is full or the reader is exhausted.
            while (buffer.hasRemaining() && reader.read(buffer) != -1) {
            }
            reader.close();
            // Reading advances the buffer position. toString returns only the characters from the
            // position to the limit, so flip sets the limit to the characters read and the
            // position back to zero.
            buffer.flip();
            result = buffer.toString();
        }
        return result;
    }
    
    /**
     * Wraps a view's native SQL text as a VIEW_TYPE translation object named after the view.
     */
    static public TranslationDBObject asDBObject(String host, String schema, String catalog, MdView view)
        throws IOException
    {
        String sourceText = getClobAsString(view.getNativeSql());
        TranslationDBObjectReference ref = 
            new TranslationDBObjectReference(host, schema, catalog, 
                                             view.getViewName(), null, TranslationObjectType.VIEW_TYPE, view);
        TranslationDBObject result = new TranslationDBObject(ref, sourceText);
        return result;
    }
    
    /**
     * Loads the object's hierarchy and dispatches on its MD type name, ignoring case. Stored
     * programs and views use the hierarchy's object, while triggers and constraints use its part.
     * Any other type, or a null object, gives null.
     */
    static public TranslationDBObject asTranslationDBObject(PersistableObject object, PersistenceManager pm) 
        throws IOException
    {
        TranslationDBObject result;
        if (object == null) {
            result = null;
        } else {
            DBObjectHierarchy hierarchy = new DBObjectHierarchy(object, pm);
            if (object.getObjectType().equalsIgnoreCase("MD_STORED_PROGRAMS")) { //$NON-NLS-1$
                // The cast argument is declared MdStoredProgram, so overload resolution picks the
                // PersistableObject version of asDBObject, which tags the result as
                // PROCEDURE_TYPE.
                result = asDBObject(hierarchy.getConnection().getHost(),
                                    hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(),
                                    (MdStoredProgram)hierarchy.getObject());
            } else if (object.getObjectType().equalsIgnoreCase("MD_TRIGGERS")) { //$NON-NLS-1$
                result = asTranslationDBObject (hierarchy.getConnection().getHost(),
                                                hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(),
                                                (MdTrigger)hierarchy.getPart());
            } else if (object.getObjectType().equalsIgnoreCase("MD_VIEWS")) { //$NON-NLS-1$
                result = asDBObject(hierarchy.getConnection().getHost(),
                                    hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(),
                                    (MdView)hierarchy.getObject());
            } else if (object.getObjectType().equalsIgnoreCase("MD_CONSTRAINTS")) { //$NON-NLS-1$
                result = asDBObject(hierarchy.getConnection().getHost(),
                                    hierarchy.getCatalog().getCatalogName(), hierarchy.getSchema().getName(),
                                    (MdConstraint)hierarchy.getPart(), pm);
            } else {
                result = null;
            }
        }
        return (result);
    }
    
    /**
     * Returns the native SQL holder for stored programs, views and triggers and null for anything
     * else, which getClobAsString then turns into null source text.
     */
    static public ClobHelper getClobHelper(PersistableObject o) {
        ClobHelper helper = null;
        if (o instanceof MdStoredProgram) {
            helper = ((MdStoredProgram)o).getNativeSql();
        } else if (o instanceof MdView) {
            helper = ((MdView)o).getNativeSql();
        } else if (o instanceof MdTrigger) {
            helper = ((MdTrigger)o).getNativeSql();
        }
        return helper;
    }
    
    
    /**
     * Builds a PROCEDURE_TYPE translation object from whatever native SQL getClobHelper finds.
     * Objects without native SQL get null source text rather than an error.
     */
    static public TranslationDBObject asDBObject(String host, String schema, String catalog, PersistableObject o)
        throws IOException
    {
        String sourceText = getClobAsString(getClobHelper(o));
        TranslationDBObjectReference ref = 
            new TranslationDBObjectReference(host, schema, catalog, 
                                             o.getObjectName(), null, TranslationObjectType.PROCEDURE_TYPE, o);
        TranslationDBObject result = new TranslationDBObject(ref, sourceText);
        return result;
    }
    
    /**
     * Wraps a trigger's native SQL text as a TRIGGER_TYPE translation object named after the
     * trigger.
     */
    static public TranslationDBObject asTranslationDBObject(String host, String schema, String catalog, MdTrigger trigger)
        throws IOException
    {
        String sourceText = getClobAsString(trigger.getNativeSql());
        TranslationDBObjectReference ref = 
            new TranslationDBObjectReference(host, schema, catalog, 
                                             trigger.getTriggerName(), null, TranslationObjectType.TRIGGER_TYPE, trigger);
        TranslationDBObject result = new TranslationDBObject(ref, sourceText);
        return result;
    }

    
    /**
     * Builds a CONSTRAINT_TYPE object whose reference holds the owning table's name and the
     * constraint's name. The text comes from the constraint itself, or else from its first
     * constraint detail.
     */
    static public TranslationDBObject asDBObject(String host, String schema, String catalog, MdConstraint constraint, PersistenceManager pm)
        throws IOException
    {
        String sourceText = ""; //$NON-NLS-1$
        String tableName = ""; //$NON-NLS-1$
        ClobHelper clobHelper = constraint.getConstraintText();
        CloseableIterator constraintdetails = null;
        // Persistence failures and a missing table are ignored here: the table name stays empty
        // and the text found so far is still used.
        try {
            constraintdetails = PersistenceUtility.getInstance(pm).getConstraintDetails(constraint.getKey());
            if (clobHelper == null && constraintdetails.hasNext()) {
                clobHelper = ((MdConstraintDetail)constraintdetails.next()).getConstraintText();
            }
            tableName = MdTable.retrieveExistingInstance(pm, constraint.getTableId()).getTableName();
        } catch (PersistenceException e) {
        } catch (NoSuchObjectException e) {
        } finally {
            if (constraintdetails!=null) constraintdetails.close();
        }
        sourceText = getClobAsString(clobHelper);


        TranslationDBObjectReference ref = 
            new TranslationDBObjectReference(host, schema, catalog, 
                                             tableName, constraint.getObjectName(), TranslationObjectType.CONSTRAINT_TYPE, constraint);
        TranslationDBObject result = new TranslationDBObject(ref, sourceText);
        return result;
    }


    /**
     * Returns the MD table name for a translation type, or null when the type has no entry.
     */
    static public String getMDType(TranslationObjectType type) {
        HashMap<TranslationObjectType, String> mapTypes = getDBObjectToMDTypeMap();
        return (mapTypes.get(type));
    }
    
    /**
     * Returns the translation type for an MD table name. MD_STORED_PROGRAMS yields PROCEDURE_TYPE
     * because that pair is added after FUNCTION_TYPE and overwrites it in this direction.
     */
    static public TranslationObjectType getRosettaType(String mdType) {
        HashMap<String, TranslationObjectType> mapTypes = getMdTypeToRosettaTypeMap();
        return (mapTypes.get(mdType));
    }
    
    /**
     * Fills both maps on first use; a single call to populateMaps sets up both, so the other
     * getter then finds its map ready.
     */
    static private HashMap<TranslationObjectType, String> getDBObjectToMDTypeMap() {
        if (s_dbObjectToMDTypeMap == null) {
            populateMaps();           
        }
        return (s_dbObjectToMDTypeMap);
    }

    static private HashMap<String, TranslationObjectType> getMdTypeToRosettaTypeMap() {
        if (s_mdTypeToRosettaTypeMap == null) {
            populateMaps();           
        }
        return (s_mdTypeToRosettaTypeMap);
    }
    
    /**
     * Each pair is added to both directions. FUNCTION_TYPE and PROCEDURE_TYPE share
     * MD_STORED_PROGRAMS, so the reverse map keeps only the later pair; reordering these lines
     * changes what getRosettaType returns.
     */
    static private void populateMaps() {
        addToMaps(TranslationObjectType.CONSTRAINT_TYPE, "MD_CONSTRAINTS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.DATABASE_TYPE, "MD_CATALOGS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.FUNCTION_TYPE, "MD_STORED_PROGRAMS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.GROUP_TYPE, "MD_GROUPS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.INDEX_TYPE, "MD_INDEXES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.OTHEROBJECT_TYPE, "MD_OTHER_OBJECTS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.PACKAGE_TYPE, "MD_PACKAGES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.PRIVILEGE_TYPE, "MD_PRIVILEGES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.PROCEDURE_TYPE, "MD_STORED_PROGRAMS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.SCHEMA_TYPE, "MD_SCHEMAS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.SEQUENCE_TYPE, "MD_SEQUENCES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.SYNONYM_TYPE, "MD_SYNONYMS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.TABLE_TYPE, "MD_TABLES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.TABLESPACE_TYPE, "MD_TABLESPACES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.TRIGGER_TYPE, "MD_TRIGGERS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.USER_TYPE, "MD_USERS"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.USERDATATYPE_TYPE, "MD_USER_DEFINED_DATA_TYPES"); //$NON-NLS-1$
        addToMaps(TranslationObjectType.VIEW_TYPE, "MD_VIEWS"); //$NON-NLS-1$
    }
    
    /**
     * Creates each map when it is still null and records the pair in both. A repeated key replaces
     * the earlier value.
     */
    static private void addToMaps(TranslationObjectType rosettaType, String mdType) {
        if (s_dbObjectToMDTypeMap == null) {
            s_dbObjectToMDTypeMap = new HashMap<TranslationObjectType, String>();
        }
        if (s_mdTypeToRosettaTypeMap == null) {
            s_mdTypeToRosettaTypeMap = new HashMap<String, TranslationObjectType>();
        }
        s_dbObjectToMDTypeMap.put(rosettaType, mdType);
        s_mdTypeToRosettaTypeMap.put(mdType, rosettaType);
    }

    

    /**
     * Returns the id of the object derived from the given source id and type on the target
     * connection, or null when no link exists.
     */
    static public DBObjectId findObjectCopy(PersistenceManager pm,
                                            DBObjectId id, 
                                            String objectType, 
                                            DBObjectId connectionId) throws SQLException
    {
        return runFindQuery(pm, id, objectType, connectionId, QUERY_FIND_OBJECT_COPY);
    }
    
    /**
     * Loads the object derived from the given object on the target connection, whatever its
     * derived type, or returns null when no link exists.
     */
    static public PersistableObject findPersistableCopy(PersistenceManager pm,
                                                        PersistableObject po,
                                                        DBObjectId connectionId)
        throws SQLException, PersistenceException, NoSuchObjectException
    {
        return runPOQuery(pm, po.getKey(), po.getObjectType(), connectionId,
                          QUERY_FIND_PERSISTABLE_OBJECT_COPY);
    }
    /**
     * Loads the source object that the given derived object came from on the target connection, or
     * returns null when there is no link.
     */
    static public PersistableObject findPersistableOrigional(PersistenceManager pm,
                                                             PersistableObject po,
                                                             DBObjectId connectionId)
        throws SQLException, PersistenceException, NoSuchObjectException
    {
        return runPOQuery(pm, po.getKey(), po.getObjectType(), connectionId,
                          QUERY_FIND_PERSISTABLE_OBJECT_ORIGIONAL);
    }
    
    /**
     * Binds the id, type and connection to a three-parameter query and loads only the first row's
     * object, using the row's id from column 1 and type from column 2. The result set is closed on
     * every exit path.
     */
    static private PersistableObject runPOQuery(PersistenceManager pm,
                                               DBObjectId id, 
                                               String objectType, 
                                               DBObjectId connectionId,
                                               String queryString)
        throws SQLException, PersistenceException, NoSuchObjectException
    {
        PersistableObject result = null;
        PreparedStatement statement;
        ResultSet rs = null;
        CloseableResultSet cRs = null;
        try {
            statement = pm.getPreparedStatement(queryString);
            statement.setLong(1, id.getId());
            statement.setString(2, objectType);
            statement.setLong(3, connectionId.getId());
            rs = statement.executeQuery();
            cRs = new CloseableResultSet(null, rs);
            PersistenceUtility util = PersistenceUtility.getInstance(pm);
            if (rs.next()) {
                DBObjectId newId = new DBObjectId(rs.getLong(1));
                String type = rs.getString(2);
                result = util.loadPersistableObject(newId, type);
            }
        } finally {
            if (cRs != null) {
                cRs.close();
            }
        }
        return (result);
    }
               
    /**
     * Binds the type to both the second and third parameters, so the query must use the type
     * twice; it returns the first row's id or null when no row matches.
     */
    static private DBObjectId runFindQuery(PersistenceManager pm,
                                           DBObjectId id, 
                                           String objectType, 
                                           DBObjectId connectionId,
                                           String queryString) throws SQLException
    {
        DBObjectId result = null;
        PreparedStatement statement;
        ResultSet rs = null;
        CloseableResultSet cRs = null;
        try {
            statement = pm.getPreparedStatement(queryString);
            statement.setLong(1, id.getId());
            statement.setString(2, objectType);
            statement.setString(3, objectType);
            statement.setLong(4, connectionId.getId());
            rs = statement.executeQuery();
            cRs = new CloseableResultSet(null, rs);
            if (rs.next()) {
                DBObjectId newId = new DBObjectId(rs.getLong(1));
                result = newId;
            }
        } finally {
            if (cRs != null) {
                cRs.close();
            }
        }
        return (result);
    }
    
    /**
     * Returns the source id that the given derived id came from on the target connection, matching
     * the same type on both sides, or null.
     */
    static public DBObjectId findOriginalObject(PersistenceManager pm,
                                                DBObjectId id, 
                                                String objectType, 
                                                DBObjectId connectionId) throws SQLException
    {
        return runFindQuery(pm, id, objectType, connectionId, QUERY_FIND_ORIGINAL_OBJECT);
    }
    
    /**
     * Copy and original finders below share one pattern. They look up the id through
     * MD_DERIVATIVES, throw NoCopyFoundException when none is linked, and load the object by that
     * id. SQL errors are wrapped in PersistenceException.
     */
    static public MdView findViewCopy(MdView view,
                                      PersistenceManager pm,
                                      DBObjectId connectionId)
        throws PersistenceException, NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId copyId = findObjectCopy(pm, view.getKey(), "MD_VIEWS", connectionId); //$NON-NLS-1$
            if (copyId == null) {
                throw new NoCopyFoundException("MD_VIEWS", view); //$NON-NLS-1$
            }
            MdView result = MdView.retrieveExistingInstance(pm, copyId);
            return (result);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    static public MdTable findOriginalTable(MdTable table,
                                            PersistenceManager pm,
                                            DBObjectId connectionId)
        throws PersistenceException, NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId origId = findOriginalObject(pm, table.getKey(), "MD_TABLES", connectionId); //$NON-NLS-1$
            if (origId == null) {
                throw new NoCopyFoundException("MD_TABLES", table); //$NON-NLS-1$
            }
            MdTable result = MdTable.retrieveExistingInstance(pm, origId);
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    static public MdConnection findOriginalConnection(MdConnection connection,
                                                      PersistenceManager pm,
                                                      DBObjectId connectionId)
        throws PersistenceException, NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId origId = findOriginalObject(pm, connection.getKey(), "MD_CONNECTIONS", connectionId); //$NON-NLS-1$
            if (origId == null) {
                throw new NoCopyFoundException("MD_CONNECTIONS", connection); //$NON-NLS-1$
            }
            MdConnection result = MdConnection.retrieveExistingInstance(pm, origId);
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    static public MdConstraint findConstraintCopy(MdConstraint constraint,
                                                  PersistenceManager pm,
                                                  DBObjectId connectionId)
        throws PersistenceException, NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId copyId = findObjectCopy(pm, constraint.getKey(), "MD_CONSTRAINTS", connectionId); //$NON-NLS-1$
            if (copyId == null) {
                throw new NoCopyFoundException("MD_CONSTRAINTS", constraint); //$NON-NLS-1$
            }
            MdConstraint result = MdConstraint.retrieveExistingInstance(pm, copyId);
            return (result);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    static public MdConstraint findOriginalConstraint(MdConstraint constraint,
                                                 PersistenceManager pm,
                                                 DBObjectId connectionId)
        throws PersistenceException, NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId origId = findOriginalObject(pm, constraint.getKey(), "MD_CONSTRAINTS", connectionId); //$NON-NLS-1$
            if (origId == null) {
                throw new NoCopyFoundException("MD_CONSTRAINTS", constraint); //$NON-NLS-1$
            }
            MdConstraint result = MdConstraint.retrieveExistingInstance(pm, origId);
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    static public MdStoredProgram findProgramCopy(MdStoredProgram program,
                                                  PersistenceManager pm,
                                                  DBObjectId connectionId)
        throws PersistenceException,  NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId copyId = findObjectCopy(pm, program.getKey(), "MD_STORED_PROGRAMS", connectionId); //$NON-NLS-1$
            if (copyId == null) {
                throw new NoCopyFoundException("MD_STORED_PROGRAMS", program); //$NON-NLS-1$
            }
            MdStoredProgram result = MdStoredProgram.retrieveExistingInstance(pm, copyId);
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    static public MdTrigger findTriggerCopy(MdTrigger trigger,
                                            PersistenceManager pm,
                                            DBObjectId connectionId)
        throws PersistenceException, NoSuchObjectException, NoCopyFoundException
    {
        try {
            DBObjectId copyId = findObjectCopy(pm, trigger.getKey(), "MD_TRIGGERS", connectionId); //$NON-NLS-1$
            if (copyId == null) {
                throw new NoCopyFoundException("MD_TRIGGERS", trigger); //$NON-NLS-1$
            }
            MdTrigger result = MdTrigger.retrieveExistingInstance(pm, copyId);
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }
    
    /**
     * Names longer than the Oracle identifier limit become their first 12 characters, 6 random
     * letters and their last 12 characters, 30 characters in all. A 40-character name keeps
     * characters 0..11 and 28..39. Shorter names are returned unchanged.
     */
    static public String generateName(String origName) {
        if (origName.length() > MigrationUtils.getMaxOracleIdentifierLength()) {
            StringBuffer buffer = new StringBuffer(origName.substring(0, 12));
            buffer.append(randomChars(6));
            buffer.append(origName.substring(origName.length() - 12, origName.length()));
            return buffer.toString();
        } else {
            return origName;
        }
    }
    
    /**
     * Each letter is one of 26 from nextRandom in 0..25. Its case depends on whether a second
     * random value in 0..9999 is even, giving upper case for even and lower case for odd.
     */
    static private String randomChars(int nbrChars) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < nbrChars; i++) {
            int nextRandom = (int)((Math.random() * 26));
            boolean bigChar = (int)(Math.random() * 10000) % 2 == 0;
            if (bigChar) {
                buffer.append((char)('A' + nextRandom));
            } else {
                buffer.append((char)('a' + nextRandom));
            }
        }
        return buffer.toString();
    }
    
    /**
     * One row of the coalesced-schema report: the source catalog and schema that were merged and
     * the name of the schema they became.
     */
    static public class CoalescedSchemaInfo {
        public String m_originalSchemaName;
        public String m_originalCatalogName;
        public String m_derivedSchemaName;
        
        /**
         * The order catalog, schema, derived schema, then the CONVERT phase is the parameter order
         * used by whoever formats this array.
         */
        public Object[] getDataAsObjectArray() {
            Object[] result = {m_originalCatalogName, m_originalSchemaName, m_derivedSchemaName, MigrationLogPhase.CONVERT};
            return (result);
        }
    }
    
    /**
     * Groups MD_DERIVATIVES rows for derived schemas by DERIVED_ID, one info object per derived
     * schema. Rows (MD_CATALOGS, cat1, S1, 5), (MD_SCHEMAS, dbo, S1, 5) and (MD_CATALOGS, cat2,
     * S2, 7) give two entries: cat1/dbo/S1 and cat2 with no schema name/S2.
     */
    static public CoalescedSchemaInfo[] getCoalascedSchema(PersistenceManager pm, DBObjectId connectionId)
        throws PersistenceException
    {
        PreparedStatement coalascedCatalogSts = null;
        ResultSet coalascedCatalogRst = null;
        // -1 marks that no row has been seen yet, so the first row only records its id, and a
        // change of id later closes the previous group.
        long catalogId = -1;
        ArrayList<CoalescedSchemaInfo> schemaArray = new ArrayList<CoalescedSchemaInfo>();
        CoalescedSchemaInfo schemaInfo = new CoalescedSchemaInfo();
        try {
            coalascedCatalogSts = pm.getPreparedStatement(QUERY_COALASCED_CATALOGS);
            coalascedCatalogSts.setLong(1, connectionId.getId());
            coalascedCatalogRst = coalascedCatalogSts.executeQuery();
            while (coalascedCatalogRst.next()) {
                long currentCatalogId = coalascedCatalogRst.getLong(4);
                if (catalogId != -1) {
                    if (currentCatalogId != catalogId) {
                        schemaArray.add(schemaInfo);
                        schemaInfo = new CoalescedSchemaInfo();
                        catalogId = currentCatalogId;
                    }
                } else {
                    catalogId = currentCatalogId;
                }
                // A catalog source row supplies the original catalog name and the new schema name;
                // any other source type supplies the original schema name.
                if (coalascedCatalogRst.getString(1).equals("MD_CATALOGS")) { //$NON-NLS-1$
                    schemaInfo.m_originalCatalogName = coalascedCatalogRst.getString(2);
                    schemaInfo.m_derivedSchemaName = coalascedCatalogRst.getString(3);
                } else {
                    schemaInfo.m_originalSchemaName = coalascedCatalogRst.getString(2);
                }
            }
            // The last group is added after the loop because no later id change closes it; with no
            // rows nothing is added and an empty array returns.
            if (catalogId != -1) {
                schemaArray.add(schemaInfo);
            }
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        } finally {
            CloseableResultSet.close(null, coalascedCatalogRst);
        }
        return schemaArray.toArray(new CoalescedSchemaInfo[schemaArray.size()]);
    }

    /**
     * Iterates the connection's derivatives whose identifier actually changed, leaving out
     * catalogs, connections and schemas.
     */
    static public DerivativesIterator getTransformedIdentifiers(PersistenceManager pm, DBObjectId connectionId) {
        return new DerivativesIterator(pm, connectionId,
                                       "DERIVED_TYPE != 'MD_CATALOGS' AND " + //$NON-NLS-1$
                                       "DERIVED_TYPE != 'MD_CONNECTIONS' AND " + //$NON-NLS-1$
                                       "DERIVED_TYPE != 'MD_SCHEMAS' AND " + //$NON-NLS-1$
                                       "NEW_IDENTIFIER != ORIGINAL_IDENTIFIER"); //$NON-NLS-1$
    }
    
    /**
     * Appends precision only when it is non-null and non-zero, and scale only inside that case.
     * ("NUMBER",10,2) gives "NUMBER(10, 2)", ("VARCHAR2",20,null) gives "VARCHAR2(20)", and
     * ("NUMBER",0,2) gives "NUMBER".
     */
    static public String toDataTypeString(String dataType, Integer precision, Integer scale) {
        StringBuilder result = new StringBuilder();
        result.append(dataType);
        if (precision != null && precision.intValue() != 0) {
            result.append('(');
            result.append(precision);
            if (scale != null && scale.intValue() != 0) {
                result.append(", ");
                result.append(scale);
            }
            result.append(')');
        }
        return result.toString();
    }
    
    /**
     * Logs one Convert.DROPPEDCONSTRAINTINDEX entry per source index with no index derivative
     * toward the target connection, passing index name then table name.
     */
    static public void  logDroppedIndexesConstraintClash(PersistenceManager pm, 
                                                         DBObjectId connectionId,
                                                         DBObjectId targetConnectionId,
                                                         Logger logger)
        throws PersistenceException
    {
        PreparedStatement constraintClashSts = null;
        ResultSet constraintClashRst = null;
        try {
            constraintClashSts = pm.getPreparedStatement(QUERY_INDEX_CONSTRAINT_CLASHES);
            constraintClashSts.setLong(1, connectionId.getId());
            constraintClashSts.setLong(2, targetConnectionId.getId());
            constraintClashRst = constraintClashSts.executeQuery();
                                                                         
            while (constraintClashRst.next()) {
                String indexName = constraintClashRst.getString(1);
                String tableName = constraintClashRst.getString(2);
                logger.log(Level.INFO, "Convert.DROPPEDCONSTRAINTINDEX",
                           new Object[] {indexName, tableName});
            }
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        } finally {
            CloseableResultSet.close(null, constraintClashRst);
        }
    }

    /**
     * Logs each index recorded with the duplicate-index reason, passing the source index name, the
     * table, and the derived index name, plus a clickable link to the derived index.
     */
    static public void  logRemovedDuplicateIndexes(PersistenceManager pm,
                                                   DBObjectId connectionId,
                                                   Logger logger)
        throws PersistenceException
    {
        PreparedStatement duplicateIndexesSts = null;
        ResultSet duplicateIndexesRst = null;
        try {
            duplicateIndexesSts = pm.getPreparedStatement(QUERY_DROPPED_DUPLICATE_INDEXES);
            duplicateIndexesSts.setLong(1, connectionId.getId());
            duplicateIndexesRst = duplicateIndexesSts.executeQuery();
                                                                         
            while (duplicateIndexesRst.next()) {
                String tableName  = duplicateIndexesRst.getString(1);
                String orgIndexNm = duplicateIndexesRst.getString(2);
                String dropIndexNm = duplicateIndexesRst.getString(3);
                long   dropIndexId = duplicateIndexesRst.getLong(4);
                MdIndexe duplicateIndex = null;
                // If the derived index cannot be loaded, the failure is logged and the entry is
                // still written with a null object in its link.
                try {
                    DBObjectId indexId = new DBObjectId(dropIndexId);
                    duplicateIndex = MdIndexe.retrieveExistingInstance(pm, indexId);
                } catch (NoSuchObjectException e) {
                    MigrationLogUtil.logThrowable(Messages.getString("ConvertUtils.33") + dropIndexNm, //$NON-NLS-1$
                                                  Messages.getString("ConvertUtils.34"), e); //$NON-NLS-1$
                }
                logger.log(Level.INFO, "Convert.DROPPEDDUPLICATEINDEX", new Object[] {orgIndexNm, tableName,
                                                                                      dropIndexNm,
                                                                                      new ClickableLogInfo(duplicateIndex,
                                                                                                           Messages.getString("ConvertUtils.36"))});
            }
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        } finally {
            CloseableResultSet.close(null, duplicateIndexesRst);
        }
    }

    /**
     * Logs one Convert.NCLOBINDEXDROPPED entry per source index recorded with the NCLOB reason,
     * passing table name then index name.
     */
    static public void  logDroppedNClobIndexes(PersistenceManager pm, DBObjectId connectionId, Logger logger)
        throws PersistenceException
    {
        PreparedStatement nClobIndexesSts = null;
        ResultSet nClobIndexesRst = null;
        try {
            nClobIndexesSts = pm.getPreparedStatement(QUERY_DROPPED_NCLOB_INDEXES);
            nClobIndexesSts.setLong(1, connectionId.getId());
            nClobIndexesRst = nClobIndexesSts.executeQuery();
                                                                         
            while (nClobIndexesRst.next()) {
                String tableName = nClobIndexesRst.getString(1);
                String indexNm = nClobIndexesRst.getString(2);
                logger.log(Level.INFO, "Convert.NCLOBINDEXDROPPED", new Object[] {tableName, indexNm});
            }
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        } finally {
            CloseableResultSet.close(null, nClobIndexesRst);
        }
    }


    /**
     * Logs each column whose type was changed automatically, formatting the new type with
     * toDataTypeString, so a NULL or zero precision prints the bare type name.
     */
    static public void logAutoChangedDataTypes(PersistenceManager pm,
                                               DBObjectId connectionId,
                                               Logger logger)
        throws PersistenceException
    {
        PreparedStatement autoChangedSts = null;
        ResultSet          autoChangedRst = null;
        try {
            autoChangedSts = pm.getPreparedStatement(QUERY_AUTO_DATAYTPE_CHANGES);
            autoChangedSts.setLong(1, connectionId.getId());
            autoChangedRst = autoChangedSts.executeQuery();
            
            while (autoChangedRst.next()) {
                String tableName = autoChangedRst.getString(1);
                String columnNm  = autoChangedRst.getString(2);
                String dataType  = autoChangedRst.getString(3);
                // getInt gives 0 for NULL; wasNull replaces that with null so the formatted type
                // shows no precision or scale.
                Integer precision = new Integer(autoChangedRst.getInt(4));
                if (autoChangedRst.wasNull()) {
                    precision = null;
                }
                Integer scale    = new Integer(autoChangedRst.getInt(5));
                if (autoChangedRst.wasNull()) {
                    scale = null;
                }
                logger.log(Level.INFO, "Convert.DATATYPECHANGED", new Object[] {tableName, columnNm, toDataTypeString(dataType, precision, scale)});
            }
        } catch (SQLException e1) {
            throw new PersistenceException(e1);
        } finally {
            CloseableResultSet.close(null, autoChangedRst);
        }
    }
    
    /**
     * Returns the new identifier recorded for an old one on the target connection, or null for a
     * NULL value. Any SQLException, including from the lookup itself, leaves the result null.
     */
    public static String getChangedIdentifierName(String origIdentifier, PersistenceManager pm, DBObjectId tgtConnectionId) {
        String changedIdentifier = null;
        
        try {
            PreparedStatement stmt = pm.getPreparedStatement(QUERY_NEW_IDENTIFIER);
            stmt.setString(1, origIdentifier);
            stmt.setLong(2, tgtConnectionId.getId());
            ResultSet rs = stmt.executeQuery();
            try {
                // Only the first returned row is read; its NEW_IDENTIFIER is taken as the answer.
                rs.next();
                
                changedIdentifier = rs.getString(1);
                if (rs.wasNull()) {
                    changedIdentifier = null;
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
        }

        return changedIdentifier;
    }
    
    /**
     * Same lookup as getChangedIdentifierName, with rows for renamed connections excluded through
     * an extra condition appended to the query text.
     */
    public static String getChangedIdentifierNameExceptConn(String origIdentifier, PersistenceManager pm, DBObjectId tgtConnectionId) {
        String changedIdentifier = null;
        
        try {
            PreparedStatement stmt = pm.getPreparedStatement(QUERY_NEW_IDENTIFIER + " and derived_type <> 'MD_CONNECTIONS'"); //$NON-NLS-1$
            stmt.setString(1, origIdentifier);
            stmt.setLong(2, tgtConnectionId.getId());
            ResultSet rs = stmt.executeQuery();
            try {
                rs.next();
                
                changedIdentifier = rs.getString(1);
                if (rs.wasNull()) {
                    changedIdentifier = null;
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
        }

        return changedIdentifier;
    }
    
}
