/*
 * Extends the JDBC table builder with TimesTen metadata read from the system catalog. This covers
 * the grid distribution scheme with its reference key or hash columns, the primary key index type
 * with its page setting, and which columns are stored inline. Each property builder locks the
 * shared connection for its queries and releases it in a finally block. SQL failures are logged
 * rather than thrown, so a failed query leaves a default or partial value.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.ttdbobjects.TTPrimaryKeyIndexType;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.Column;
import oracle.javatools.db.DBException;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.Table;
import oracle.javatools.db.jdbc.JdbcTableBuilder;

public class TTTableBuilder extends JdbcTableBuilder<Table>{
	private static final String DSTRIBUTION_TYPE = "SELECT DISTRIBUTIONMODE FROM TABLES WHERE TBLNAME = ? AND TBLOWNER = ?";
	private static final String PARTITION_REFERENCE = "SELECT DISTINCT rtrim(i.ixname) FROM TABLES t, indexes i, columns c WHERE rtrim(t.tblowner) = ?  and rtrim(t.tblname) = ? and t.tblid=c.id and t.tblid=i.tblid and (t.distributionmode = 6 or t.distributionmode = 7) and i.sys9 & 16384 <> 0";
	private static final String PARTITION_HASH = "select rtrim(c.COLNAME),c.distpos from tables t,  columns c WHERE rtrim(t.tblowner) = ?  and rtrim(t.tblname) = ? and t.tblid=c.id order by c.distpos";


	/**
	 * Values of TABLES.DISTRIBUTIONMODE handled in buildTimestenElement; both reference codes map
	 * to the same partition type.
	 */
	private final static int DISTRIBUTION_HASH_TYPE = 4;
	private final static int DISTRIBUTION_DUPLICATE_TYPE = 5;
	private final static int DISTRIBUTION_REFERENCE_TYPE = 6;
	private final static int DISTRIBUTION_REFERENCE_N_TYPE = 7;
	
	private static final String INDEX_INFO = "SELECT i.IXTYPE ,i.PAGESPARAM from sys.indexes i, sys.tables t  where cast(i.ISPRIMARY as char(1)) = 0x1 and i.tblid=t.tblid and rtrim(t.tblowner) = ?  and rtrim(t.tblname) = ?";
	private static final String INLINE_QUERY= "select rtrim(c.COLNAME), COLLEN , INLINELEN from tables t,  columns c WHERE rtrim(t.tblowner) = ?  and rtrim(t.tblname) = ? and t.tblid=c.id ";
	protected static Logger logger = Logger.getLogger(TTTableBuilder.class.getPackage().getName());


	
	public TTTableBuilder(JdbcDatabase dbProvider, String name) {
		super(dbProvider, name);
	}
	
	
    @AbstractDBObjectBuilder.PropertyBuilder("TIMESTENELEMENT")
    public void buildTimestenElement(Table t)
    throws DBException
    {
    	Connection conn = getConnection();
        // Non-grid databases return before locking, and in that case the TIMESTENELEMENT property
        // is not set at all.
        if(!TimesTenPlugInDatabaseImpl.isGridDatabase(conn)) return;

        Connections.getInstance().lock(conn);
        TimestenElement tim = new TimestenElement();
        try
        {
            try(PreparedStatement pStmt = conn.prepareStatement(DSTRIBUTION_TYPE);){
                // This query binds the table name before the owner, the reverse of the partition
                // queries below.
                pStmt.setString(1, t.getName());
                pStmt.setString(2, t.getSchema().getName());
                ResultSet rs1 = pStmt.executeQuery();
                while(rs1.next()){
                	int distributionType = rs1.getInt(1);
                	// Any other mode, including 0, leaves the element's partition type as it was
                	// created; if several rows come back, each overwrites the type and the last
                	// wins.
                	switch (distributionType){
                		case DISTRIBUTION_DUPLICATE_TYPE:
                			tim.setTimestenPartitionType(TimestenElement.TTPartitionType.DUPLICATE);
                			break;
                		case DISTRIBUTION_HASH_TYPE:
                			tim.setTimestenPartitionType(TimestenElement.TTPartitionType.HASH);
                			break;
                		case DISTRIBUTION_REFERENCE_TYPE:
                		case DISTRIBUTION_REFERENCE_N_TYPE:
                			tim.setTimestenPartitionType(TimestenElement.TTPartitionType.REFERENCE);
                			break;
                		case 0:
                		default:
                	}
                }
                
                // The follow-up query depends on the type just read: reference tables look up
                // their key name and hash tables their distribution columns, while duplicate
                // tables need nothing more.
                if(tim.getTimestenPartitionType()==TimestenElement.TTPartitionType.REFERENCE){
                	 try(PreparedStatement pStmt1 = conn.prepareStatement(PARTITION_REFERENCE);){
                    	pStmt1.setString(1, t.getSchema().getName());
                    	pStmt1.setString(2, t.getName());
                        ResultSet rs2 = pStmt1.executeQuery();
                        // Each row overwrites the stored key, so only the last returned name is
                        // kept.
                        while(rs2.next()){
                        	tim.setForeignKey(rs2.getString(1));
                        }
                	 } catch (SQLException exc){
                     	// An inner failure is only logged, so the element keeps its partition type
                     	// and is still stored below.
                     	logger.log(Level.SEVERE, exc.getLocalizedMessage(), exc);
                     }
                
                }else if (tim.getTimestenPartitionType()==TimestenElement.TTPartitionType.HASH){
                   	 try(PreparedStatement pStmt1 = conn.prepareStatement(PARTITION_HASH);){
                           pStmt1.setString(1, t.getSchema().getName());
                           pStmt1.setString(2, t.getName());
                           ResultSet rs2 = pStmt1.executeQuery();
                           while(rs2.next()){
                        	   int pos = rs2.getInt(2);
                               // Columns at position 0 or less are not distribution columns. The
                               // rest are added in position order because the query sorts by
                               // distpos. For example, rows with distpos 2, 0, 1 arrive as 0, 1, 2
                               // and add the position 1 column and then the position 2 column.
                               if(pos>0)
                               	   tim.getColumnHash().add( t.getColumn(rs2.getString(1)));
                        	   }
                   	 } catch (SQLException exc){
                        	logger.log(Level.SEVERE, exc.getLocalizedMessage(), exc);
                        }
                    
                }
	                
            }
        } 
        catch (SQLException exc)
        {
        	logger.log(Level.SEVERE, exc.getLocalizedMessage(), exc);
        }
        finally
        {
            Connections.getInstance().unlock(conn);        
        }
        // Reached after the unlock, so the element is stored even when the queries failed, holding
        // whatever was read before the failure.
        t.setProperty("TIMESTENELEMENT", tim);
    }
    
    /**
     * Stores a TTPrimaryKeyIndexType built from the table's primary key index; a table with no
     * such index row gets an empty default object.
     */
    @AbstractDBObjectBuilder.PropertyBuilder("TTPrimaryKeyIndexType")
    public void buildIndexTypes(Table t){
    	Connection conn = getConnection();
        Connections.getInstance().lock(conn);
        try
        {
            try(PreparedStatement pStmt = conn.prepareStatement(INDEX_INFO);){
                pStmt.setString(1, t.getSchema().getName());
                pStmt.setString(2, t.getName());
                ResultSet rs = pStmt.executeQuery();
                // Only the first row is read. Type 0 is hash and also keeps the page setting,
                // types 1 and 3 are range, and any other type leaves the index type unset.
                if (rs.next()){
                	int ixType = rs.getInt(1);
                	int pages = rs.getInt(2);
                	TTPrimaryKeyIndexType ttIndex = new TTPrimaryKeyIndexType();
	                 if (ixType ==0){ //0=hash, 1=range[no prefix compression[no mergeable reverse order]],
	                	                 //[2=range with prefix compression],[3=range with mergeable reverse order]
						 ttIndex.setIndexType(TTPrimaryKeyIndexType.TTPrimaryKeyType.HASH);
						 ttIndex.setPagesSize(pages);
	                 }else if (ixType == 1 || ixType ==3) {
	                	 ttIndex.setIndexType(TTPrimaryKeyIndexType.TTPrimaryKeyType.RANGE);
	                 }
	                 t.setProperty("TTPrimaryKeyIndexType",ttIndex);
	                 
                }else{
               		t.setProperty("TTPrimaryKeyIndexType", new TTPrimaryKeyIndexType());
                }
            }
        } 
        catch (SQLException exc)
        {
        	// On an SQL failure the property is left unset rather than given the default object.
        	logger.log(Level.SEVERE, exc.getLocalizedMessage(), exc);
        }
        finally
        {
            Connections.getInstance().unlock(conn);        
        }
    }
    
    
    
    /**
     * Marks a column with the "inline" property when its inline length exceeds its column length;
     * for example, COLLEN 10 with INLINELEN 12 is marked, while equal lengths are not.
     */
    @Override
    protected void addExtraColumnAttributes(Table t) throws SQLException, DBException{
    	 Connection conn = getConnection();
    	 Connections.getInstance().lock(conn);
    	 try
        {
            // This statement is closed by the explicit finally below, so it is released even when
            // a row lookup throws.
            PreparedStatement pStmt = conn.prepareStatement(INLINE_QUERY);
            try{
                pStmt.setString(1, t.getSchema().getName());
                pStmt.setString(2, t.getName());
                ResultSet rs = pStmt.executeQuery();
                while(rs.next()){
                	String colName = rs.getString(1);
                	long len = rs.getLong(2);
                	int inl = rs.getInt(3);
                	if (inl>len){
                		Column ccc = t.getColumn(colName);
                    	ccc.setProperty("inline", true);
                	}
                }
            }
            finally
            {
                pStmt.close();
            }
        }
        catch (SQLException exc)
        {
        	// SQL failures from this query are logged here instead of reaching the caller, and the
        	// unlock still runs.
        	logger.log(Level.SEVERE, exc.getLocalizedMessage(), exc);
        } finally
        {
            Connections.getInstance().unlock(conn);        
        }
}
        	
    
    public boolean canBuildEditableObject()
    {
        return true;
    }
	


}
