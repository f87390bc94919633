/*
 * Writes every live mapping between a logical and a relational object into DMRS_MAPPINGS, one row
 * per mapping, in batches of 1000. Mappings are gathered from the design's extended map and from
 * each loaded relational design's own extended map. Each mapping is then oriented into its logical
 * end and its relational end. The entity and the table each end belongs to are derived from its
 * type. Only the existing ids map supplies OVIDs here, so a mapping is written only if both ends
 * already have an entry in it.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.logical.Arc;
import oracle.dbtools.crest.model.design.logical.Attribute;
import oracle.dbtools.crest.model.design.logical.CandidateKey;
import oracle.dbtools.crest.model.design.logical.Entity;
import oracle.dbtools.crest.model.design.logical.EntityView;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.logical.Relation;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKArc;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.xtdmapping.XtdMapping;

public class RSMappings extends RSGeneral {
    
    public RSMappings() {
        super();
    }
    
    /**
     * Has no batch-side follow-up exports. Rows are only queued, and the statement is closed in
     * the finally block whatever happens.
     */
    public static void export(Design design, Map ids, Connection con) throws Exception {
        int batchCount = 0;
        
        PreparedStatement _stmt = null;
        _stmt = con.prepareStatement("INSERT INTO DMRS_MAPPINGS (Logical_Model_ID, Logical_Model_OVID, Logical_Model_Name, Logical_Object_ID, Logical_Object_OVID, Logical_Object_Name, Logical_Object_Type, " +
                                                              "Relational_Model_ID, Relational_Model_OVID, Relational_Model_Name, Relational_Object_ID, Relational_Object_OVID, Relational_Object_Name, Relational_Object_Type, " +
                                                              "Entity_ID, Entity_OVID, Entity_Name, Table_ID, Table_OVID, Table_Name, " +
                                                              "Design_ID, Design_OVID, Design_Name) " +
                                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        try {
        
        // Builds a fresh list so the relational designs' mappings can be appended after the
        // design-level ones. Relational designs that are not loaded add nothing.
        List mappings = new ArrayList();
        mappings.addAll(design.getExtendedMap().getAllMappings());
        for (Iterator it = design.getRelationalDesigns().iterator(); it.hasNext();) {
            RelationalDesign rd = (RelationalDesign) it.next();
            if (rd.isLoaded())  mappings.addAll(rd.getRMExtendedMap().getAllMappings()); 
        }

        for (Iterator it = mappings.iterator(); it.hasNext();) {
            XtdMapping xMap = (XtdMapping)it.next();
            // Mappings marked deleted produce no row.
            if (xMap.isDeleted())  continue;
            DesignObject logical = null;
            DesignObject relational = null;
            // The owner sits on the logical side when its design part is a LogicalDesign.
            // Otherwise the owner is treated as the relational end and the target as the logical
            // end.
            if (xMap.getOwnerDesignPart() instanceof LogicalDesign) {
                logical = xMap.getOwnerObject();
                relational = xMap.getTargetObject(); 
            } else {
                logical = xMap.getTargetObject();
                relational = xMap.getOwnerObject();
            }
            // skip and report mappings whose ends are missing or were not exported
            if (logical == null || (String)ids.get(logical.getObjectID()) == null) {
                // The skipped mapping is printed to standard output using its toString, and the
                // loop moves on.
                System.out.println(xMap);
                continue;
            }
            if (relational == null || (String)ids.get(relational.getObjectID()) == null) {
                System.out.println(xMap);
                continue;
            }
            // Columns 1 to 7 describe the logical end: its model's ID, OVID and name, then the
            // object's own ID, OVID, name and type name.
            _stmt.setString(1, logical.getDesignPart().getObjectID());
            _stmt.setString(2, (String)ids.get(logical.getDesignPart().getObjectID()));
            _stmt.setString(3, logical.getDesignPart().getName());
            _stmt.setString(4, logical.getObjectID());
            _stmt.setString(5, (String)ids.get(logical.getObjectID()));
            _stmt.setString(6, logical.getName());
            _stmt.setString(7, logical.getObjectTypeName());

            // Columns 8 to 14 describe the relational end in the same layout.
            _stmt.setString(8, relational.getDesignPart().getObjectID());
            _stmt.setString(9, (String)ids.get(relational.getDesignPart().getObjectID()));
            _stmt.setString(10, relational.getDesignPart().getName());
            _stmt.setString(11, relational.getObjectID());
            _stmt.setString(12, (String)ids.get(relational.getObjectID()));
            _stmt.setString(13, relational.getName());
            _stmt.setString(14, relational.getObjectTypeName());

            // Columns 15 to 17 give the entity that owns the logical object, chosen by its type:
            // an Entity is its own entity.
            if (logical instanceof Entity) {
                _stmt.setString(15, logical.getObjectID());
                _stmt.setString(16, (String)ids.get(logical.getObjectID()));
                _stmt.setString(17, logical.getName());
            } else {
                // An entity view fills the entity ID and OVID from itself but leaves the entity
                // name null.
                if (logical instanceof EntityView) {
                    _stmt.setString(15, logical.getObjectID());
                    _stmt.setString(16, (String)ids.get(logical.getObjectID()));
                    _stmt.setString(17, null);
                } else {
                    // Attributes use their container, and candidate keys use their container
                    // object, as the owning entity.
                    if (logical instanceof Attribute) {
                        _stmt.setString(15, ((Attribute)logical).getContainer().getObjectID());
                        _stmt.setString(16, (String)ids.get(((Attribute)logical).getContainer().getObjectID()));
                        _stmt.setString(17, ((Attribute)logical).getContainer().getName());
                    } else {
                        if (logical instanceof CandidateKey) {
                            _stmt.setString(15, ((CandidateKey)logical).getContainerObject().getObjectID());
                            _stmt.setString(16, (String)ids.get(((CandidateKey)logical).getContainerObject().getObjectID()));
                            _stmt.setString(17, ((CandidateKey)logical).getContainerObject().getName());
                        } else {
                            // A relation is attributed to its target entity.
                            if (logical instanceof Relation) {
                                _stmt.setString(15, ((Relation)logical).getTargetEntity().getObjectID());
                                _stmt.setString(16, (String)ids.get(((Relation)logical).getTargetEntity().getObjectID()));
                                _stmt.setString(17, ((Relation)logical).getTargetEntity().getName());
                            } else {
                                // An arc counts only when it has an entity. Any other logical
                                // type, or an arc without one, leaves the three entity columns
                                // null.
                                if ((logical instanceof Arc) && ((Arc)logical).getEntity() != null) {
                                    _stmt.setString(15, ((Arc)logical).getEntity().getObjectID());
                                    _stmt.setString(16, (String)ids.get(((Arc)logical).getEntity().getObjectID()));
                                    _stmt.setString(17, ((Arc)logical).getEntity().getName());
                                } else {
                                    _stmt.setString(15, null);
                                    _stmt.setString(16, null);
                                    _stmt.setString(17, null);
                                }
                            }
                        }
                    }
                }
            }
            
            // Columns 18 to 20 give the owning table of the relational object, mirroring the
            // entity logic: tables and views use themselves, with the view's name left null.
            if (relational instanceof Table) {
                _stmt.setString(18, relational.getObjectID());
                _stmt.setString(19, (String)ids.get(relational.getObjectID()));
                _stmt.setString(20, relational.getName());
            } else {
                if (relational instanceof TableView) {
                    _stmt.setString(18, relational.getObjectID());
                    _stmt.setString(19, (String)ids.get(relational.getObjectID()));
                    _stmt.setString(20, null);
                } else {
                    // Columns use their container and indexes use their container object.
                    // Foreign-key index associations, and arcs that have a table, use that table;
                    // anything else gives nulls.
                    if (relational instanceof Column) {
                        _stmt.setString(18, ((Column)relational).getContainer().getObjectID());
                        _stmt.setString(19, (String)ids.get(((Column)relational).getContainer().getObjectID()));
                        _stmt.setString(20, ((Column)relational).getContainer().getName());
                    } else {
                        if (relational instanceof Index) {
                            _stmt.setString(18, ((Index)relational).getContainerObject().getObjectID());
                            _stmt.setString(19, (String)ids.get(((Index)relational).getContainerObject().getObjectID()));
                            _stmt.setString(20, ((Index)relational).getContainerObject().getName());
                        } else {
                            if (relational instanceof FKIndexAssociation) {
                                _stmt.setString(18, ((FKIndexAssociation)relational).getTable().getObjectID());
                                _stmt.setString(19, (String)ids.get(((FKIndexAssociation)relational).getTable().getObjectID()));
                                _stmt.setString(20, ((FKIndexAssociation)relational).getTable().getName());
                            } else {
                                if ((relational instanceof FKArc) && ((FKArc)relational).getTable() != null) {
                                    _stmt.setString(18, ((FKArc)relational).getTable().getObjectID());
                                    _stmt.setString(19, (String)ids.get(((FKArc)relational).getTable().getObjectID()));
                                    _stmt.setString(20, ((FKArc)relational).getTable().getName());
                                } else {
                                    _stmt.setString(18, null);
                                    _stmt.setString(19, null);
                                    _stmt.setString(20, null);
                                }
                            }
                        }
                    }
                }
            }
            // The design columns are the same on every row.
            _stmt.setString(21, design.getObjectID());
            _stmt.setString(22, (String)ids.get(design.getObjectID()));
            _stmt.setString(23, design.getName());
            _stmt.addBatch();
            batchCount++;

            // Flushes at every 1000 queued rows; for example, 1500 mappings run one full batch
            // here and 500 rows in the final flush.
            if (batchCount == 1000) {
                batchCount = 0;
                _stmt.executeBatch();
            }
        }
        
        // Sends any rows left after the last full batch.
        if (batchCount > 0) {
            batchCount = 0;
            _stmt.executeBatch();
        }
        
        
        } finally {
        // Runs whether or not an insert failed, so the statement is closed on every path.
        if (_stmt != null) _stmt.close();
        _stmt = null;
        }
        
    }
    
    
}
