/*
 * Runs one SQL job against its source's JDBC connection and returns a leaf DataMap that maps each
 * column name to a list of that column's row values. load acquires the connection, takes the
 * SQLConnections lock, resolves the SQL, executes it and collects rows, then unlocks and releases
 * in nested finally blocks. The SQL is picked once from the job type's ObjectQueries for the
 * connection and, when text processing is on, is rewritten on each load by expanding %ROWS,
 * %ORDERBY and %TEXT directives. queryThread is the state shared with cancel, which may run on
 * another thread while load blocks.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.lang.reflect.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.DataMap;
import oracle.dbtools.raptor.metrics.engine.JobInstance;
import oracle.dbtools.raptor.metrics.item.TableItemType;
import oracle.dbtools.raptor.metrics.item.TableValue;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.sql.Datum;

public class SQLJobInstance extends JobInstance
{
    private final SQLJobType jobType;
    private final SQLSourceInstance source;
    private final ObjectQueries queries;
    /**
     * Resolved on the first load from that connection's identifier and reused afterwards, so later
     * loads keep the first query chosen.
     */
    private String baseSQL;
    /**
     * Holds the executing thread from just before execution until the row loop ends; it is
     * volatile so that cancel, called from another thread, sees it.
     */
    private volatile Thread queryThread;

    SQLJobInstance(SQLJobType typeObject, SQLSourceInstance sourceInstance)
    {
        super(typeObject, sourceInstance);
        jobType = typeObject;
        source = sourceInstance;
        queries = jobType.getQueries();
    }

    @Override
    public SQLJobType getRunnableType()
    {
        return jobType;
    }

    @Override
    public SQLSourceInstance getSource()
    {
        return source;
    }

    @Override
    protected DataMap load(Map<String, Object> parameters)
    {
        // Stays null unless every row was read without a cancel, and also when the lock is not
        // obtained; createLeaf then receives null.
        HashMap<String, List<Comparable>> data = null;
        Connection connection = source.acquireJDBCConnection();
        if (connection == null) throw new DXException("SQLJob connection not available");
        HashMap<String, List<Comparable>> datax = new HashMap<>();
        try
        {
            if (SQLConnections.lock(connection))
            {
                try
                {
                    String query = getSQL(connection, parameters);
                    if (query != null)
                    {
                        DBUtil util = DBUtil.getInstance(connection);
                        // With errors not raised, a failed execution comes back as a null result
                        // set, and the cause is read from getLastException.
                        util.setRaiseError(false);
                        queryThread = Thread.currentThread();
                        ResultSet rs = util.executeOracleQuery(query, parameters);
                        if (rs == null)
                        {
                            SQLException exc = util.getLastException();
                            // An error with code ORACLE_STATEMENT_CANCELED is swallowed only when
                            // this run was canceled; any other error is rethrown as DXException.
                            if (exc == null)
                            {
                                throw new DXException("unknown SQL error");
                            }
                            else if (exc.getErrorCode() != ORACLE_STATEMENT_CANCELED || !isRunCanceled())
                            {
                                throw new DXException("SQLJob query error", exc);
                            }
                        }
                        else
                        {
                            try
                            {
                                int columns = rs.getMetaData().getColumnCount();
                                // One list per column, keyed by the 1-based JDBC column name; if
                                // two columns share a name, the later list replaces the earlier
                                // one in the map.
                                List<Comparable>[] series = (List<Comparable>[])Array.newInstance(List.class, columns);
                                for (int index = 0; index < columns; index++)
                                {
                                    series[index] = new ArrayList<>();
                                    datax.put(rs.getMetaData().getColumnName(index + 1), series[index]);
                                }
                                // The cancel flag is checked before each row, so a cancel stops
                                // collection within one row.
                                while(!isRunCanceled() && rs.next())
                                {
                                    Object columnValue;
                                    for (int index = 0; index < columns; index++)
                                    {
                                        columnValue = rs.getObject(index + 1);
                                        if (columnValue instanceof Datum)
                                        {
                                            columnValue = ((Datum)columnValue).toJdbc();
                                        }
                                        else if (columnValue instanceof Clob)
                                        {
                                            columnValue = clobToString((Clob)columnValue);
                                        }
                                        // Values that are not Comparable are stored as null, so
                                        // every column list keeps one entry per row.
                                        series[index].add(columnValue instanceof Comparable ? (Comparable<?>)columnValue : null);
                                    }
                                }
                                // A canceled run discards the rows gathered so far.
                                if (!isRunCanceled())
                                {
                                    data = datax;
                                }
                            }
                            catch (SQLException exc)
                            {
                                if (exc.getErrorCode() != ORACLE_STATEMENT_CANCELED || !isRunCanceled())
                                {
                                    throw new DXException("SQLJob query error", exc);
                                }
                            }
                            finally
                            {
                                DBUtil.closeResultSet(rs);
                            }
                        }
                    }
                }
                finally
                {
                    // Clearing the thread before unlocking stops cancel from targeting a query
                    // that has already finished.
                    queryThread = null;
                    SQLConnections.unlock(connection);
                }
            }
        }
        finally
        {
            // The connection is released even when the lock is not obtained or an exception
            // propagates.
            source.releaseJDBCConnection(connection);
        }
        return DataMap.createLeaf((Map) data);
    }

    @Override
    protected boolean cancel()
    {
        // Returns true only when a query thread was registered at the moment of the call.
        boolean canceled = false;
        Thread thread = queryThread;
        if (thread != null)
        {
            DBUtil.cancelExecution(thread);
            canceled = true;
        }
        return canceled;
    }
    
    private String getSQL(Connection connection, Map<String, Object> parameters)
    {
        if (baseSQL == null)
        {
            loadBaseQuery(connection);
        }
        // baseSQL is fetched lazily, but text processing is redone on every call because parameter
        // values can change between loads.
        return jobType.isTextProcessing() ? getTextProcessedSQL(parameters) : baseSQL;
    }

    private void loadBaseQuery(Connection connection)
    {
        baseSQL = queries.getQuery(DefaultConnectionIdentifier.createIdentifier(connection)).getSql();
    }
    
    private String getTextProcessedSQL(Map<String, Object> parameters)
    {
        StringBuilder buffer = new StringBuilder();
        processPlainText(buffer, 0, parameters);
        return buffer.toString();
    }

    /**
     * Copies text until a closing brace, which ends a directive body and returns the index just
     * after it. A backslash copies the next character literally, and a percent sign starts a
     * directive. At top level, the loop runs to the end and returns the text length.
     */
    private int processPlainText(StringBuilder buffer, int startIndex, Map<String, Object> parameters)
    {
        for (int index = startIndex; index < baseSQL.length(); )
        {
            char character = baseSQL.charAt(index);
            switch (character)
            {
                case '}':
                    return index + 1;
                case '\\':
                    buffer.append(baseSQL.charAt(index + 1));
                    index += 2;
                    break;
                case '%':
                    index = processDirective(buffer, index + 1, parameters);
                    break;
                default:
                    buffer.append(baseSQL.charAt(index++));
                    break;
            }
        }
        
        return baseSQL.length();
    }
    
    /**
     * For '%ROWS(rn, lo, hi) { SELECT ... }', the directive text is 'ROWS(rn, lo, hi', which
     * splits into ROWS, rn, lo and hi. The index then skips whitespace and braces so that it
     * points at SELECT, where the directive's body begins.
     */
    private int processDirective(StringBuilder buffer, int startIndex, Map<String, Object> parameters)
    {
        // extract the directive, which can include parameters
        int index = startIndex;
        StringBuilder dbuffer = new StringBuilder();
        while (index < baseSQL.length())
        {
            char character = baseSQL.charAt(index++);
            if (character == ')')
            {
                break;
            }
            dbuffer.append(character);
        }
        
        // advance index to next text block
        while (index < baseSQL.length())
        {
            char character = baseSQL.charAt(index);
            if (Character.isWhitespace(character) || character == '{')
            {
                index++;
            }
            else
            {
                break;
            }
        }

        // process directive
        String[] directive = dbuffer.toString().split("\\s*[(,]\\s*");
        int nextIndex;
        String directiveKey = directive[0];
        List<String> arguments = new ArrayList<>();
        for (int i = 1; i < directive.length; i++)
        {
            arguments.add(directive[i]);
        }
        switch (directiveKey)
        {
            case "ROWS":
                nextIndex = processRowsDirective(buffer, arguments, index, parameters);
                break;
            case "ORDERBY":
                nextIndex = processOrderByDirective(buffer, arguments, index, parameters);
                break;
            case "TEXT":
                nextIndex = processTextDirective(buffer, arguments, index, parameters);
                break;
            default:
                throw new DXException("Unrecoognised directive \'" + dbuffer.toString() + "\'");
        }
        return nextIndex;
    }
    
    /**
     * With arguments rn, lo and hi this emits 'SELECT d.* FROM ( SELECT d.*, ROWNUM rn FROM
     * (<body>) d ) d WHERE rn >= :lo AND rn <= :hi'. The second and third arguments become bind
     * names filled from parameters, and fewer than three arguments throws
     * IndexOutOfBoundsException.
     */
    private int processRowsDirective(StringBuilder buffer, List<String> arguments, int index, Map<String, Object> parameters)
    {
        buffer.append("SELECT d.* FROM ( SELECT d.*, ROWNUM ");
        buffer.append(arguments.get(0));
        buffer.append(" FROM (");
        int nextIndex = processPlainText(buffer, index, parameters);
        buffer.append(") d ) d WHERE ");
        buffer.append(arguments.get(0));
        buffer.append(" >= :");
        buffer.append(arguments.get(1));
        buffer.append(" AND ");
        buffer.append(arguments.get(0));
        buffer.append(" <= :");
        buffer.append(arguments.get(2));
        return nextIndex;
    }
    
    /**
     * Wraps the body and orders it by the parameter named by the first argument. A value of
     * '+name, -size' becomes 'ORDER BY <name field>,<size field> DESC', where each field comes
     * from getMapTo of the matching table value.
     */
    private int processOrderByDirective(StringBuilder buffer, List<String> arguments, int index, Map<String, Object> parameters)
    {
        buffer.append("SELECT d.* FROM (");
        int nextIndex = processPlainText(buffer, index, parameters);
        buffer.append(") d ORDER BY ");
        
        TableItemType itemType = null;
        // Uses the first item name for which getItemType returns a TableItemType.
        for (String itemName : jobType.getItemTypeNames())
        {
            itemType = jobType.getItemType(itemName, TableItemType.class);
            if (itemType != null)
            {
                break;
            }
        }
        if (itemType == null)
        {
            throw new DXException("Table item does not exist in job type '" + jobType.getPath() + '\'');
        }
        
        String[] orderBys = parameters.get(arguments.get(0)).toString().split("\\s*,\\s*");
        boolean first = true;
        for (String orderBy : orderBys)
        {
            boolean asc;
            switch (orderBy.charAt(0))
            {
                case '+':
                    asc = true;
                    break;
                case '-':
                    asc = false;
                    break;
                default:
                    // Each element needs a leading sign; the name after the sign must be a table
                    // value of that item, or a DXException is thrown.
                    throw new DXException("each element in the orderBy must being with +/-: " + orderBy);
            }
            
            TableValue tableValue = itemType.getTableValue(orderBy.substring(1));
            if (tableValue == null)
            {
                throw new DXException("Table item value '" + orderBy.substring(1) + "' does not exist");
            }
            
            String field = tableValue.getMapTo();
            if (first)
            {
                first = false;
            }
            else
            {
                buffer.append(',');
            }
            buffer.append(field);
            if (!asc)
            {
                buffer.append(" DESC");
            }
        }
        return nextIndex;
    }
    
    private int processTextDirective(StringBuilder buffer, List<String> arguments, int index, Map<String, Object> parameters)
    {
        // The parameter value is spliced in as SQL text, not bound. Surrounding spaces are added
        // because the directive's trailing whitespace was skipped, and no body is consumed, so the
        // index is returned unchanged.
        String textVal = parameters.get(arguments.get(0)).toString();
        buffer.append(' ')
                .append(textVal)
                .append(' ');
        return index;
    }

    /**
     * The constant is compared with SQLException error codes to recognise statements canceled
     * through cancel.
     */
    private static final int ORACLE_STATEMENT_CANCELED = 1013;
    private String clobToString(Clob clob) throws SQLException
    {
        final int MAX_CLOB_LENGTH = 100000000; // maximum CLOB length in characters (an int, since a String cannot hold a long length)
        int maxLength;
        if (clob.length() > MAX_CLOB_LENGTH)
        {
            maxLength = MAX_CLOB_LENGTH;
            Logger.getLogger(SQLJobInstance.class.getName()).log(Level.WARNING, "truncated clob of length {0}", clob.length());
        }
        else
        { // casting a long to int, checked and is fine because clob.length() fits in 32 bits
            maxLength = (int) clob.length();
        }
        // CLOB positions are 1-based; a CLOB of 150,000,000 characters yields its first
        // 100,000,000.
        return clob.getSubString(1, maxLength);
    }
}
