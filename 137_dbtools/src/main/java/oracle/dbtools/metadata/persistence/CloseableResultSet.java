package oracle.dbtools.metadata.persistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <b> 
 * Simple class to hold a ResultSet object along with the Statement from which
 * it was generated.  The motivation for the class is to provide a means of
 * retaining a Statement after return from the function, so that the statement
 * can be closed when the function returns (which makes ResultSet object
 * unuseable in some drivers).  Then, when the caller finishes with the result
 * set, close(..) can be called to close both objects.
 * </b>
 */
public class CloseableResultSet
{
 private Statement m_statement;
 private ResultSet m_resultSet;

 /**
  * Create a closable result set for a given statement and result set.
  * 
  * @param stmt
  * @param rs
  */
 public CloseableResultSet(Statement stmt, ResultSet rs)
 {
  setStatement(stmt);
  setResultSet(rs);
 }

 /**
  * Close the contents of this result set (might not close timely if client does
  * not call).
  */
 public void close()
 {
  // catch/ignore, nothing we can do
  try
  {
   if (m_resultSet != null)
    m_resultSet.close();
  }
  catch(Exception e)
  {
  }

  try
  {
   if (m_statement != null)
    m_statement.close();
  }
  catch(Exception e)
  {
  }
 }

 /**
  * Same order and null handling as close(), but only SQLException is ignored here.
  */
 public static void close(Statement stmt, ResultSet rs)
 {
  try
  {
   if (rs != null)
    rs.close();
  }
  catch(SQLException e)
  {
  }

  try
  {
   if (stmt != null)
    stmt.close();
  }
  catch(SQLException e)
  {
  }
 }

 /**
  * Return the open result set.
  * 
  * @return ResultSet
  */
 public ResultSet getResultSet()
 {
  return m_resultSet;
 }

 private void setResultSet(ResultSet rs)
 {
  m_resultSet = rs;
 }

 /**
  * Return the open statement from which the result set was created.
  * 
  * @return Statement
  */
 public Statement getStatement()
 {
  return m_statement;
 }

 private void setStatement(Statement st)
 {
  m_statement = st;
 }
}
