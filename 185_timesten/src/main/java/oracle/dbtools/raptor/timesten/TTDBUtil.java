/*
 * Gives a TimesTen connection its database utilities: reading buffered DBMS output through a
 * callable statement and reporting the server version. The SQL for the output read comes from a
 * query XML resource. That resource is loaded once into a shared static, and the query is looked
 * up by name for each connection. The read runs as an operation handed to lockForOperation, which
 * supplies m_conn.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public final class TTDBUtil extends DBUtil
{
    private static QueryXMLSupport s_xml;   
   
    public TTDBUtil(ConnectionIdentifier connId){
    	super(connId);
    }
 
    /**
     * Repeats the GET_DBMSOUTPUT call, passing 1000 as the first parameter each time. Each round
     * appends the text and line output plus a newline, and the loop stops once the second out
     * parameter returns 1.
     */
    public String getDBMSOUTPUT()
    {
        return lockForOperation(new OperImpl<String>(this) {
            @Override
            public String call() throws SQLException
            {                                    
                StringBuilder result = new StringBuilder();
                CallableStatement stmt = null;
                try {
                    Query qry = TTDBUtil.getXMLQueries().getQuery("GET_DBMSOUTPUT",m_conn);
                    stmt = m_conn.prepareCall(qry.getSql());

                    // largeBuffer always returns true, so only the four-parameter registration and
                    // reading branches run.
                    if (largeBuffer(m_conn)) {
                        stmt.registerOutParameter(2, java.sql.Types.INTEGER);
                        stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
                        stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
                    } else {
                        stmt.registerOutParameter(2, java.sql.Types.INTEGER);
                        stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
                    }

                    do
                    {
                        stmt.setInt(1, 1000);
                        stmt.executeUpdate();
                        if (largeBuffer(m_conn)) {
                            String output = stmt.getString(3);
                            if (null != output) {
                                result.append(output);
                            }
                            // A null fourth parameter still adds a newline, so every round ends
                            // with one.
                            String newLines = stmt.getString(4);
                            if (null != newLines) {
                                result.append(newLines + "\n");
                            } else {
                                result.append("\n");
                            }
                        } else {
                            result.append(stmt.getString(3));
                        }
                    }
                    while (stmt.getInt(2) != 1);
                }
                finally {
                    // Close failures are ignored so they cannot replace the result or an earlier
                    // SQL error.
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                    catch (SQLException e) {
                    }
                }

                return result.toString();
            }
        }, "");
    }
    
    @Override
    protected String fetchDbVersionImpl() throws SQLException
    {
    	return TimesTenUtil.ttFullDotVersion(m_conn);
    }

    /**
     * Synchronized so that concurrent first callers load the XML resource only once; later calls
     * return the cached instance.
     */
    protected synchronized static QueryXMLSupport getXMLQueries() {
        // get xml file for prepared statements
        if ( s_xml == null )
        {
            MetaResource mxres = new MetaResource(TTDBUtil.class.getClassLoader(), "/oracle/dbtools/db/dbutilsql.xml");
            s_xml = QueryXMLSupport.getQueryXMLSupport( mxres );
        }
        return s_xml;
    }	
    
	// Always uses the large buffer output format.
	private boolean largeBuffer(Connection conn) {
		return true;
	}

    
}
