/*
 * Loads a TimesTen sequence and, for grid databases, reads its batch size from the system
 * sequences table into the "batchValue" property. When the method returns normally the property is
 * set, holding null if the database is not a grid, the query fails or no row matches.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectID;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Sequence;
import oracle.javatools.db.jdbc.DMDBuilder;

public class TTSequenceBuilder extends DMDBuilder<Sequence>{
	public final static String BATCH_VALUE="batchValue";
	private static final String BATCH_VALUE_SQL = "SELECT BATCHSIZE from sys.sequences  WHERE NAME = ? AND OWNER = ?";

	public TTSequenceBuilder(JdbcDatabase dbProvider, String name) {
		super(dbProvider, name, "SEQUENCE");
	}


	/**
	 * Creates a bare Sequence with the given name, schema and ID; further properties such as
	 * batchValue are filled in by the property builders.
	 */
	@Override
	public Sequence createObject(String paramString,Schema paramSchema, DBObjectID paramDBObjectID)
	 {
		Sequence sequence = new Sequence(paramString, paramSchema);
		sequence.setID(paramDBObjectID);
		return sequence;
	 }

	public boolean canBuildEditableObject()
	 {
		return true;
	 }
	
	protected boolean canBuildComponents()
	 {
		return true;
	 }
	
    @AbstractDBObjectBuilder.PropertyBuilder(BATCH_VALUE)
    public void buildTimestenElement(Sequence s) throws DBException
    {
    	Connection conn = getConnection();
        // The connection stays locked for the whole lookup and is released in the outer finally
        // block, even if the query throws.
        Connections.getInstance().lock(conn);

    	String batchValue = null;
        String sqlText = null;
        try{
        if (TimesTenPlugInDatabaseImpl.isGridDatabase(conn))
            {
            		PreparedStatement pstmt = null;
                   try {
                	   
		                 sqlText = BATCH_VALUE_SQL;
		                 pstmt = conn.prepareStatement(sqlText);
		                 // Parameters follow the query order: sequence name first, then owner
		                 // schema name.
		                 pstmt.setString(1, s.getName());
		                 pstmt.setString(2, s.getSchema().getName());
		                 ResultSet rs= pstmt.executeQuery();
		                 // If more than one row matches, the last one read wins.
		                 while(rs.next()){
		                	 batchValue = rs.getString(1);
		                 }
                   }catch (SQLException exc){
                	    //do not log error in this case
                   }finally 
                   {
                    	if (pstmt != null) {
                            try {
                                pstmt.close();
                            } catch (SQLException exc) {
                            	//ignore
                            }
                        }
                    }
            }
        }finally{
            	if (conn!=null)
            		Connections.getInstance().unlock(conn);
        }
        // Runs after the unlock, so the property is written even when the lookup failed or was
        // skipped.
        s.setProperty(BATCH_VALUE, batchValue);
        }

}
