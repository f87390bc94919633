/*
 * Copies the levels of each multidimensional model into the DMRS_LEVELS reporting table, and the
 * attributes of those levels into DMRS_LEVEL_ATTRS. export walks every multidimensional design,
 * binds one row per level to a single prepared INSERT and queues rows in batches of up to 1000.
 * After each batch runs, notes, comments and dynamic properties are exported for the levels in
 * that batch. Once all levels of a design have been queued, exportAttributes writes their
 * attribute rows one statement at a time. The ids map, keyed by object ID and holding OVID
 * strings, is shared by both methods and by the helper exporters.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.logical.Attribute;
import oracle.dbtools.crest.model.design.logical.Entity;
import oracle.dbtools.crest.model.design.multidimensional.CalculatedAttribute;
import oracle.dbtools.crest.model.design.multidimensional.Level;
import oracle.dbtools.crest.model.design.multidimensional.MultidimensionalDesign;
import oracle.dbtools.crest.model.design.multidimensional.SlowChangingAttribute;
import oracle.dbtools.crest.model.design.relational.Column;

public class RSLevels extends RSGeneral {
    
    public RSLevels() {
        super();
    }
    
    /**
     * Exports levels and their attributes for every multidimensional design of the given design
     * over the given connection. The pending batch and its counter carry over from one
     * multidimensional design to the next, so one batch can hold levels from several designs.
     */
    public static void export(Design design, Map ids, Connection con) throws Exception {
        // Levels whose rows sit in the pending batch. After each executeBatch they get their
        // notes, comments and dynamic properties, and then the list is cleared.
        List batchList = new ArrayList<Level>(1000);
        // Counts the rows queued since the last executeBatch. It is not reset when a new
        // multidimensional design starts.
        int batchCount = 0;
        // Levels of the current multidimensional design only. They are passed to exportAttributes
        // once the design's level loop ends.
        List tmp_levels = new ArrayList();
        
        PreparedStatement _stmt = null;
        
        // Prepared once with 25 placeholders and reused for every level; each iteration rebinds
        // all 25 before addBatch.
        _stmt = con.prepareStatement("INSERT INTO DMRS_LEVELS (Level_ID, Level_Name, Level_OVID, Model_ID, Model_Name, Model_OVID, Entity_ID, Entity_Name, Entity_OVID, " +
                                                          "Name_Column_ID, Name_Column_Name, Name_Column_OVID, Value_Column_ID, Value_Column_Name, Value_Column_OVID, " +
                                                          "Oracle_Long_Name, Oracle_Plural_Name, Oracle_Short_Name, Root_Identification, Identification_Value, " +
                                                          "Selection_Criteria, Selection_Criteria_Description, Is_Value_Based_Hierarchy, " +
                                                          "Description, Design_OVID) " +
                                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        

        
        for (Iterator it = design.getMultidimensionalDesigns().iterator(); it.hasNext();) 
        {
            MultidimensionalDesign part = (MultidimensionalDesign)it.next();
            
            // Plain map lookups with no creation, so either OVID is null when the model or its
            // design has no entry in ids.
            String part_ovid = (String)ids.get(part.getObjectID());
            String design_ovid = (String)ids.get(part.getDesign().getObjectID());
            String ovid;

            // Keeps attribute export to the levels of this design alone, because the list is
            // reused across designs.
            tmp_levels.clear();

            for (Iterator it2 = part.getLevelSet().iterator(); it2.hasNext();) {
                Level obj = (Level) it2.next();

                // OVID for the level itself. Unlike the plain ids.get calls, it goes through
                // getOrCreateOVID.
                ovid = getOrCreateOVID(ids, obj.getObjectID());
                tmp_levels.add(obj);

                ContainerObject entity = obj.getLevelEntity();
                ContainedObject name_column = obj.getNameColumn();
                ContainedObject value_column = obj.getValueColumn();
                       
                _stmt.setString(1, obj.getObjectID());
                _stmt.setString(2, obj.getName());
                _stmt.setString(3, ovid);
                _stmt.setString(4, part.getObjectID());
                _stmt.setString(5, part.getName());
                _stmt.setString(6, part_ovid);
                    
                // The entity columns are filled only when the level entity is an Entity; a null or
                // any other container object gives three nulls.
                if (entity != null && entity instanceof Entity) {
                    _stmt.setString(7, entity.getObjectID());
                    _stmt.setString(8, entity.getName());
                    _stmt.setString(9, getOrCreateOVID(ids, entity.getObjectID()));
                } else {
                    _stmt.setString(7, null);
                    _stmt.setString(8, null);
                    _stmt.setString(9, null);
                }
                
                // The name column fields are set only for a relational Column; anything else is
                // stored as nulls.
                if (name_column != null && name_column instanceof Column) {
                    _stmt.setString(10, name_column.getObjectID());
                    _stmt.setString(11, name_column.getName());
                    _stmt.setString(12, getOrCreateOVID(ids, name_column.getObjectID()));
                } else {
                    _stmt.setString(10, null);
                    _stmt.setString(11, null);
                    _stmt.setString(12, null);
                }
                
                // The value column is handled the same way as the name column and fills parameters
                // 13 to 15.
                if (value_column != null && value_column instanceof Column) {
                    _stmt.setString(13, value_column.getObjectID());
                    _stmt.setString(14, value_column.getName());
                    _stmt.setString(15, getOrCreateOVID(ids, value_column.getObjectID()));
                } else {
                    _stmt.setString(13, null);
                    _stmt.setString(14, null);
                    _stmt.setString(15, null);
                }

                _stmt.setString(16, obj.getOracleLongName());
                _stmt.setString(17, obj.getOraclePluralName());
                _stmt.setString(18, obj.getOracleShortName());
                _stmt.setString(19, obj.getRootIdentification());
                _stmt.setString(20, obj.getIdentificationValue());
                _stmt.setString(21, obj.getSelectionCriteria());
                _stmt.setString(22, obj.getSelectionCriteriaDescription());
                // The boolean is stored as the text Y or N rather than as a SQL boolean.
                _stmt.setString(23, obj.isValueBasedHierarchy() ? "Y" : "N");
                _stmt.setString(24, obj.getDescription());
                        
                _stmt.setString(25, design_ovid);
                // The row is only queued here. Nothing reaches the table until executeBatch runs.
                _stmt.addBatch();
                batchList.add(obj);

                batchCount++;
                // Flushes at every 1000 queued rows. For example, 2500 levels flush at the 1000th
                // and 2000th, and the last 500 go in the final flush after the loops.
                if (batchCount == 1000) {
                    batchCount = 0;
                    _stmt.executeBatch();

                    // These child exports run only after executeBatch, so the level rows are
                    // already in DMRS_LEVELS when notes, comments and dynamic properties are
                    // written for them.
                    for (Iterator it3 = batchList.iterator(); it3.hasNext();) {
                        Level objHelp = (Level) it3.next();
                        RSObjectNotes.export(ids, con, objHelp);
                        RSComments.export(ids, con, objHelp);
                        RSDynamicProperties.export(design, ids, con, objHelp);
                    }                  
                    batchList.clear();
                }
            }

            // Runs once per multidimensional design. Its inserts execute at once, while some of
            // this design's level rows may still wait in the unexecuted batch.
            exportAttributes(ids, con, tmp_levels, design_ovid);

        }
        
        // Sends whatever is left below 1000 rows and exports the matching child data. If no rows
        // are pending, no extra call is made.
        if (batchCount > 0){
            batchCount = 0;
            _stmt.executeBatch();

            for (Iterator it3 = batchList.iterator(); it3.hasNext();) {
                Level objHelp = (Level) it3.next();
                RSObjectNotes.export(ids, con, objHelp);
                RSComments.export(ids, con, objHelp);
                RSDynamicProperties.export(design, ids, con, objHelp);
            }                            
            batchList.clear();
        }
            
        
        if (_stmt != null) _stmt.close();
        _stmt = null;
    }
    
    /**
     * Writes one DMRS_LEVEL_ATTRS row per distinct level/attribute pair. Sources are taken in this
     * order: default attribute, level key, parent key, slow-changing attributes, then calculated
     * attributes. The first source that names a pair inserts the row with its own flag set. Each
     * later source for the same pair runs an UPDATE that sets its flag on that row instead.
     */
    private static void exportAttributes (Map ids, Connection con, List design_levels, String design_ovid ) throws Exception {
        PreparedStatement _stmt = null;
        PreparedStatement _stmt2 = null;
        PreparedStatement _stmt3 = null;
        PreparedStatement _stmt4 = null;

        // The shared INSERT has 16 placeholders. Each source sets exactly one of parameters 7 to
        // 11 to Y and the rest to N.
        _stmt = con.prepareStatement("INSERT INTO DMRS_LEVEL_ATTRS (Level_ID, Level_Name, Level_OVID, " +
                                                               "Attribute_ID, Attribute_Name, Attribute_OVID, Is_Default_Attr, " +
                                                               "Is_Level_Key_Attr, Is_Parent_Key_Attr, Is_Descriptive_Key_Attr, " +
                                                               "Is_Calculated_Attr, Descriptive_Name, Descriptive_Is_Indexed, " +
                                                               "Descriptive_Slow_Changing, Calculated_Expr, Design_OVID) " +
                                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        // The three UPDATEs each locate the row by Level_OVID and Attribute_OVID and set one more
        // flag. The slow-changing one also fills the descriptive fields.
        _stmt2 = con.prepareStatement("UPDATE DMRS_LEVEL_ATTRS SET Is_Level_Key_Attr = 'Y'" + " WHERE Level_OVID = ? AND Attribute_OVID = ? ");
        _stmt3 = con.prepareStatement("UPDATE DMRS_LEVEL_ATTRS SET Is_Parent_Key_Attr = 'Y'" + " WHERE Level_OVID = ? AND Attribute_OVID = ? ");
        _stmt4 = con.prepareStatement("UPDATE DMRS_LEVEL_ATTRS SET Is_Descriptive_Key_Attr = 'Y'" +
                                        ", Descriptive_Name = ?" +
                                        ", Descriptive_Is_Indexed = ?" +
                                        ", Descriptive_Slow_Changing = ?" +
                                      " WHERE Level_OVID = ? AND Attribute_OVID = ? ");

        // Keys of the pairs already inserted, each built by concatenating the level OVID and the
        // attribute OVID. A later source uses this list to choose between UPDATE and INSERT.
        ArrayList level_key_help = new ArrayList();
        
        for (Iterator it = design_levels.iterator(); it.hasNext();) 
        {
            Level l = (Level)it.next();

            // Plain lookup, so the level OVID is null if ids holds no entry for the level.
            String ovid_l = (String)ids.get(l.getObjectID());
            DesignObject defkey = l.getDefaultAttribute();
            
            // The default attribute is inserted and added to level_key_help, so if it is also in
            // the level key, parent key or slow-changing list, its row is flagged, not repeated.
            if (defkey != null && defkey instanceof Attribute) {
                String ovid_defkey = (String)ids.get(defkey.getObjectID());
                _stmt.setString(1, l.getObjectID());
                _stmt.setString(2, l.getName());
                _stmt.setString(3, ovid_l);
                _stmt.setString(4, defkey.getObjectID());
                _stmt.setString(5, defkey.getName());
                _stmt.setString(6, ovid_defkey);
                _stmt.setString(7, "Y");
                _stmt.setString(8, "N");
                _stmt.setString(9, "N");
                _stmt.setString(10, "N");
                _stmt.setString(11, "N");
                _stmt.setString(12, null);
                _stmt.setString(13, null);
                _stmt.setString(14, null);
                _stmt.setString(15, null);
                _stmt.setString(16, design_ovid);
                _stmt.executeUpdate();
                level_key_help.add(ovid_l + ovid_defkey);
            }

            
            // Only Attribute members of the level key are written; other contained objects are
            // skipped. For example, if attribute A is also the default attribute, its key is
            // already listed, so the existing row gets Is_Level_Key_Attr = Y and no second row is
            // inserted.
            for (Iterator it2 = l.getLevelKey().iterator(); it2.hasNext(); ) {
                ContainedObject attr = (ContainedObject)it2.next();
                if (attr instanceof Attribute) {
                    String ovid_attr = (String)ids.get(attr.getObjectID());
                    String ovid_key = ovid_l + ovid_attr;
                    
                    // The pair was already inserted by the default attribute, or named twice in
                    // the level key, so only its flag is set.
                    if (level_key_help.contains(ovid_key)) {
                        _stmt2.setString(1, ovid_l);
                        _stmt2.setString(2, ovid_attr);
                        _stmt2.executeUpdate();                        
                        continue;
                    }

                    _stmt.setString(1, l.getObjectID());
                    _stmt.setString(2, l.getName());
                    _stmt.setString(3, ovid_l);
                    _stmt.setString(4, attr.getObjectID());
                    _stmt.setString(5, attr.getName());
                    _stmt.setString(6, ovid_attr);
                    _stmt.setString(7, "N");
                    _stmt.setString(8, "Y");
                    _stmt.setString(9, "N");
                    _stmt.setString(10, "N");
                    _stmt.setString(11, "N");
                    _stmt.setString(12, null);
                    _stmt.setString(13, null);
                    _stmt.setString(14, null);
                    _stmt.setString(15, null);
                    _stmt.setString(16, design_ovid);
                    _stmt.executeUpdate();
                    
                    level_key_help.add(ovid_key);

                }
            }
            
            // The parent key is handled like the level key. A pair already inserted by the default
            // attribute or the level key gets Is_Parent_Key_Attr = Y on its existing row.
            for (Iterator it2 = l.getParentKey().iterator(); it2.hasNext();) {
                ContainedObject attr = (ContainedObject)it2.next();
                if (attr instanceof Attribute) {
                    String ovid_attr = (String)ids.get(attr.getObjectID());
                    String ovid_key = ovid_l + ovid_attr;
                    

                    if (level_key_help.contains(ovid_key)) {
                        _stmt3.setString(1, ovid_l);
                        _stmt3.setString(2, ovid_attr);                       
                        _stmt3.executeUpdate();                        
                        continue;
                    }

                    _stmt.setString(1, l.getObjectID());
                    _stmt.setString(2, l.getName());
                    _stmt.setString(3, ovid_l);
                    _stmt.setString(4, attr.getObjectID());
                    _stmt.setString(5, attr.getName());
                    _stmt.setString(6, ovid_attr);
                    _stmt.setString(7, "N");
                    _stmt.setString(8, "N");
                    _stmt.setString(9, "Y");
                    _stmt.setString(10, "N");
                    _stmt.setString(11, "N");
                    _stmt.setString(12, null);
                    _stmt.setString(13, null);
                    _stmt.setString(14, null);
                    _stmt.setString(15, null);
                    _stmt.setString(16, design_ovid);
                    _stmt.executeUpdate();
                    
                    level_key_help.add(ovid_key);

                }
            }

            // Each slow-changing entry wraps an attribute. Only entries whose wrapped attribute is
            // an Attribute are written.
            for (Iterator it2 = l.getSlowChangingAttributes().iterator(); it2.hasNext();) {
                SlowChangingAttribute attr = (SlowChangingAttribute)it2.next();
                
                ContainedObject attr1 = attr.getAttribute();

                if (attr1 instanceof Attribute) {
                    String ovid_attr = (String)ids.get(attr1.getObjectID());
                    String ovid_key = ovid_l + ovid_attr;

                    // For a pair already present, the UPDATE sets the descriptive flag and copies
                    // the entry's name, its indexed state as Y or N, and its type into the
                    // existing row.
                    if (level_key_help.contains(ovid_key)) {
                        _stmt4.setString(1, attr.getName());
                        _stmt4.setString(2, attr.isIndexed() ? "Y" : "N");
                        _stmt4.setString(3, attr.getType());                        
                        _stmt4.setString(4, ovid_l);
                        _stmt4.setString(5, ovid_attr);                       
                        _stmt4.executeUpdate();                        
                        continue;
                    }
                    
                    _stmt.setString(1, l.getObjectID());
                    _stmt.setString(2, l.getName());
                    _stmt.setString(3, ovid_l);
                    _stmt.setString(4, attr1.getObjectID());
                    _stmt.setString(5, attr1.getName());
                    _stmt.setString(6, ovid_attr);
                    _stmt.setString(7, "N");
                    _stmt.setString(8, "N");
                    _stmt.setString(9, "N");
                    _stmt.setString(10, "Y");
                    _stmt.setString(11, "N");
                    // Descriptive fields for a new row: the slow-changing entry's name, Y or N for
                    // indexed, and its type in Descriptive_Slow_Changing.
                    _stmt.setString(12, attr.getName());
                    _stmt.setString(13, attr.isIndexed() ? "Y" : "N");
                    _stmt.setString(14, attr.getType());
                    _stmt.setString(15, null);
                    _stmt.setString(16, design_ovid);
                    _stmt.executeUpdate();

                    level_key_help.add(ovid_key);

                }
            }

            // Calculated attributes are not checked against or added to level_key_help, so each
            // one always inserts its own row.
            for (Iterator it2 = l.getCalculatedAttributes().iterator(); it2.hasNext();) {
                CalculatedAttribute attr = (CalculatedAttribute)it2.next();
                
                // Calculated attributes get their OVID through getOrCreateOVID rather than a plain
                // ids lookup.
                String ovid_attr = getOrCreateOVID(ids, attr.getObjectID());

                _stmt.setString(1, l.getObjectID());
                _stmt.setString(2, l.getName());
                _stmt.setString(3, ovid_l);
                _stmt.setString(4, attr.getObjectID());
                _stmt.setString(5, attr.getName());
                _stmt.setString(6, ovid_attr);
                _stmt.setString(7, "N");
                _stmt.setString(8, "N");
                _stmt.setString(9, "N");
                _stmt.setString(10, "N");
                _stmt.setString(11, "Y");
                _stmt.setString(12, null);
                _stmt.setString(13, null);
                _stmt.setString(14, null);
                // The calculated attribute's function text is stored as Calculated_Expr; it is the
                // only source that sets parameter 15.
                _stmt.setString(15, attr.getFunction());
                _stmt.setString(16, design_ovid);
                _stmt.executeUpdate();

            }
            
            
        }
        
        // Closes the statements in reverse order of creation once every level has been processed.
        if (_stmt4 != null) _stmt4.close();
        _stmt4 = null;
        if (_stmt3 != null) _stmt3.close();
        _stmt3 = null;
        if (_stmt2 != null) _stmt2.close();
        _stmt2 = null;
        if (_stmt != null) _stmt.close();
        _stmt = null;
        
        
    }
}
