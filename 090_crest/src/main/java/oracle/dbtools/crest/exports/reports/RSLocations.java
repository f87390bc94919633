/*
 * Exports the locations of the design's business information design into DMRS_LOCATIONS. Rows are
 * batched 1000 at a time, and each location's comments and dynamic properties are written after
 * its batch has run.
 */
package oracle.dbtools.crest.exports.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.businessinfo.BILocation;
import oracle.dbtools.crest.model.businessinfo.BusinessInfoDesign;
import oracle.dbtools.crest.model.design.Design;

public class RSLocations extends RSGeneral {
    public RSLocations() {
        super();
    }
    
    /**
     * Uses one prepared INSERT for every location. The finally block closes it even when an export
     * step throws.
     */
    public static void export(Design design, Map ids, Connection con) throws Exception {
        List batchList = new ArrayList<BILocation>(1000);
        int batchCount = 0;
        
        PreparedStatement _stmt = null;
        _stmt = con.prepareStatement("INSERT INTO DMRS_LOCATIONS (Location_ID, Location_OVID, Location_Name, " +
                                                             "Business_Info_ID, Business_Info_OVID, Business_Info_Name, " +
                                                             "Loc_Address, Loc_City, Loc_Post_Code, Loc_Area, Loc_Country, Loc_Type, " +
                                                             "Design_OVID" + ")" +
                                      " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        );
        try {
    
        BusinessInfoDesign bidesign = design.getBusinessInfoDesign();
        String design_ovid = (String) ids.get(design.getObjectID());
        // Plain lookups, so either OVID is null when ids has no entry for the design or the
        // business info design.
        String bidesign_ovid = (String) ids.get(bidesign.getObjectID());

        for (Iterator it = bidesign.getLocationSet().iterator(); it.hasNext();) {
            BILocation obj = (BILocation) it.next();

            // Uses getOrCreateOVID for the location's own OVID, while the design OVIDs above come
            // from plain lookups.
            String ovid = getOrCreateOVID(ids, obj.getObjectID());

            _stmt.setString(1, obj.getObjectID());
            _stmt.setString(2, ovid);
            _stmt.setString(3, obj.getName());
            _stmt.setString(4, bidesign.getObjectID());
            _stmt.setString(5, bidesign_ovid);
            _stmt.setString(6, bidesign.getName());
            _stmt.setString(7, obj.getAddress());
            _stmt.setString(8, obj.getCity());
            _stmt.setString(9, obj.getPostCode());
            _stmt.setString(10, obj.getArea());
            _stmt.setString(11, obj.getCountry());
            _stmt.setString(12, obj.getLocationType());

            _stmt.setString(13, design_ovid);
            _stmt.addBatch();
            batchList.add(obj);

            batchCount++;
            // Flushes at every 1000 queued rows; the remainder is sent after the loop.
            if (batchCount == 1000) {
                batchCount = 0;
                _stmt.executeBatch();

                // Comments and dynamic properties are exported only after executeBatch, so the
                // location rows exist first. No notes are exported for locations.
                for (Iterator it2 = batchList.iterator(); it2.hasNext();) {
                    BILocation objHelp = (BILocation) it2.next();
                    RSComments.export(ids, con, objHelp);
                    RSDynamicProperties.export(design, ids, con, objHelp);
                }
                batchList.clear();
            }
            
        }
        
        // Sends the last partial batch, for example the 200 rows left from 1200 locations, and
        // exports their child data.
        if (batchCount > 0){
            batchCount = 0;
            _stmt.executeBatch();

            for (Iterator it2 = batchList.iterator(); it2.hasNext();) {
                BILocation objHelp = (BILocation) it2.next();
                RSComments.export(ids, con, objHelp);
                RSDynamicProperties.export(design, ids, con, objHelp);
            }
            batchList.clear();
        }
        
        
        } finally {
        if (_stmt != null) _stmt.close();
        _stmt = null;
        }
    }
}
