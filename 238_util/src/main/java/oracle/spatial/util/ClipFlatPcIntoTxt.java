/*
 * Prints to standard output the rows of a database table whose first two columns fall inside a
 * rectangle. It connects with the JDBC URL in args[0] and queries the table named in args[1].
 * Bounds come from args[2] to args[5], and each row is printed as three fixed-width numbers.
 */
package oracle.spatial.util;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

public class ClipFlatPcIntoTxt
{
	public static void main(final String[]  args)
	{
		final String  queryIdentifier = "STREAMING$QUERY$RESULT$1";
		
		try
		{
			final Connection               conn  = DriverManager.getConnection(args[0]);
			final OraclePreparedStatement  stmt  = (OraclePreparedStatement) conn.prepareStatement("select"                       + "\n" +
	                                                                                               "  val_d1,"                     + "\n" +
	                                                                                               "  val_d2,"                     + "\n" +
	                                                                                               "  val_d3"                      + "\n" +
	                                                                                               "from"                           + "\n" +
	                                                                                               "  " + Util.enquoteTableName(conn, args[1]) + "\n" +
	                                                                                               "where"                          + "\n" +
	                                                                                               "  val_d1 between ? and ? and"  + "\n" +
	                                                                                               "  val_d2 between ? and ?");
	
			// Bounds are bound out of argument order: args[2] and args[4] bound val_d1, and
			// args[3] and args[5] bound val_d2, so the arguments read as min1 min2 max1 max2; for
			// example 0 0 10 5 selects val_d1 from 0 to 10 and val_d2 from 0 to 5.
			stmt.setDouble(1, Double.parseDouble(args[2]));
			stmt.setDouble(2, Double.parseDouble(args[4]));
			stmt.setDouble(3, Double.parseDouble(args[3]));
			stmt.setDouble(4, Double.parseDouble(args[5]));
			// Asks the driver for up to 100000 rows per round trip.
			stmt.setFetchSize(100000);
	
			final OracleResultSet  rs    = (OracleResultSet) stmt.executeQuery();
			
			while (rs.next())
			{
				double  val1 = rs.getDouble (1);
				double  val2 = rs.getDouble (2);
				double  val3 = rs.getDouble (3);
				
				// Each value is right-aligned in 18 characters with three decimals.
				System.out.printf("%18.3f %18.3f %18.3f\n", val1, val2, val3);
			}
	
			rs.close();
			stmt.close();
			conn.close();
		}
        catch (final Exception e)
        {
        	// Any failure prints the connection URL and stack trace to standard output.
        	System.out.println(args[0]);
        	e.printStackTrace(System.out);
        }
	}
}
