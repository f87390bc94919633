/*
 * Classifies SQLExceptions raised on TimesTen connections and decides whether the connection can
 * still be used. handleSQLError finds the connection by name and returns false for connections
 * that are not TimesTen. Otherwise it logs the error and asks isConnectionAliveHelper whether the
 * connection survived, closing it through the shared Connections registry if it did not.
 * isConnectionAliveHelper and isTransientFailoverException run the same checks in the same order:
 * rollback required, SQLSTATE 08003, a "Connection not active" message, then failover
 * invalidation. The two chain walkers follow getNextException links, so a match deep in the chain
 * counts. One lazily created instance is shared through getTheInstance.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.SQLExceptionListener;
import oracle.javatools.db.DBException;

public class TTSQLExceptionListener implements SQLExceptionListener
{
    /**
     * Shared registry used to map connection objects to names, to test for TimesTen and to close
     * failed connections.
     */
    private final Connections theConnections = Connections.getInstance();
    private Logger theLogger =
        Logger.getLogger(TTSQLExceptionListener.class.getPackage().getName());

    /**
     * Paired with SQLSTATE S1000 in hasFailOverOccurred; both must match on the same exception in
     * the chain.
     */
    private static final int TT_ERR_FAILOVERINVALIDATION = 47137;

    /**
     * Compared case-insensitively, and only against the top exception's SQLSTATE, not along the
     * chain.
     */
    private static final String CONNECTION_NOT_OPEN = "08003";
    /**
     * Callers prepend (?i) and use String.matches, so the whole message must equal this phrase:
     * "connection  NOT active" matches, but "Error: Connection not active" does not, and \s+
     * allows any run of whitespace between the words.
     */
    private static final String CONNECTION_NOT_ACTIVE = "Connection\\s+not\\s+active";
    
    //SQLSTATE and Db Error code indicating rollback required transaction on failover
    private static final String ROLLBACK_REQUIRED_SQLSTATE = "08006";
    /**
     * Matched together with ROLLBACK_REQUIRED_SQLSTATE on one exception, using case-sensitive
     * equals, unlike the 08003 check.
     */
    private static final int ROLLBACK_REQUIRED_ERROR_CODE = 30105;
    
    private static final String FAILOVER_SQLSTATE = "S1000";

    private static TTSQLExceptionListener theInstance;
    
    
    private TTSQLExceptionListener()
    {
        
    }
    
    /**
     * Synchronized so that two first calls at the same time cannot create two instances; the
     * private constructor makes this the only way to get one.
     */
    public synchronized static TTSQLExceptionListener getTheInstance()
    {
        
        if (theInstance == null)
        {
            theInstance = new TTSQLExceptionListener();
        }
        
        return theInstance;
    }

    public boolean handleSQLError(Connection theConnection, SQLException exception)
    {
        // Turns the connection object into its registry name and defers to the name-based
        // overload, which looks the connection up again.
        return handleSQLError(theConnections.getConnectionName(theConnection), exception);
    }

    
    /**
     * Handle the various TimesTen SQLExceptions that can be thrown. This
     * method should only be called by methods that are processing TimesTen 
     * connections.
     *
     * This method is a no-op if the connectionName is not a TimesTen connection.
     *
     * @param connectionName - connection name
     * @param exception - SQLException that was encountered on the connection
     * @return true if the exception was a TimesTen exception, false if not
     */
    public boolean handleSQLError(String connectionName, SQLException exception)
    {
        try
        {

            // A DBException from this lookup lands in the catch below and yields false, so a name
            // that cannot be resolved is reported as not handled.
            Connection theConnection = theConnections.getConnection(connectionName);

            if (!theConnections.isTimesTen(theConnection))
            {
                return false;
            }

            theLogger.log(Level.WARNING, "Handle TimesTen connection failure, state: " + exception.getSQLState() +
                    " error: " + exception.getErrorCode() + " message: " + exception.getLocalizedMessage(), exception);

            // Only a dead connection is closed; a successful rollback or a failover invalidation
            // leaves it open, and the method returns true either way.
            if (!isConnectionAliveHelper(exception, theConnection))
            {
                theLogger.log(Level.WARNING, "Connection is not usable, recovery in progress ...");
                theConnections.closeConnection(connectionName, true);
            }
        
            return true;
        }
        catch (DBException e)
        {
            theLogger.log(Level.WARNING, "Cannot get Connection for " + connectionName + ", " + e.getAllMessages());
            return false;
        }
        
    }
    
    /**
     * Checks run in a fixed order and only the first match applies. Rollback-required is tried
     * first because the rollback itself keeps the connection usable; the failover-invalidation
     * case leaves the connection alive. A null message reaching a later check throws
     * NullPointerException.
     */
    public boolean isConnectionAliveHelper(SQLException exception, Connection theConnection){
        // Starts as alive, so an exception that matches none of the checks, or only the failover
        // check, keeps the connection.
        boolean theConnectionAlive = true; 
        
        if (isRollbackRequiredOnFailover(exception))
        {
            theLogger.log(Level.WARNING, "Rollback required, rolling back.");
            try
            {
                theConnection.rollback();
                //connection still alive if rollback success
            }
            catch (SQLException e1)
            {
                theConnectionAlive = false;
                theLogger.log(Level.SEVERE, "Rollback required, but rolling back failed unexpectedly", exception);
            }
        }else if (CONNECTION_NOT_OPEN.equalsIgnoreCase(exception.getSQLState()))
        {
            theLogger.log(Level.WARNING, "Connection not open, client fail over may be in progress ...");
            theConnectionAlive = false;
        }else if (exception.getMessage().matches("(?i)" + CONNECTION_NOT_ACTIVE))
        {
            theLogger.log(Level.WARNING, "Connection not active, client fail over may be in progress ...");
            theConnectionAlive = false;
        }else if (hasFailOverOccurred(exception))
        {
            theLogger.log(Level.WARNING, "Fail over has occurred, please wait for reconnection to complete ...");
        }
        return theConnectionAlive;
    }
    
    /**
     * Walks the exception and every getNextException link, and returns true as soon as one
     * exception carries both SQLSTATE 08006 and error code 30105. It returns false for a null
     * input or when the chain runs out.
     */
    public boolean isRollbackRequiredOnFailover(SQLException exception){
        SQLException toProcess = exception;
        while (toProcess != null)
        {
            if (ROLLBACK_REQUIRED_SQLSTATE.equals(toProcess.getSQLState())
                && toProcess.getErrorCode() == ROLLBACK_REQUIRED_ERROR_CODE)
            {
                return true;
            }
            toProcess = toProcess.getNextException();
        }
        
        return false;
    }
    
    /**
     * Same chain walk as isRollbackRequiredOnFailover, but matches SQLSTATE S1000 together with
     * TT_ERR_FAILOVERINVALIDATION.
     */
    public boolean hasFailOverOccurred(SQLException exception)
    {
        SQLException exceptionToProcess = exception;
        while (exceptionToProcess != null)
        {
            if (FAILOVER_SQLSTATE.equals(exceptionToProcess.getSQLState())
                && exceptionToProcess.getErrorCode() == TT_ERR_FAILOVERINVALIDATION)
            {
                return true;
            }
            exceptionToProcess = exceptionToProcess.getNextException();
        }
        
        return false;
    }

    /**
     * Uses the same order of checks as isConnectionAliveHelper but answers whether the failure is
     * temporary. It returns true only after a successful rollback or on failover invalidation. The
     * not-open and not-active states only log and return false, as does a failed rollback.
     * Example: SQLSTATE 08003 gives false in both methods, while failover invalidation gives alive
     * true and transient true.
     */
    public boolean isTransientFailoverException(SQLException exception, Connection theConnection)
    {
        boolean isTransient = false;
        if (isRollbackRequiredOnFailover(exception))
        {
            theLogger.log(Level.WARNING, "Rollback required, rolling back.");
            try
            {
                theConnection.rollback();
                // Set only once rollback returns normally, so a rollback that throws leaves the
                // result false.
                isTransient = true;
            }
            catch (SQLException e1)
            {
                theLogger.log(Level.SEVERE, "Rollback required, but rolling back failed unexpectedly", exception);
            }
        }
        
        else if (CONNECTION_NOT_OPEN.equalsIgnoreCase(exception.getSQLState()))
        {
            theLogger.log(Level.WARNING, "Connection not open, client fail over may be in progress ...");
        }
        else if (exception.getMessage().matches("(?i)" + CONNECTION_NOT_ACTIVE))
        {
            theLogger.log(Level.WARNING, "Connection not active, client fail over may be in progress ...");
        }
        else if (hasFailOverOccurred(exception))
        {
            theLogger.log(Level.WARNING, "Fail over has occurred, please wait for reconnection to complete ...");
            isTransient = true;
        }

        return isTransient;
    }
}
