/*
 * Imports domains from an Oracle Designer repository into the design's domain set, in two phases.
 * extract runs one folder-membership query per selected parent and returns an ODObject for each
 * domain row it finds. The query depends on the parent: the work-area context query if it has no
 * branches, or a query for the latest non-wastebasket version on its branch. generate then reads
 * each DOMAIN entry's row by ivid, finds or creates a Domain, fills in its properties and
 * datatype, and calls setValues to load allowed values. val_statement is shared state: generate
 * resets it, setValues prepares it lazily, and generate's finally block closes it.
 */
package oracle.dbtools.crest.imports.oracledesigner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.imports.MappingDatatypeNameLogicalDataType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.Domain;
import oracle.dbtools.crest.model.design.DomainSet;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.swingui.ApplicationView;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class ODODomain extends AbstractObjectHandler
{
    public static final String OBJECT_TYPE = "DOMAIN";
    private static final Logger LOGGER = new Logger(ODODomain.class);
    /**
     * Shared between generate and setValues; setValues is called only from generate, which sets
     * this to null at the start and closes it at the end, so one prepared statement serves every
     * domain in a single generate call.
     */
    PreparedStatement val_statement;

    public ODODomain(ODExtractionHandler handler, ApplicationView view) {
        super(handler, view);
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    /**
     * Unselected parents are skipped. A parent whose branches list is empty uses the work-area
     * query. A parent with branches and a non-null branch uses the branch query. A parent with
     * branches but a null branch adds nothing.
     */
    @Override
    public List extract(Connection connection, List parents) throws Exception {
        ResultSet result = null;
        PreparedStatement allStmt = null;
        PreparedStatement stmt = null;
        List objects = new ArrayList();
        Iterator iter = parents.iterator();

        try {
        while (iter.hasNext()) {
            ODObject parent = (ODObject) iter.next();
            if (!parent.isSelected())
                continue;
            if (parent.branches.size() == 0) {

                // Each of the two statements is prepared at most once per call and rebound for
                // every parent that needs it; the finally block closes both.
                if (allStmt == null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("select  a.NAME,a.ID,a.ivid    ");
                    sb.append("from ci_domains a,sdd_folder_members b, i$sdd_wa_context cc ");
                    sb.append("where ");
                    // The bound values are the parent's irid as folder, its ivid as parent
                    // version, and its work area irid; wastebasket = 'N' drops discarded versions.
                    sb.append(" a.ID = b.member_object and b.folder_reference = ? ");
                    sb.append(" and b.PARENT_IVID = ? ");
                    sb.append("and cc.workarea_irid = ?  and a.ivid = cc.object_ivid and cc.wastebasket ='N' ");
                    sb.append(" order by name ");
                    allStmt = connection.prepareStatement(sb.toString());
                }
                result = null;
                try {
                    allStmt.setString(1, parent.getIrid());
                    allStmt.setString(2, parent.ivid);
                    allStmt.setString(3, parent.wa_irid);
                    result = allStmt.executeQuery();
                }
                catch (SQLException sqle) {
                    LOGGER.error("ODODomain.extract(): " + sqle.getMessage());
                }
                if (result != null) {
                    while (result.next()) {
                        ODObject obj = null;
                        String name = result.getString(1);
                        String irid = result.getString(2);
                        String ivid = result.getString(3);
                        // If the design already has a domain of this name, the entry is built with
                        // false as its first constructor argument and the status "Name exist",
                        // instead of true.
                        if (this.getDesign().getDomainSet().getByName(name) == null) {
                            obj = new ODObject(true, name, OBJECT_TYPE, irid);
                        } else {
                            obj = new ODObject(false, name, OBJECT_TYPE, irid);
                            obj.setStatus("Name exist");
                        }
                        obj.ivid = ivid;
                        obj.setParentName(parent.getName());
                        obj.setParentID(parent.getIrid());

                        // The child inherits the parent's container type as well as its name and
                        // irid, so generate can place it later.
                        obj.containerType = parent.containerType;
                        objects.add(obj);
                    }
                    result.close();
                }

            } else if (parent.branch != null) { // branch support
                result = null;
                if (stmt == null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("select  a.NAME,a.ID,a.ivid ");
                    sb.append("from ci_domains a,sdd_folder_members b ");
                    sb.append("where ");
                    sb.append(" a.ID = b.member_object and b.folder_reference = ? ");
                    sb.append(" and b.PARENT_IVID = ? ");
                    // EXISTS keeps a domain only if some version with the same irid appears in the
                    // given work area's context.
                    sb.append("AND EXISTS \n");
                    sb.append("(SELECT 1 \n");
                    sb.append("FROM ci_domains F, \n");
                    sb.append("  I$sdd_Wa_Context C \n");
                    sb.append("WHERE a.Irid        = F.Irid \n");
                    sb.append("AND F.Ivid          = C.Object_Ivid \n");
                    sb.append("AND C.Workarea_Irid = ? \n");
                    sb.append(")");

                    // This picks the version with the highest sequence_in_branch on the branch
                    // among non-wastebasket versions. Example: sequences 1, 2 and 3 where 3 is in
                    // the wastebasket gives the ivid of version 2. The branch id is bound twice,
                    // as parameters 4 and 5.
                    sb.append(" and a.ivid = ");
                    sb.append(" (select ivid from i$sdd_object_versions v ");
                    sb.append("  where ");
                    sb.append("  a.id = v.irid and ");
                    sb.append("  branch_id = ? ");
                    sb.append("  and sequence_in_branch  is not null");
                    sb.append("  and wastebasket='N' ");
                    sb.append("  and sequence_in_branch = ");
                    sb.append("   ( ");
                    sb.append("   select max(sequence_in_branch) from i$sdd_object_versions v2 ");
                    sb.append("     where ");
                    sb.append("     v2.irid = a.id");
                    sb.append("     and branch_id = ? ");
                    sb.append("     and sequence_in_branch  is not null ");
                    sb.append("     and wastebasket='N' ");
                    sb.append("   ) ");
                    sb.append("  )");

                    sb.append(" order by name ");
                    stmt = connection.prepareStatement(sb.toString());
                }
                // execute statement
                try {
                    stmt.setString(1, parent.getIrid());
                    stmt.setString(2, parent.ivid);
                    stmt.setString(3, parent.wa_irid);
                    stmt.setString(4, parent.branch.getId());
                    stmt.setString(5, parent.branch.getId());
                    result = stmt.executeQuery();
                }
                catch (SQLException sqle) {
                    LOGGER.error("ODODomain.extract(): " + sqle.getMessage());
                }

                if (result != null) {
                    while (result.next()) {
                        ODObject obj = null;
                        String name = result.getString(1);
                        String irid = result.getString(2);
                        String ivid = result.getString(3);
                        if (this.getDesign().getDomainSet().getByName(name) == null) {
                            obj = new ODObject(true, name, OBJECT_TYPE, irid);
                        } else {
                            obj = new ODObject(false, name, OBJECT_TYPE, irid);
                            obj.setStatus("Name exist");
                        }
                        obj.ivid = ivid;
                        // Branch entries also carry the parent's branch, unlike entries from the
                        // work-area query.
                        obj.branch = parent.branch;
                        obj.setParentName(parent.getName());
                        obj.setParentID(parent.getIrid());
                        obj.branch = parent.branch;
                        obj.containerType = parent.containerType;
                        objects.add(obj);
                    }
                    result.close();
                }
            } // branch support
        }
        } finally {
        // Both statements are closed even when an exception escapes the loop. Result sets are
        // closed inside the loop only when their rows were read without error.
        if (stmt != null)
            stmt.close();
        if (allStmt != null)
            allStmt.close();
        }
        return objects;
    }

    /**
     * Only entries whose type equals DOMAIN, ignoring case, are processed and counted; other
     * entries are passed over.
     */
    @Override
    public void generate(Connection connection,List objects, ImportLogger log) throws Exception {
        String irid;
        ResultSet rs;
        PreparedStatement stmt = null;
        // Reset so that setValues prepares the shared statement afresh against this connection.
        val_statement  =null;
        Iterator iter = objects.iterator();

        try {
        while (iter.hasNext()) {
            ODObject obj = (ODObject) iter.next();

            if (OBJECT_TYPE.equalsIgnoreCase(obj.getType())) {
                if (stmt == null) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("SELECT b.ID,b.COLUMN_PRECISION,b.DATATYPE,b.DESCRIPTION,b.MAXIMUM_COLUMN_LENGTH,b.DEFAULT_VALUE,b.UNIT_OF_MEASURE ");
                    sb.append("FROM ci_domains b ");
                    sb.append("WHERE b.IVID = ?");
                    stmt = connection.prepareStatement(sb.toString());
                }
                irid = obj.getIrid();
                // execute statement
                rs = null;
                try {
                    stmt.setString(1, obj.ivid);
                    rs = stmt.executeQuery();
                }
                catch (SQLException sqle) {
                    LOGGER.error("ODODomain.generate():", sqle);
                }
                if (rs != null) {
                    // Only the first row is read; the ivid names a single version.
                    if (rs.next()) {
                        String datatype;
                        String colPrec = rs.getString("COLUMN_PRECISION");
                        datatype = rs.getString("DATATYPE");
                        String maxColLen = rs.getString("MAXIMUM_COLUMN_LENGTH");
                        String description = rs.getString("DESCRIPTION");
                        String defaultValue = rs.getString("DEFAULT_VALUE");
                        String uom = rs.getString("UNIT_OF_MEASURE");
                        String name = obj.getName();
                        Domain domain=null;
                        // Lookup order is object id, then imported id, then name. A match found by
                        // name gets this irid recorded as its imported id. A domain that was found
                        // is reset with setDefaultValues before being repopulated; a new one takes
                        // the irid as its object id.
                        domain = this.getDomain(this.getDesign().getDomainSet(), irid);
                        if(domain==null){
                            domain=(Domain)this.getDesign().getDomainSet().getByName(name);
                            if(domain!=null){
                            domain.setImportedId(irid);
                            }
                        }
                        if(domain!=null){
                            domain.setDefaultValues();
                        }else{
                            domain=this.getDesign().getDomainSet().createDomain();
                            domain.setObjectID(irid);
                        }
                        domain.setName(name);
                        domain.setName(obj.getName());
                        // The file name is derived from the design name, e.g. design "HR" gives
                        // "HR_Domains".
                        domain.setFileName(getDesign().getName() + "_Domains");
                        domain.setComment(description);
                        // A null default or unit of measure leaves whatever setDefaultValues or
                        // creation left in place.
                        if (defaultValue != null)
                        {
                            domain.setDefaultValue(defaultValue);
                        }
                        if (uom != null)
                        {
                            domain.setUnitOfMeasure(uom);
                        }
                        // Registers the domain under its irid with the extraction handler, before
                        // any datatype is resolved.
                        this.getExtractionHandler().addToImportedObjects(irid,
                                domain);
                        // The Designer datatype name is normalized and then looked up for the
                        // storage design's RDBMS type. If that fails, the Designer-mapped name,
                        // upper-cased, is tried next.
                        String usedDatatype = StandardDatatypeNames.getUsedDatatypeName(datatype);
                        LogicalDatatype lt = MappingDatatypeNameLogicalDataType.getLogicalDatatype(this.getStorageDesign().getRDBMSType(), usedDatatype);
                        if (lt == null) {
                            String n = MappingDatatypeNameLogicalDataType.getDesignerMappedName(usedDatatype);
                            if (n != null)
                            {
                                lt = MappingDatatypeNameLogicalDataType.getLogicalDatatype(this.getStorageDesign().getRDBMSType(), n.toUpperCase());
                            }
                        }
                        if (lt != null) {
                            domain.setLogicalDatatype(lt);

                            // The parameter mapping depends on the type name. Any type containing
                            // CHAR (VARCHAR2 included) gets size from the maximum length.
                            // TIMESTAMP gets precision from column precision. All others get
                            // precision from the maximum length and scale from column precision:
                            // NUMBER with length 10 and precision 2 becomes precision 10, scale 2.
                            if (datatype.toUpperCase().indexOf("CHAR") > -1){
                                if (maxColLen != null){
                                    domain.setDataTypeParameter("size", maxColLen);
                                }
                            }else if (datatype.toUpperCase().indexOf("TIMESTAMP") > -1){
                                if (colPrec != null){
                                    domain.setDataTypeParameter("precision",colPrec);
                                }
                            }else{
                                if (maxColLen != null){
                                    domain.setDataTypeParameter("precision", maxColLen);
                                }
                                if (colPrec != null){
                                    domain.setDataTypeParameter("scale", colPrec);
                                }
                            }
                        }
                        else
                        {
                            // Without a logical datatype no parameters are set, but the domain
                            // stays registered and its values are still loaded below.
                            LOGGER.warn("ODOType.initStructuredTypeAttributes() - Unable to find Logical DataType for: " +  datatype);
                        }
                        // The irid is matched against domain_reference and the entry's ivid
                        // against parent_ivid.
                        setValues(connection,domain, irid, obj.ivid);
                    }
                rs.close();
                }
                // The count rises for every DOMAIN entry, even when its query failed or returned
                // no row.
                log.incrementImportedStatements();
            }
        }
        } finally {
        if (stmt != null)
            stmt.close();
        // Closes the statement that setValues prepared, if any domain reached it.
        if(val_statement!=null)val_statement.close();
        }

    }
    /**
     * Loads the domain's allowed values in radio_sequence order. A row with a HIGH_VALUE becomes a
     * range AVT. A row without one is appended, with its meaning, to the domain's value list,
     * which is created on first need. Example: rows (A, null, "Active") and (1, 10, "Range") give
     * the enumeration entry A plus the range 1 to 10.
     */
    private void setValues(Connection connection, Domain domain , String irid, String parentIvid) throws Exception
    {
        ResultSet rs;
        String low_value,high_value,meaning;

        if (val_statement == null){
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT").append(' ');
            sb.append("low_value").append(',');
            sb.append("HIGH_VALUE").append(",meaning ");
            sb.append("FROM").append(' ');
            sb.append("ci_attribute_values").append(' ');
            sb.append("WHERE").append(' ');
            sb.append("domain_reference").append('=').append(" ? ");
            sb.append(" and parent_ivid").append('=').append(" ? ");
            sb.append("ORDER BY").append(' ').append("radio_sequence");
            val_statement = connection.prepareStatement(sb.toString());
        }
        rs = null;
        try {
                    val_statement.setString(1,irid);
                    val_statement.setString(2,parentIvid);
                    rs = val_statement.executeQuery();
        }
        catch (SQLException sqle) {
            // On a query error nothing is added, and generate goes on with the next domain.
            LOGGER.error("ODODomain.setValues():", sqle);
        }
        if (rs != null) {
            while (rs.next()){
                low_value = rs.getString("low_value");
                high_value = rs.getString("HIGH_VALUE");
                // The meaning is read by position, as the third selected column.
                meaning = rs.getString(3);
                if (high_value != null){
                    domain.addAVT(new AVT(low_value,high_value,meaning));
                }else{
                    ConstraintEnumeration ce;
                    // A value list left by setDefaultValues or an earlier import is reused, so new
                    // entries are appended to it.
                    if (domain.getValueList() == null){
                        ce = new ConstraintEnumeration();
                        domain.setValueList(ce);
                    }else{
                        ce = domain.getValueList();
                    }
                    ce.add(low_value,meaning);
                }
            }
            rs.close();
        }
    }
    /**
     * Finds a domain first by object id and then by imported id; returns null if neither matches.
     */
    public static Domain getDomain(DomainSet domainset, String irid){
        Domain domain=(Domain)domainset.getObjectByID(irid);
        if(domain==null){
            domain=(Domain)domainset.getObjectByImportedID(irid);
        }
        return domain;
    }

}
