/*
 * Handles DESC and DESCRIBE commands from the script runner on TimesTen connections, turning the
 * named object into formatted text lines that are written to the runner's output stream.
 * handleEvent parses the object name and passes it to executeDescribeSql. That method looks up the
 * object type under the given or current owner, then under SYS and TTREP, follows synonyms, and
 * dispatches to a describe method for each type. Each describe method runs catalog queries or
 * built-in procedure calls and appends its lines to one shared list, which handleEvent writes out
 * as UTF-8. Owner and name values are spliced into SQL as escaped string literals by
 * fixupNameAndOwner and escapeLiteral rather than bound as parameters. Transient failover errors
 * are retried across up to three attempts in all; other failures are written to the output, and
 * the command still counts as handled.
 */
package oracle.dbtools.raptor.timesten.commands;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.QueryCache;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.connection.TTSQLExceptionListener;
import oracle.dbtools.raptor.timesten.editors.ViewMetaDataViewer;
import oracle.dbtools.raptor.utils.Connections;

/**
 * As a CommandListener, this class does all its work in handleEvent; beginEvent and endEvent are
 * empty, and each describe helper is a private method that appends to a list passed in by
 * executeDescribeSql.
 */
public class Describe extends CommandListener {

    
    /**
     * Separator between the entries of a cache group's table-name string and its where-clause
     * string; getCgTableInfo splits both on it and pairs them by position.
     */
    private final String FT_STR_DELIM="#";

    // Aging Policy Values.
    private final int SB_TBL_FLAG_PROPAGATE                  = 1;
    /**
     * PROPAGATE (1) and READONLY (2) are ORed into one mask in getTableCacheType, so sys25 masked
     * with 3 yields 0, 1, 2 or 3.
     */
    private final int SB_TBL_FLAG_READONLY                   = 2;
    /**
     * LRU (2048) is ORed with the time-based flag to form the flags mask in getCgAgingInfo; 2048
     * is also the literal the aging SQL tests to print LRU.
     */
    private final int SB_TBL_FLAG_AGING_LRU                  = 2048;
    /**
     * 2048 << 1 = 4096, the same bit the aging SQL tests for timestamp-based aging.
     */
    private final int SB_TBL_FLAG_AGING_TIMEBASED            = SB_TBL_FLAG_AGING_LRU<<1;
    /**
     * 4096 << 2 = 16384, equal to the bit the aging SQL checks when it chooses between on and off.
     */
    private final int SB_TBL_FLAG_AGING_ENABLED              = SB_TBL_FLAG_AGING_TIMEBASED<<2;

    // TimesTen data types
    private final int TT_SMALLINT = 1;
    /**
     * These codes are matched against the numeric data type read from ttProcedureCols in
     * getDataType; tt_VARCHAR (6) and TT_VARCHAR (22) both print as TT_VARCHAR.
     */
    private final int TT_INTEGER = 2;
    private final int BINARY_FLOAT = 3;
    private final int BINARY_DOUBLE = 4;
    private final int TT_CHAR = 5;
    private final int tt_VARCHAR = 6;
    private final int BINARY = 7;
    private final int VARBINARY = 8;
    private final int TT_TIMESTAMP = 16;
    private final int TT_TINYINT = 20;
    private final int TT_BIGINT = 21;
    private final int TT_VARCHAR = 22;

    // Oracle data types
    private final int NUMBER = 25;
    /**
     * NUMBER through VARCHAR2 are the remaining type codes getDataType names; VAR_CHAR2 (27) and
     * VARCHAR2 (32) both print as VARCHAR2.
     */
    private final int CHAR = 26;
    private final int VAR_CHAR2 = 27;
    private final int VARCHAR2 = 32;
    
    /**
     * Encoding used for the text written to the script runner output stream.
     */
    public static final String DESCRIBE_ENCODING = "UTF-8";

    /**
     * A run of 128 spaces, built once in the static block, used by formatData as the padding
     * template each column line is built inside.
     */
    private static final String THE_EMPTY_STRING;
    static {
		char []tmp = new char[128];
		for (int i = 0; i < tmp.length; i++)
		{
			tmp[i] = ' ';
		}
		THE_EMPTY_STRING = new String(tmp);
	}
    /**
     * The headings sit at offsets 0, 31 and 40, the same offsets where formatData inserts the
     * name, the null flag and the type.
     */
    private static final String DESCRIBE_TITLE = "Name                           Null     Type \n";
    /**
     * Thirty dashes for the name column and eight for the null column, each followed by a space,
     * so the rules end just before offsets 31 and 40.
     */
    private static final String DESCRIBE_UNDERLINE = "------------------------------ -------- -----------------------------------------------------------------------------------------------------------\n";
    /**
     * SYS and TTREP are searched after the requested owner when an object name is looked up.
     */
    private static final String SYS_USER = "SYS";
    private static final String TTREP_USER = "TTREP";
    /**
     * getDistType returns this text for any unrecognised code, and describeTableDistributionMode
     * stops without output when it sees it.
     */
    private static final String UNKNOWN = "UNKNOWN";

    //  ------ Distribution Mode --------
    private enum DistributionMode {
        /**
         * Maps the numeric distributionmode value from sys.tables to the word printed after
         * DISTRIBUTE BY; codes 6 and 7 share the text REFERENCE, so callers comparing text treat
         * them alike.
         */
        DISTRIBUTION_HASH_TYPE       (0x4,"HASH"),
        DISTRIBUTION_DUPLICATE_TYPE  (0x5,"DUPLICATE"),
        DISTRIBUTION_REFERENCE_TYPE  (0x6,"REFERENCE"),
        DISTRIBUTION_REFERENCE_N_TYPE(0x7,"REFERENCE");
        
        private final int value;
        private final String mode;
        DistributionMode(int value, String mode)
        {
           this.value = value;
           this.mode = mode;
        }
        
        public String getMode() {
            return this.mode;
        }
        
        /**
         * Switches on the raw code rather than scanning the constants; for example 5 gives
         * DUPLICATE, and 8 falls to the default UNKNOWN.
         */
        public static String getDistType(int distmode)
        {
            switch (distmode) {
                case 0x4:
                    return DISTRIBUTION_HASH_TYPE.getMode();
                case 0x5:
                    return DISTRIBUTION_DUPLICATE_TYPE.getMode();
                case 0x6: 
                    return DISTRIBUTION_REFERENCE_TYPE.getMode();
                case 0x7: 
                    return DISTRIBUTION_REFERENCE_N_TYPE.getMode();
                default:
                   return "UNKNOWN";
            }
        }
       
    };
    
    /**
     * Nothing has to be set up before a command or cleaned up after it; all the work happens in
     * handleEvent.
     */
    public void beginEvent(Connection connection,
            ScriptRunnerContext ctx,
            ISQLCommand cmd) {

    }

    public void endEvent(Connection connection,
            ScriptRunnerContext ctx,
            ISQLCommand cmd) {

    }

    public boolean handleEvent(Connection connection,
            ScriptRunnerContext ctx,
            ISQLCommand cmd) {
        // Non-TimesTen connections are declined at once and the command is reported as not
        // handled.
        boolean isTT = Connections.getInstance().isTimesTen(connection);
        if (!isTT) {
            return false;
        }

        // The listener decides which SQL exceptions count as transient failover errors worth
        // retrying.
        TTSQLExceptionListener lnr = TTSQLExceptionListener.getTheInstance();
        
        // errStr and sqlString are declared outside the loop so the finally block can report the
        // command text and the scrubbed message.
        String errStr = null;
        String sqlString = null;
        // Up to three passes; only a transient failover error on the first or second pass leads to
        // another pass, and every other outcome returns.
        nextAttempt:
        for (int attempt=0; attempt<3; attempt++) {
            // hasError is reset on each pass so that only a failure in the current pass makes the
            // finally block report and return.
            boolean hasError = false;
            try {
                // The connection's user name is the default owner when the command gives no owner
                // prefix.
                String userName = connection.getMetaData().getUserName();
                
                sqlString = cmd.getSql();
                                
                if (sqlString != null) {
                    // Only text that starts with DESC after upper-casing is handled, which also
                    // takes DESCRIBE; anything else leaves the try without returning, so all three
                    // passes fall through and false is returned.
                    if (sqlString.toUpperCase().indexOf("DESC") == 0) {
                        String[] parts = sqlString.split("\\s+");
                        // A bare DESC with no object name falls through the same way and is not
                        // handled.
                        if (parts.length >= 2) {

                            // For the DSN, let's not include other attributes that might be jammed into
                            // the url...
                            String dsn = null;
                            String urlString = connection.getMetaData().getURL().toString();
                            int dsnIndex = (urlString.indexOf("DSN=") + 4);
                            dsn = urlString.substring(dsnIndex);
                            if (dsn.indexOf(";") > 0) {
                                dsn = dsn.substring(0, dsn.indexOf(";"));
                            }
                            
                            String objectString = null;
                            // Everything from the first semicolon on is dropped, so desc
                            // app.orders; yields app.orders, which is upper-cased to APP.ORDERS
                            // before the lookup.
                            int index = parts[1].indexOf(";");

                            if (index != -1) {
                                objectString = parts[1].substring(0, index);
                            } else {
                                objectString = parts[1];
                            }
                            
                            // Upper-casing means a mixed-case name is looked up in its upper-case
                            // form under each owner.
                            List<String> lines = executeDescribeSql(connection, objectString.toUpperCase(), userName);
                            
                            // The command text is echoed first, framed by newlines, followed by
                            // each collected line; the lines carry their own newlines.
                            ctx.getOutputStream().write(("\n" + cmd.getSql() + "\n").getBytes(DESCRIBE_ENCODING));
                            for (String str : lines){
                            ctx.getOutputStream().write(str.getBytes(DESCRIBE_ENCODING));
                            }
                            
                            // Returning here skips the remaining passes; the finally block does
                            // nothing because hasError is still false.
                            return true;
                        }
                    }
                }
            } catch (SQLException sqx) {
                // Only transient failover errors on the first two passes are retried, so a failure
                // on the third pass is reported instead.
                if ((lnr.isTransientFailoverException(sqx, connection)) &&
                    (attempt < 2)){
                    try{
                         // The notice shows attempt + 1, so the first retry reads 1; a failure
                         // while writing the notice or sleeping is swallowed, and the retry still
                         // happens.
                         String msg = MessageFormat.format(Messages.getString("TimesTenFailover.retryAttempt"), attempt+1 ); //$NON-NLS-1$                 
                         ctx.getOutputStream().write((msg+"\n").getBytes(DESCRIBE_ENCODING));
                         // Pause for a bit to allow the system to stabilize before proceeding.
                         Thread.sleep(1000);

                     }catch (Exception exc) {
                         // Ignore issues with writing the retry notice.
                     }
                     // hasError is still false, so the finally block does not return and the loop
                     // moves on to the next pass.
                     continue  nextAttempt;  // Retry the command.                   
                }
                hasError = true;
                // Failure text passes through TTSQLExceptionScrubber together with the command
                // text before it is shown.
                errStr = TTSQLExceptionScrubber.getMessage(sqx.getLocalizedMessage(), sqlString);
            } catch(Exception e){
                hasError = true;
                errStr = TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sqlString);
            } finally {
                // Any failure that is not retried ends the command here with a failure line and
                // the scrubbed message, and the command still counts as handled.
                if (hasError){
                 try {
                     // sqlString is null if the failure came before cmd.getSql(); the message is
                     // then written without the command text.
                     ctx.getOutputStream().write(("\n" + (sqlString == null ? "" : sqlString.trim()) + " " + Messages.getString("TimesTenCommand.failed") + "\n" 
                                                  + errStr + "\n" 
                                                  ).getBytes(DESCRIBE_ENCODING));
                 } catch(Exception e){
                     //Not a lot to do here.
                 }
                 return true; // Handled
                }
             }
        }    // End of for loop            
        // Reached only when every pass fell through without output or error, such as for text that
        // does not start with DESC.
        return false; // Not handled
    }
    
 	/**
  	 * Describes the named object, looking it up under the given user, SYS and TTREP.
  	 * @param conn
       * @throws SQLException 
	 */
    private List<String> executeDescribeSql(Connection conn, String objectName, String userName) throws SQLException, Exception {
        // Every describe branch appends to ra in place; the finally block closes the last
        // statement opened during synonym resolution if an exception leaves it open.
        String sql = null;
        java.sql.Statement stmt = null;
        List<String> ra = new ArrayList<String>(32);
        try {
            String objectOwner, objectType = "";
            // Only the first dot splits, so APP.ORDERS gives owner APP and name ORDERS, while a
            // name with no dot uses the connection user as the owner.
            String[] nameParts = objectName.split("\\.", 2);
            if (nameParts.length > 1) {
                objectOwner = nameParts[0];
                objectName = nameParts[1];
            } else {
                objectOwner = userName;
            }
            
            // The search order is the named owner, then SYS, then TTREP, with no repeats; for
            // SYS.X the list holds only SYS and TTREP.
            ArrayList<String> objectOwners = new ArrayList<String>();
            objectOwners.add(objectOwner);
            if (!objectOwners.contains(SYS_USER)) {
                objectOwners.add(SYS_USER);
            }

            if (!objectOwners.contains(TTREP_USER)) {
                objectOwners.add(TTREP_USER);
            }
           
            boolean foundObject = false;
            // foundType records that some owner has the name; foundObject records that a branch
            // actually described it.
            boolean foundType = false;
            // requestedName keeps the caller's name because synonym resolution below overwrites
            // objectName.
            final String requestedName = objectName;
            for (String currentOwner : objectOwners)
            {  
                // Reset on each pass so that a synonym followed under one owner does not change
                // the name looked up under the next owner.
                objectName = requestedName;
                objectType = getObjectType(conn, currentOwner, objectName); 
                // An empty type means the name is neither an object of this owner nor a built-in
                // procedure, so the next owner is tried.
                if (objectType.equals("")) {
                    continue;
                }
                foundType = true;
                
                // A blank line separates the descriptions when the name is found under more than
                // one owner.
                if (ra.size() > 0) {
                    ra.add("\n");
                }
                
                // Built-in procedures have no owner, so their heading omits it; the others read
                // like Table APP.ORDERS:, using the capitalised type from getObjectType.
                if (objectType.equalsIgnoreCase("BUILT-IN PROCEDURE"))
                    ra.add(objectType + " " + objectName + ":\n");
                else
                    ra.add(objectType + " " + currentOwner + "." + objectName + ":\n");
                
                // A synonym counts as found at once, because its final target is described by the
                // branches that follow.
                if (objectType.equalsIgnoreCase("SYNONYM")) {
                    String actualObjectOwner = null; 
                    foundObject = true;
                    // Each hop reads the synonym's target from sys.all_synonyms and looks up the
                    // target's type, moving currentOwner and objectName to the target; a chain of
                    // synonyms stops at the first non-synonym, which the checks below then
                    // describe.
                    while (objectType.equalsIgnoreCase("SYNONYM"))
                    {
                        sql = "select rtrim(table_owner), rtrim(table_name) from sys.all_synonyms where (rtrim(owner) = :OBJECT_OWNER) and (rtrim(synonym_name) = :OBJECT_NAME)";
                        sql = fixupNameAndOwner(sql, currentOwner, objectName);  
                        stmt = conn.createStatement();     
                        ResultSet rs = stmt.executeQuery(sql);
                        
                        if (rs.next()) {
                            actualObjectOwner = rs.getString(1);
                            String actualObjectName = rs.getString(2);
                            objectType = getObjectType(conn, actualObjectOwner, actualObjectName);
                            if (!objectType.equalsIgnoreCase("SYNONYM")) {
                                // The For line is written only for the final, non-synonym target
                                // of the chain.
                                ra.add("For " + objectType + " " + actualObjectOwner + "." + actualObjectName + "\n");
                            }
                            objectName = actualObjectName;
                            currentOwner = actualObjectOwner;
                        }
                        // Each hop opens its own statement and closes it before the next hop.
                        stmt.close();
                    }
                }
                
                // Tables and materialized views share one column listing.
                if (objectType.equalsIgnoreCase("TABLE")|| objectType.equalsIgnoreCase("MATERIALIZED VIEW")) {
                    foundObject = true;
                    describeTableMV(conn, objectName, currentOwner, ra);
                }
                        
                if (objectType.equalsIgnoreCase("VIEW")) {
                    foundObject = true;
                    // View columns come from the view metadata model, which supplies the name,
                    // type and null flag in its first three columns.
                    ViewMetaDataViewer.MyTableModel mdTableModel = ViewMetaDataViewer.getViewMetaData(conn, currentOwner, objectName);
                                
                    String nullFlag = null;
                    int numColumns = mdTableModel.getNoColumns();
                    // The heading is written only when the view has at least one column; a
                    // trailing blank line follows in either case.
                    if (numColumns > 0) {
                        ra.add(DESCRIBE_TITLE);
                        ra.add(DESCRIBE_UNDERLINE);
                    }
                    for (int i = 0; i < numColumns; i++) {
                        String col_nm = (String)mdTableModel.getValueAt(i, 0);
                        String col_type = (String)mdTableModel.getValueAt(i, 1);
                        nullFlag = (String)mdTableModel.getValueAt(i, 2);

                        formatData(ra, col_nm, col_type, nullFlag);
                    }
                    ra.add("\n");
                }
                
                // Sequences, cache groups, packages and standalone functions or procedures each
                // have their own describe method that appends to ra.
                if (objectType.equalsIgnoreCase("SEQUENCE")) {
                    foundObject = true;
                    describeSequence(conn, objectName, currentOwner, ra);
                }

                if (objectType.equalsIgnoreCase("CACHE GROUP")) {
                    foundObject = true;
                    describeCG(conn, objectName, currentOwner, ra);
                }
                
                if (objectType.equalsIgnoreCase("PACKAGE")) {
                   foundObject = true;
                   describePackage(conn, objectName, currentOwner, ra);
                }
                
                if (objectType.equalsIgnoreCase("FUNCTION") || objectType.equalsIgnoreCase("PROCEDURE")) {
                   foundObject = true;
                   describeFUNPROC(conn, objectName, objectType, currentOwner, ra);
                }
                
                if (objectType.equalsIgnoreCase("BUILT-IN PROCEDURE")) {
                   foundObject = true;
                   describeBIP(conn, objectName, ra);
                   // Built-in procedure lookup ignores the owner, so every later owner would match
                   // again; break stops after the first description.
                   break;
                }
            }
            // A type that was found but matched no branch above leaves foundObject false and falls
            // to the no-information message.
            if (foundObject) {
                return ra;
            }
        
            String strToReturn = "";
            // "not found" is reported only when no owner had the object; otherwise "no info".
            if (!foundType) {  // No object found under any of the owners
                strToReturn = String.format(Messages.getString("Describe.objNotFound"), objectOwner + "." + objectName);
            } else
                strToReturn = String.format(Messages.getString("Describe.noInfo"), objectOwner + "." + objectName);
            
            // Headings that were already added are discarded so that only the message is shown.
            ra.clear();
            ra.add(strToReturn);
            return ra;
        } finally {
           try {
               if (stmt != null) stmt.close();
           } catch (Exception tis) {
           }
       }
       
    }

    /* Describe FUNCTION/PROCEDURE */
    private void describeFUNPROC(Connection conn, String objectName, String objectType, String currentOwner,  List<String> ra) throws SQLException {
        // Only standalone routines are read, since the query requires package_name to be null;
        // arguments are keyed by their position text so they can be fetched in order.
        Statement stmt = null; 
        String sql = "select position,argument_name,in_out,data_type from all_arguments where owner = :OBJECT_OWNER and object_name = :OBJECT_NAME and package_name is null";
        sql = fixupNameAndOwner(sql, currentOwner, objectName);
        
        try {
             stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql);
             int numOfArgs = 0;
             Hashtable<String, String[]> targetargs = new Hashtable<String, String[]>();
                             
             while(rs.next()) {
                 String argPos = rs.getString(1).trim();
                 String argName = rs.getString(2);
                 String argInOut = rs.getString(3);
                 String argDataType = rs.getString(4);
                 // A null argument name marks the return value row.
                 if (argName == null) argName = "<return value>";
                 String[] tmp = new String[3];
                 tmp[0] = argName;
                 tmp[1] = argDataType;
                 tmp[2] = argInOut;
                 String argsKey = argPos;
                 // Keys are position strings such as "0" and "1"; a repeated position replaces the
                 // earlier entry while numOfArgs still counts both rows.
                 targetargs.put(argsKey, tmp);
                 numOfArgs++;
             } //while
             
             // A routine with no argument rows prints (none) and no table.
             if (numOfArgs == 0) {
                 ra.add("    (none)\n");
             } else {
                 String heading[] = new String[3];
                 heading[0] = "Argument Name";
                 heading[1] = "Type";
                 heading[2] = "In/Out";
                 
                 int[] dataTypesLen = new int[3];
                 for (int i = 0; i < dataTypesLen.length; i++) {
                     dataTypesLen[i] = 0;
                 }
                 
                 // Each column starts as wide as its heading, 13, 4 and 6 characters, and grows to
                 // its longest value.
                 dataTypesLen[0] = heading[0].length();
                 dataTypesLen[1] = heading[1].length();
                 dataTypesLen[2] = heading[2].length();
                 String formatStr = "";
                 // Functions number their return value as position 0
                 int foofoo = 1;
                 int foomax = numOfArgs;
                 if (objectType.equalsIgnoreCase("FUNCTION")) {
                    foofoo = foofoo - 1;
                    foomax = foomax - 1;
                 }
                 for (int i = foofoo; i <= foomax; i++) {
                     String[] retrieved = targetargs.get("" + i);
                     if (retrieved != null) {
                         for (int j = 0; j < dataTypesLen.length; j++) {
                             dataTypesLen[j] = Math.max(dataTypesLen[j], retrieved[j].length());
                         }
                     }
                 }
                 
       
                 // Widths 13, 8 and 6 build %-13s %-8s %-6s; the trailing space is trimmed before
                 // the newline is added.
                 for (int i = 0; i < dataTypesLen.length; i++) {
                     formatStr += "%-" + dataTypesLen[i] + "s" + " ";
                 }
                 formatStr = formatStr.trim() + "\n";
                 
                 String formattedHeading = String.format(formatStr, heading[0], heading[1], heading[2]);
                 
                 ra.add(formattedHeading);
                 
                 // The rule under the heading has one dash per column width, each group followed
                 // by a space.
                 StringBuffer delimiter = new StringBuffer();
                 for (int i = 0; i < dataTypesLen.length; i++) {
                     for (int j = 0; j < dataTypesLen[i]; j++) {
                         delimiter.append("-");
                     }
                     delimiter.append(" ");
                 }
                 delimiter.append("\n");
                 ra.add(delimiter.toString());
                 
                 // Rows are printed in position order, over the same range that sized the columns.
                 for (int i = foofoo; i <= foomax; i++) {
                     String[] args = targetargs.get("" + i);
                     String formattedOutput = String.format(formatStr, args[0], args[1], args[2]);
                     ra.add(formattedOutput);
                 }
                 
           }
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
    }

    /* Describe BUILT-IN PROCEDURE */
    private void describeBIP(Connection conn, String objectName, List<String> ra) throws SQLException {
        // The procedure name goes into the call as an escaped literal; ttProcedureCols returns one
        // row per result column or parameter.
        String callstmt = "call ttProcedureCols('" + escapeLiteral(objectName) + "')";
        CallableStatement cstmt = null;
        try {
            cstmt = conn.prepareCall(callstmt);
            cstmt.execute();
            
            ResultSet cs = cstmt.getResultSet();   
            Hashtable<String, String[]> targetcols = new Hashtable<String, String[]>();
            int numOfSets = 0;
            int currentKey = -1;
            while (cs.next()) {
                String colArgN = cs.getString(4);
                // Column 5 splits the rows into groups: 0 prints under Columns, and any other
                // value prints under Parameters.
                int colArgTyp = Integer.parseInt(cs.getString(5));
                int dataType = Integer.parseInt(cs.getString(6));
                String dataPrecision = cs.getString(8);
                String maxDataLen = cs.getString(9);
                String dataScale = cs.getString(10);
                String nullableStr = cs.getString(12);
                // When the group value changes, the previous group is flushed as a two-column
                // table and a new heading is written, so a heading repeats if rows of one group
                // are not contiguous.
                if (currentKey == -1 || currentKey != colArgTyp) {
                    if ( targetcols.size() > 0) {
                       ra.addAll(getArgumentStrings(targetcols, 2));
                    }
                    
                    if (colArgTyp == 0)
                        ra.add("  Columns:" + "\n");
                    else
                        ra.add("  Parameters:" + "\n");
                    
                    currentKey = colArgTyp;
                    targetcols.clear();
                    numOfSets = 0;
                }
                // Keys restart at 0 for each group, matching the 0 to size-1 lookup in
                // getArgumentStrings.
                String pkey = "" + numOfSets++;
                // getDataType turns the numeric type, precision, length, scale and nullable flag
                // into text such as TT_INTEGER NOT NULL.
                String dataTp = getDataType(dataType, dataPrecision, maxDataLen, dataScale, nullableStr);
                String[] tmp = new String[2];
                tmp[0] = colArgN;
                tmp[1] = dataTp;

                targetcols.put(pkey,tmp);
            
            } // End While
            // currentKey still at -1 means no rows came back; otherwise the last group is still
            // buffered and is flushed here.
            if (currentKey == -1) {
                ra.add("  (none)" + "\n");
            } else {
                ra.addAll(getArgumentStrings(targetcols, 2));
            }
        } finally {
            try {
                if(cstmt != null) cstmt.close(); 
            } catch (Exception ignored) {
            }
        }
    }    


    private void describePackage(Connection conn, String objectName, String currentOwner, List<String> ra) throws SQLException {
        // Rows come ordered by subprogram and position, so each subprogram's arguments arrive
        // together and a return value at position 0 comes first.
        String sql = "select owner, argument_name, data_type, defaulted,in_out, char_length, data_precision, data_scale, type_owner, type_name, type_subname, position, subprogram_id, object_name from sys.all_arguments where owner = :OBJECT_OWNER and package_name = :OBJECT_NAME order by subprogram_id, position";
        sql = fixupNameAndOwner(sql, currentOwner, objectName);
        
        Statement stmt = null; 
         
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            int prevSubPgmID = -1;         
            Hashtable<String, String[]> targetcols = new Hashtable<String, String[]>();
            int chiavette = 0;
             
             while(rs.next()) {
                 String colArgN = rs.getString(2);
                 String colDataType = rs.getString(3);
                 String colDefVal = rs.getString(4);
                 String colArgInOut = rs.getString(5);
                 String colCharLen = rs.getString(6);
                 String colPrecision = rs.getString(7);
                 String colScale = rs.getString(8);
                 String colTypeOwner = rs.getString(9);
                 String colTypeName = rs.getString(10);
                 String colTypeSubName = rs.getString(11);
                 int colPosition = Integer.parseInt(rs.getString(12));
                 int colSubPgmID = Integer.parseInt(rs.getString(13));
                 String colObjName = rs.getString(14);
                 StringBuilder dataTypeSb = new StringBuilder();
             
                 // A new subprogram id flushes the previous subprogram's arguments as a
                 // three-column table before its own heading is written.
                 if (colSubPgmID != prevSubPgmID) {
                     prevSubPgmID = colSubPgmID;
                     if (targetcols.size() > 0) {
                         ra.addAll(getArgumentStrings(targetcols, 3));
                     }
                     targetcols = new Hashtable<String, String[]>();
                     chiavette = 0;
                     // The heading says Function when the first row is position 0 with in/out OUT,
                     // and Procedure otherwise.
                     if (colPosition == 0 && colArgInOut.equalsIgnoreCase("OUT")) 
                        ra.add("\n  Function " + colObjName + ":" + "\n");
                     else
                        ra.add("\n  Procedure " + colObjName + ":" + "\n");
                 }
                 
                 // Position 0 is the return value and is listed under that name.
                 if (colPosition == 0) {
                     colArgN = "<return value>";
                 } else {
                     // A row after position 0 with no data type prints (none) directly and adds no
                     // table row.
                     if (colDataType == null || colDataType.equals("")) {
                         dataTypeSb.append("      (none)" + "\n");
                         ra.add(dataTypeSb.toString());
                         continue;
                     }
                 }
                 
                 dataTypeSb.append(colDataType);
                 
                 // A positive char_length is shown in parentheses, giving VARCHAR2(30); precision
                 // and scale follow as NUMBER(10,2), and scale is shown only together with
                 // precision.
                 if (colCharLen != null && !colCharLen.equals("") && Integer.parseInt(colCharLen) > 0) {
                     dataTypeSb.append("(");
                     dataTypeSb.append(colCharLen);
                     dataTypeSb.append(")");
                 }
                 
                 if (colPrecision != null && !colPrecision.equals("")) {
                     dataTypeSb.append("(");
                     dataTypeSb.append(colPrecision);
                     
                     if (colScale != null && !colScale.equals("")) {
                           dataTypeSb.append(",");
                           dataTypeSb.append(colScale);
                     }
                     dataTypeSb.append(")");
                  }
                  
                  // A type owner, name and subname are appended as OWNER.NAME.SUB only when all
                  // three are present.
                  if ((colTypeName != null && !colTypeName.equals("")) && 
                     (colTypeOwner != null && !colTypeOwner.equals("")) && 
                     (colTypeSubName != null && !colTypeSubName.equals(""))) {
                         dataTypeSb.append(" ");
                         dataTypeSb.append(colTypeOwner);
                         dataTypeSb.append(".");
                         dataTypeSb.append(colTypeName);
                         dataTypeSb.append(".");
                         dataTypeSb.append(colTypeSubName);
                  }
                  
                  // A defaulted flag starting with Y adds DEFAULTED to the in/out text, giving for
                  // example IN DEFAULTED.
                  if (colDefVal != null && colDefVal.startsWith("Y"))
                     colArgInOut = colArgInOut + " DEFAULTED";
                  // Keys restart at 0 for each subprogram, matching the sequential lookup in
                  // getArgumentStrings.
                  String pkey1 = "" + chiavette++;
                  String[] tmp1 = new String[3];
                  tmp1[0] = colArgN;
                  tmp1[1] = dataTypeSb.toString();
                  tmp1[2] = colArgInOut;
                  targetcols.put(pkey1,tmp1);
             }
             // The last subprogram's arguments are still buffered when the rows run out.
             if ( targetcols.size() > 0) {
                 ra.addAll(getArgumentStrings(targetcols, 3));
             }
             
         } finally {
             try{
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void describeCG(Connection conn, String objectName, String currentOwner, List<String> ra) throws SQLException, Exception {
        // sys3 and sys4 hold the #-separated where clauses and table names passed to
        // getCgTableInfo; only the first matching row is used, and a missing group adds nothing.
        String sql = "select sys3 as where_clauses, sys4 as table_names, cgduration, refresh_mode, refresh_state, refresh_interval, cgattributes from sys.cache_group where cgowner = :OBJECT_OWNER and cgname = :OBJECT_NAME";
        sql = fixupNameAndOwner(sql, currentOwner, objectName);
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                String where_clauses = rs.getString(1);
                String table_names = rs.getString(2);
                String duration = rs.getString(3);
                String autorefresh = rs.getString(4);
                String cgState = rs.getString(5);
                String refreshInterval = rs.getString(6);
                String cgAttr = rs.getString(7);
                
                // getCgType returns its text with a newline already attached, so none is added
                // here.
                ra.add("  Cache Group Type: " + getCgType(cgAttr)); //$NON-NLS-1$
                
                // A duration of 0 is not printed; 1 prints 1 Minute, and any other value adds an
                // s, as in 5 Minutes.
                if (!duration.equals("0")) {  // Add duration clause
                    StringBuffer dur = new StringBuffer("  Duration: ");
                    dur.append(duration);
                    dur.append(" Minute"); //$NON-NLS-1$
                    if (!duration.equals("1")) dur.append("s"); //$NON-NLS-1$ //$NON-NLS-2$
                    dur.append("\n");     //$NON-NLS-1$
                    ra.add(dur.toString());
                }
                
                if (autorefresh.equalsIgnoreCase("N")) { //$NON-NLS-1$
                    ra.add("  Autorefresh: No" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    ra.add("  Autorefresh: Yes" + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
                    boolean incremental=false;
                    if (autorefresh.equalsIgnoreCase("I")) {   //$NON-NLS-1$
                        incremental=true;
                        ra.add("  Autorefresh Mode: Incremental" + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (autorefresh.equalsIgnoreCase("F")) ra.add("  Autorefresh Mode: Full" + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
                    
                    // State letters N, Y and P print Off, On and Paused; any other letter prints
                    // no state line.
                    if (cgState.equalsIgnoreCase("N")) //$NON-NLS-1$
                        ra.add("  Autorefresh State: Off" + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
                    else if (cgState.equalsIgnoreCase("Y"))  //$NON-NLS-1$
                        ra.add("  Autorefresh State: On" + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
                    else if (cgState.equalsIgnoreCase("P"))  //$NON-NLS-1$
                        ra.add("  Autorefresh State: Paused" + "\n");  //$NON-NLS-1$ //$NON-NLS-2$
                    StringBuffer refreshInt = new StringBuffer();
                    // The interval is in milliseconds: below 1000 it is shown as is, below 60000
                    // it is divided by 1000, otherwise by 60000, so 5000 prints 5 Seconds and
                    // 120000 prints 2 Minutes.
                    double calc = Double.parseDouble(refreshInterval);
                    
                    if (calc < 1000) {
                       refreshInt.append(" Millisecond"); //$NON-NLS-1$
                     } else if (calc < 60000) {
                       calc = calc / 1000;
                         refreshInt.append(" Second"); //$NON-NLS-1$
                     } else {
                       calc = calc / 60000;
                         refreshInt.append(" Minute"); //$NON-NLS-1$
                     }
                     // The plural test uses the unrounded value, while the printed number is
                     // truncated to an int.
                     if (calc != 1) refreshInt.append("s"); //$NON-NLS-1$
                     refreshInt.append("\n"); //$NON-NLS-1$
                     ra.add("  Autorefresh Interval: " + String.valueOf((int)calc) + refreshInt.toString()); //$NON-NLS-1$ 
                     
                    // The status is looked up only for incremental autorefresh.
                    if (incremental) {
                         String status = getCgStatus(conn, objectName, currentOwner);
                         ra.add("  Autorefresh Status: " + status  ); //$NON-NLS-1$ 
                    }
                }
                   
                // Build the 'root' and 'child' tables along with any where clauses.
                List<String> tableList = getCgTableInfo(conn, table_names, where_clauses);
                ra.addAll(tableList);

           } // If rs.next()
       } finally {
           try {
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
    }
    
    private void describeSequence(Connection conn, String objectName, String currentOwner, List<String> ra) throws SQLException {
        String sql;
        Statement stmt = null; 
        
        // Grid databases carry a batchsize column, so both the query and the Batch line depend on
        // isGridDatabase.
        boolean isGridDatabase = TimesTenPlugInDatabaseImpl.isGridDatabase(conn);
        if (isGridDatabase)
            sql = "select owner, name, maxval, minval, lastnumber, increment, cycle, cachesize, batchsize from sys.sequences where owner = :OBJECT_OWNER and name = :OBJECT_NAME";
        else
            sql = "select owner, name, maxval, minval, lastnumber, increment, cycle, cachesize from sys.sequences where owner = :OBJECT_OWNER and name = :OBJECT_NAME";
            
        sql = fixupNameAndOwner(sql, currentOwner, objectName);

        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {                       
                // Values are printed in the order minimum, maximum, current, increment and cache,
                // not in column order.
                String minval = rs.getString(4);
                ra.add("  Minimum Value: " + minval + "\n");   //$NON-NLS-1$ //$NON-NLS-2$
                String maxval = rs.getString(3);
                ra.add("  Maximum Value: " + maxval + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                String currval = rs.getString(5);
                ra.add("  Current Value: " + currval + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                String increment = rs.getString(6);
                ra.add("  Increment:     " + increment + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                String cachesize = rs.getString(8);
                ra.add("  Cache:         " + cachesize + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                String chiave = rs.getString(7);
                // Cycle is On when the flag reads 01 or Y, and Off otherwise.
                if ( chiave.equals("01")|| chiave.equalsIgnoreCase("Y")) //$NON-NLS-1$ //$NON-NLS-2$
                    ra.add("  Cycle:         On\n");  //$NON-NLS-1$                 
                else
                    ra.add("  Cycle:         Off\n");  //$NON-NLS-1$ 
                
                if (isGridDatabase) {
                   String batchsize = rs.getString(9);
                   ra.add("  Batch:         " + batchsize + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
    }    
    
    private void describeTableMV(Connection conn, String objectName, String currentOwner, List<String> ra) throws SQLException {
        String sql;
        Statement stmt = null; 
                       
        // Materialized view log check
        sql = "select tblname from sys.tables t where ((tblowner = :OBJECT_OWNER) and (tblname =  :OBJECT_NAME) and (SYS25 & 2097152 = 2097152))";
        // This first query returns a row only when bit 2097152 of SYS25 is set for the table,
        // which decides the log note printed after the columns.
        sql = fixupNameAndOwner(sql, currentOwner, objectName);
        
        boolean hasMVLog = false;
        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            hasMVLog = rs.next();
            // The column query comes from the shared QueryCache entry timesten.table.metadata,
            // with the same owner and name substituted.
            sql = fixupNameAndOwner(QueryCache.getQuery("timesten.table.metadata").getSql(), currentOwner, objectName);
            
            // The first statement is closed before stmt is reused, so the finally block only has
            // to close the second.
            if (stmt != null) stmt.close();
            stmt = conn.createStatement();

            rs = stmt.executeQuery(sql);
            char []tmp = new char[128];
            for (int i = 0; i < tmp.length; i++)
            {
                tmp[i] = ' ';
            }   

            // The heading and rows are written only when at least one column row comes back;
            // columns 1 to 3 are name, type and null flag.
            boolean firstOne = rs.next();
            int rows  = 0;
            if (firstOne) {
                rows++;
                ra.add(DESCRIBE_TITLE);
                ra.add(DESCRIBE_UNDERLINE);
                String colName = rs.getString(1);
                String colType = rs.getString(2);
                String colNull = rs.getString(3);
            
                formatData(ra, colName, colType, colNull);
            
                while (rs.next()) {
                    colName = rs.getString(1);
                    colType = rs.getString(2);
                    colNull = rs.getString(3);
                
                    formatData(ra, colName, colType, colNull);
                }
                
                // The log note and the distribution mode follow the column list.
                if (hasMVLog) {
                    ra.add("  Has a materialized view log\n");
                }    
                
                // Distribution mode is described only on grid databases.
                boolean isGridDatabase = TimesTenPlugInDatabaseImpl.isGridDatabase(conn);
                if (isGridDatabase) {
                    /* ------- START DISTRIBUTION MODE CODE ------ */
                    describeTableDistributionMode(conn, objectName, currentOwner, ra);
                }
                ra.add("\n"+rows+" rows selected\n");
            }    
        } finally {
           try {
               if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
        
    }
    
    private void describeTableDistributionMode(Connection conn, String objectName, String currentOwner, List<String> ra) throws SQLException {
        String sql;
        Statement stmt = null; 
        
        sql = "select distributionmode from sys.tables t where ((tblowner = :OBJECT_OWNER) and (tblname =  :OBJECT_NAME))";  
        // Only the first row is read; a code outside 4 to 7 adds nothing.
        sql = fixupNameAndOwner(sql, currentOwner, objectName);

        try {
            stmt = conn.createStatement();
            ResultSet rs1 = stmt.executeQuery(sql);
            if (rs1.next()) {
                   String distributionMode = rs1.getString(1);
                   // DISTRIBUTION BY [ HASH(column_list) | REFERENCE | DUPLICATE ]
                   // 0x4 hash - 0x5 duplicate - 0x6 reference - 0x7 reference(n)
                   if (DistributionMode.getDistType(Integer.parseInt(distributionMode)).equals(UNKNOWN)) 
                        return;
                   
                   // Duplicate prints the bare word DUPLICATE; hash and reference print DISTRIBUTE
                   // BY and the mode, followed by a column list or an index name.
                   if (DistributionMode.getDistType(Integer.parseInt(distributionMode)).equals(DistributionMode.DISTRIBUTION_DUPLICATE_TYPE.getMode())) {
                       ra.add(DistributionMode.DISTRIBUTION_DUPLICATE_TYPE.getMode());
                   } else { // 0x4 hash or 0x6 or 0x7 reference(n)
                       ra.add("DISTRIBUTE BY " + DistributionMode.getDistType(Integer.parseInt(distributionMode)));
                       if (DistributionMode.getDistType(Integer.parseInt(distributionMode)).equals(DistributionMode.DISTRIBUTION_HASH_TYPE.getMode())) {
                           // The pieces are separate list entries written back to back, so hash on
                           // columns A and B reads DISTRIBUTE BY HASH (A, B) before the newline
                           // added below.
                           partitionDistributionHash(conn, objectName, currentOwner, ra);
                       } else if (DistributionMode.getDistType(Integer.parseInt(distributionMode)).equals(DistributionMode.DISTRIBUTION_REFERENCE_TYPE.getMode()) ||
                           DistributionMode.getDistType(Integer.parseInt(distributionMode)).equals(DistributionMode.DISTRIBUTION_REFERENCE_N_TYPE.getMode())) {
                           partitionDistributionReference(conn, objectName, currentOwner, ra);
                       }
                   }
                   // The mode line ends here, since none of the pieces above carries a newline.
                   ra.add("\n");
            }
        } finally {
           try {
               if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
        }
    }

    /* Appends the hash distribution column list, skipping ROWKEY# columns. */
    private void partitionDistributionHash(Connection conn, String tblNameSyn, String tblOwnerSyn, List<String> ra) throws SQLException {
        String sql;
        Statement stmt = null; 
        // open stays true until the first column is written, so it decides between the opening
        // parenthesis and a comma separator.
        boolean open = true;
        sql = "select rtrim(c.COLNAME),c.distpos from tables t,  columns c WHERE rtrim(t.tblowner) = :OBJECT_OWNER  and rtrim(t.tblname) = :OBJECT_NAME and t.tblid=c.id order by c.distpos"; 
        sql = fixupNameAndOwner(sql, tblOwnerSyn, tblNameSyn);

        try {
             stmt = conn.createStatement();
             ResultSet rs3 = stmt.executeQuery(sql);
             while (rs3.next()) {
                 // Only columns with a positive distpos are listed, and names containing ROWKEY#
                 // are skipped; with A at 1 and B at 2 the entries are " (A", ", B" and ")".
                 if (rs3.getInt(2) > 0) {
                     if (open && !rs3.getString(1).contains("ROWKEY#")) {
                         ra.add(" (" + rs3.getString(1));
                         open = false;
                     } else if (!rs3.getString(1).contains("ROWKEY#")) {
                         ra.add(", " + rs3.getString(1));
                     }
                 }
             }
             // The closing parenthesis is added only if some column was written.
             if (open == false) ra.add(")");
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception tis) {
            }
        }
    }    
    /* Appends the index that the reference distribution is based on. */
    private void partitionDistributionReference(Connection conn, String tblNameSyn, String tblOwnerSyn, List<String> ra) throws SQLException {
        Statement stmt = null;
        String sql;
        sql = "SELECT DISTINCT rtrim(i.ixname) FROM TABLES t, indexes i, columns c WHERE rtrim(t.tblowner) = :OBJECT_OWNER and rtrim(t.tblname) = :OBJECT_NAME and t.tblid=c.id and t.tblid=i.tblid and (t.distributionmode = 6 or t.distributionmode = 7) and i.sys9 & 16384 <> 0";
        // Only the first name returned is used; the query keeps reference modes 6 and 7 and
        // indexes whose sys9 has bit 16384 set.
        sql = fixupNameAndOwner(sql, tblOwnerSyn, tblNameSyn);

        try {
            stmt = conn.createStatement();
            ResultSet rs4 = stmt.executeQuery(sql);
            if (rs4.next()) {
                ra.add(" (" + rs4.getString(1) + ")");
            }
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (Exception tis) {
            }
        }
    }        

    /**
     * Builds an aligned table from entries keyed "0" to size-1; numOfCol 2 gives rows with no
     * heading, indented four spaces, and 3 gives a heading and rule, indented two spaces.
     */
    private List<String> getArgumentStrings(Hashtable<String, String[]> targetcols, int numOfCol) {
        List<String> aux = new ArrayList<String>(10);

        String emptyArr[] = new String[2];
        emptyArr[0] = "";
        emptyArr[1] = "";
        String heading[] = new String[3];
        heading[0] = "Argument Name";
        heading[1] = "Type";
        heading[2] = "In/Out";
       

        int[] emptyIntArr = new int[2];
        int[] dataTypesLen = new int[3];
        for (int i = 0; i < dataTypesLen.length; i++) {
            dataTypesLen[i] = 0;
        }

        // iAmIn and iamInt point either at the heading texts and widths for three columns or at
        // empty texts and zero widths for two, so the sizing code below serves both.
        String[] iAmIn = null;
        int[] iamInt = null;
        if (numOfCol == 2) {
            iAmIn = emptyArr;
            iamInt = emptyIntArr;
        } else {
            iAmIn = heading;
            iamInt = dataTypesLen;
        }
        

        // Widths start at the heading lengths, or at 0 for two columns.
        iamInt[0] =  iAmIn[0].length();
        iamInt[1] = iAmIn[1].length();
   
        
        if (numOfCol == 3) 
           iamInt[2] = iAmIn[2].length();
        String formatStr = "";

        int size = targetcols.size();
        // Null values do not widen a column; String.format later prints them as null.
        for (int i = 0; i < size; i++) {
            String[] retrived = targetcols.get("" + i);
            if (retrived != null) {
                for (int j = 0; j < numOfCol; j++) {      
                    if ( retrived[j] != null) {
                        iamInt[j] = Math.max(iamInt[j], retrived[j].length());
                    }
                }
            }
        }
        
        // Widths 8 and 10 build %-8s %-10s; the trailing space is trimmed and the indent added
        // below.
        for (int i = 0; i < numOfCol; i++) {
            formatStr += "%-" + iamInt[i] + "s" + " ";
        }
       
        String formattedOutput = null;
        if (numOfCol == 3) {
            formatStr = "  " + formatStr.trim() + "\n";
            formattedOutput = String.format(formatStr, iAmIn[0], iAmIn[1], iAmIn[2]);
            aux.add(formattedOutput);
            StringBuffer delimiter = new StringBuffer();
            delimiter.append("  ");
            for (int i = 0; i < numOfCol; i++) {
                for (int j = 0; j < iamInt[i]; j++) {
                    delimiter.append("-");
                }
                delimiter.append(" ");
            }
            delimiter.append("\n");
            aux.add(delimiter.toString());
        } else {
            formatStr = "    " + formatStr.trim() + "\n";
        }
       
        // Entries print in key order, and a missing key is skipped.
        for (int i = 0; i < size; i++) {
            String[] retrived = targetcols.get("" + i);
            if (retrived != null) {     
                if (numOfCol == 3) {
                  formattedOutput = String.format(formatStr, retrived[0], retrived[1], retrived[2]); 
                  aux.add(formattedOutput);
                } else if (numOfCol == 2) {
                  formattedOutput = String.format(formatStr, retrived[0], retrived[1]);
                  aux.add(formattedOutput);
                }
            }
        }
        
        // Every table ends with a blank line.
        aux.add("\n");
       
        return aux;
    }
    
    private String getCgType(String cgAttributes) {
        // Stays (unknown) when the first two characters match none of the prefixes below.
        String cg = "(unknown)";
        // The character at index 3 is read as a digit whose 0x2 bit also marks the group dynamic,
        // so the string needs at least four characters.
        int cservice = cgAttributes.charAt(3) - '0';
        // see whether TT_CACHE_USERMGD_RESTRICTED bit is set
        if (cgAttributes.startsWith("08")) {
            cg = "User Managed (Restricted)";
        }
        // see whether TT_CACHE_USERMGD bit is set
        else if (cgAttributes.startsWith("04")) {
            cg = "User Managed";
        }
        // see whether TT_CGTYPE_READONLY bit is set
        else if (cgAttributes.startsWith("05")) {
            cg = "Read Only";
        }

        // See whether TT_CACHE_GLOBAL flag is set
        else if (cgAttributes.startsWith("02")) {
            // For the 02 prefix, the text from index 4, trimmed, starts with the writethrough code
            // 00, 01 or 03; from that text's index 3 on, trimmed, a leading 5 or 6 adds global.
            String ct = cgAttributes.substring(4).trim();
            if (ct.startsWith("00"))
                cg = "Synchronous Writethrough";
            else if (ct.startsWith("01"))
                cg = "Asynchronous Writethrough";
            else if (ct.startsWith("03"))
                cg = "Asynchronous Writethrough Insert Only";
            else
                cg = "Unknown Writethrough";

            String gp = ct.substring(3).trim();
            if (gp.startsWith("5") || gp.startsWith("6")) {
                cg += " global";
            }
        } else if (cgAttributes.startsWith("01")) {
            cg = "Read Only";
        } else if (cgAttributes.startsWith("00")) {
            cg = "User Managed";
        }
        // If TT_CGTYPE_GLOBAL is there that means it is dynamic
        if ((cgAttributes.substring(2).trim().startsWith("02")))
            cg += " (Dynamic)";
        else if ((cservice & 0x0002) != 0)
            cg += " (Dynamic)";

        // For example 0102 gives Read Only from the 01 prefix and (Dynamic) from the 02 at index
        // 2, returned as Read Only (Dynamic) with a newline.
        return cg + "\n";
    }
    
    private String getCgStatus(Connection conn, String cacheGroupName, String currentOwner) throws SQLException {
        CallableStatement cstmt = null; 
        // Owner and name go into the call as escaped literals; the status is column 2 of the first
        // row.
        String callstmt = "call ttCacheDbCgStatus('" + escapeLiteral(currentOwner) + "','" + escapeLiteral(cacheGroupName) + "');";
        String status = "";
        try {     
           cstmt = conn.prepareCall(callstmt);
           cstmt.execute();
           
           ResultSet cs = cstmt.getResultSet();
           if (cs.next()) {
               status = cs.getString(2);
           } 
        } finally {
            try {
                if(cstmt != null) cstmt.close(); 
            } catch (Exception ignored) {
            }
        }
        // When no row comes back the status stays empty and is reported as Ok.
        if (status.equals(""))
            return "Ok\n";
        
        return status + "\n";
    }


    private List<String> getCgTableInfo(Connection conn, String tables, String whereClauses) throws SQLException {
        List<String> tblInfo = new ArrayList<String>(10);
        String[] tableArray = tables.split(FT_STR_DELIM);
        // split drops trailing empty strings, so the where-clause array can be shorter than the
        // table array, which is why the index is checked below.
        String[] whereClauseArray = whereClauses.split(FT_STR_DELIM);
        for (int i = 0; i < tableArray.length; i++) {
            // Only the part before the first comma is split on the dot into owner and table, so
            // each entry has to read OWNER.TABLE for index 1 to exist.
            String[] singleTable = tableArray[i].split(",")[0].split("\\.");
            // The first entry is the root table: its aging info comes first and its line shows the
            // whole entry, while child lines show only the part before the comma;
            // APP.ORDERS#APP.LINES gives root APP.ORDERS and child APP.LINES.
            if (i == 0) {
                tblInfo.add(getCgAgingInfo(conn, singleTable[0], singleTable[1]));
                tblInfo.add("\n  Root Table: " + tableArray[i]);
            } else {
                tblInfo.add("\n  Child Table: " + tableArray[i].split(",")[0]);
            }
            // Where clauses line up with the tables by position; empty ones are skipped
            if (i < whereClauseArray.length && !whereClauseArray[i].equals("")) {
                tblInfo.add("\n  Where Clause: " + whereClauseArray[i].trim()); 
            }
            // Every table, root or child, gets its own cache type line.
            tblInfo.add("\n  Table Type: " + getTableCacheType(conn, singleTable[0], singleTable[1]));
        }
        tblInfo.add("\n");
        return tblInfo;
    }
    
    private String getTableCacheType(Connection conn, String tblOwner, String tblName) throws SQLException {
        java.sql.Statement stmt = null; 
        String tblCacheType= "(unknown)";
        // The mask is 1 | 2 = 3, so the query returns 0, 1, 2 or 3; 0 prints Not Propagate, 1
        // Propagate, 2 Read Only, and 3 or no row leaves (unknown).
        String sql = "select sys25 & " + (SB_TBL_FLAG_PROPAGATE | SB_TBL_FLAG_READONLY) + " from sys.tables where tblowner = :OBJECT_OWNER and tblname = :OBJECT_NAME";
        sql = fixupNameAndOwner(sql, tblOwner, tblName);

        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next()) {
                int type = Integer.parseInt(rs.getString(1));
                if (type == 0) tblCacheType = "Not Propagate";
                else if (type == SB_TBL_FLAG_PROPAGATE) tblCacheType = "Propagate";
                else if (type == SB_TBL_FLAG_READONLY) tblCacheType = "Read Only";
            }
        } finally {
            try { 
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }    
        }
        return tblCacheType + "\n";
    }
    
    private String getCgAgingInfo(Connection conn, String tblOwn, String tblName) throws SQLException {
        StringBuffer sb = new StringBuffer();
        java.sql.Statement stmt = null; 
        CallableStatement cstmt = null;
        // flags is 2048 | 4096 = 6144, so the sixth column reads on or off whenever either aging
        // kind is set, and is empty otherwise.
        int flags = SB_TBL_FLAG_AGING_LRU | SB_TBL_FLAG_AGING_TIMEBASED;
        
        /*
         * Result columns:
         * 1 = aging kind, e.g. '  Aging: LRU '
         * 2 = lifetime text for time based aging
         * 3 = lifetime value
         * 4 = cycle text for time based aging
         * 5 = cycle value
         * 6 = 'on'/'off' when aging is defined
         */
        String sql = "select case when t.sys25 & 2048 <> 0 then '  Aging: LRU ' when t.sys25 & 4096 <> 0 then '  Aging: Timestamp based uses column ' || RTRIM(c.colname)  || ' ' else '' end," +
                          "case when t.sys25 & 4096 <> 0 then 'lifetime ' || to_char(T.SYS47) || case t.sys49 WHEN 0 then ' day' when 1 then ' hour' when 2 then ' minute' end || case when t.sys47 = 1 then ' ' else 's ' end else '' end, " +
                          "t.sys47, " + 
                          "case when t.sys25 & 4096 <> 0 then 'cycle ' || to_char(t.sys48) || case t.sys50 when 0 then ' day' when 1 then ' hour' when 2 then ' minute' end || case when t.sys48 = 1 then ' ' else 's ' end else '' end, " +
                          "t.sys48, " +
                          "case when t.sys25 & " + flags + " <> 0 then case when t.sys25 & 16384 <> 0 then 'on' else 'off' end else '' end c2 " +
                          "from sys.tables t, sys.columns c " +
                          "where t.tblid = c.id and (t.sys45 = c.colnum or t.sys45 = 0) and t.tblowner = :OBJECT_OWNER and t.tblname = :OBJECT_NAME";
        
        sql = fixupNameAndOwner(sql, tblOwn, tblName);

        try {
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            String c0 = "";
            String c1 = "";
            String c2 = "";
            String c3 = "";
            String c4 = "";
            String c5 = "";
            String cap1 = "";
            
            // Only the first row is read; when sys45 is 0, the join matches every column of the
            // table.
            if (rs.next()) {
                c0 = rs.getString(1);
                c1 = rs.getString(2);
                c2 = rs.getString(3);
                c3 = rs.getString(4);
                c4 = rs.getString(5);
                c5 = rs.getString(6);

                // An empty first column means neither aging bit is set.
                if ((c0 == null || c0.equals(""))) {
                    sb.append("  Aging: No aging defined" + "\n");
                } else {
                    // LRU aging has no lifetime text, so its line is the aging kind followed by on
                    // or off.
                    if (c1 == null || c1.equals("")) {
                        sb.append(c0);
                        sb.append(c5);
                        sb.append("\n");
                    } else {
                        String cycTime = "";
                        String ageTime = "";
                        // get life adjustment
                        String life_sec_adjust = "";
                        String cycle_sec_adjust = "";
                        // Time-based aging asks ttAgingSecondAdjustmentGet for second-level
                        // adjustments to the lifetime and the cycle.
                        cstmt = conn.prepareCall("call ttAgingSecondAdjustmentGet('" + escapeLiteral(tblOwn) + "','" + escapeLiteral(tblName) + "');");
                        cstmt.execute();
                        
                        int offset = 1;
                        ResultSet cs = cstmt.getResultSet();  
                        if (cs.next()) {
                             life_sec_adjust = cs.getString(offset++);
                             cycle_sec_adjust = cs.getString(offset++);
                            if (cstmt != null)
                               cstmt.close();
                            sb.append(c0);
                            // An adjustment of 0 keeps the SQL's day, hour or minute text;
                            // otherwise seconds are value * 60 + (adjustment - 60), so lifetime 5
                            // with adjustment 30 prints lifetime 270 seconds.
                            if (life_sec_adjust.equals("0"))  
                                sb.append(c1);
                            else {
                                sb.append("lifetime ");
                                long life_sec_adjustL = Long.parseLong(life_sec_adjust);
                                ageTime = String.valueOf(Long.parseLong(c2) * 60 + (life_sec_adjustL - 60));
                                sb.append(ageTime);
                                if (flags == 1) cap1 = " second ";
                                else cap1 = " seconds ";
                                sb.append(cap1);
                            }
                            // The cycle follows the same rule with its own adjustment and value.
                            if (cycle_sec_adjust.equals("0")) {
                                sb.append(c3);
                            } else {
                                sb.append("cycle ");
                                long cycle_sec_adjustL = Long.parseLong(cycle_sec_adjust);
                                cycTime = String.valueOf(Long.parseLong(c4) * 60 + (cycle_sec_adjustL - 60));
                                sb.append(cycTime);
                                if (flags == 1) cap1 = " second ";
                                else cap1 = " seconds ";
                                sb.append(cap1);
                            }
                            sb.append(c5);
                            sb.append("\n");
                        } else {
                            // Without an adjustment row, the no-aging text is used instead.
                            sb.append("  Aging: No aging defined");
                        }
                    }
                }
            } else {
                // No row at all, as for a table name that does not exist, also means no aging.
                sb.append("  Aging: No aging defined" + "\n"); 
            }          
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (cstmt != null) cstmt.close();
            } catch (Exception ignored) {
            }    
        }
        return sb.toString();
    }

    private String getDataType(int dataTypeISQL, String precision,  String length, String scale,  String nullable) {
        StringBuffer dataTypeSb = new StringBuffer();
        // Codes that are not listed leave the name empty; code 22 with length 30 and nullable 0
        // gives TT_VARCHAR (30) NOT NULL, and 25 with precision 10 and scale 2 gives NUMBER
        // (10,2).
        switch (dataTypeISQL) {
        case TT_SMALLINT:
          dataTypeSb.append("TT_SMALLINT");
          break;
        case TT_TINYINT:
          dataTypeSb.append("TT_TINYINT");
          break;
        case TT_INTEGER:
          dataTypeSb.append("TT_INTEGER");
          break;
        case TT_BIGINT:
          dataTypeSb.append("TT_BIGINT");
          break;
        case TT_CHAR:
          dataTypeSb.append("TT_CHAR (" + length + ")");
          break;
        case TT_VARCHAR:
        case tt_VARCHAR:
           dataTypeSb.append("TT_VARCHAR (" + length + ")");
           break;
        case VAR_CHAR2:
        case VARCHAR2:
           dataTypeSb.append("VARCHAR2 (" + length + ")");
           break;
        case TT_TIMESTAMP:
           dataTypeSb.append("TT_TIMESTAMP");
           break;
        case NUMBER:
          dataTypeSb.append("NUMBER (" + precision + "," + scale + ")");
          break;
        case CHAR:
          dataTypeSb.append("CHAR (" + length + ")");
          break;
        case BINARY:
          dataTypeSb.append("BINARY (" + length + ")");
          break;
        case VARBINARY:
          dataTypeSb.append("VARBINARY (" + length + ")");
          break;
        case BINARY_FLOAT:
            dataTypeSb.append("BINARY_FLOAT");
            break;
        case BINARY_DOUBLE:
            dataTypeSb.append("BINARY_DOUBLE");
            
        default:
            break;
        }
        // Append NOT NULL for non-nullable types
        if (nullable.equals("0"))
           dataTypeSb.append(" NOT NULL");
        return dataTypeSb.toString();
    }
    
    private static String fixupNameAndOwner(String sql, String owner, String item) {
        String rtnSql = sql;
        // Every occurrence of each placeholder is replaced with a quoted, escaped literal, so
        // owner A'B becomes 'A''B'; the owner is substituted before the name.
        rtnSql = rtnSql.replace(":OBJECT_OWNER", "'" + escapeLiteral(owner) + "'");
        rtnSql = rtnSql.replace(":OBJECT_NAME", "'" + escapeLiteral(item) + "'");
        return rtnSql;
    }    

    // Doubles single quotes so a value can be placed inside a SQL string literal.
    private static String escapeLiteral(String value) {
        // A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private static void formatData(List<String> ra, String colName, String colType, String colNull) {
          // Check to see if we need to add the header.
          if (ra.size() == 0) {
              ra.add(DESCRIBE_TITLE);
              ra.add(DESCRIBE_UNDERLINE);
          }
                
          // Each insert shifts the padding right, so the name lands at offset 0, NOT NULL or
          // nothing at 31 and the type at 40, matching DESCRIBE_TITLE while the name is at most 30
          // characters; trailing padding stays on the line.
          StringBuffer formatSb = new StringBuffer(THE_EMPTY_STRING);
     
          // We need to massage the data into formatSb.  
          formatSb.insert(0, colName);
          // Only a flag equal to Yes, in any case, is left blank; any other value prints NOT NULL.
          formatSb.insert(31, colNull.equalsIgnoreCase("Yes") ? "" : "NOT NULL");
          formatSb.insert(40, colType);
          formatSb.append("\n");        
          ra.add(formatSb.toString());
    }
    
    private static String getObjectType(Connection conn, String referencedOwner, String objectName) throws SQLException {
         
        // The values are embedded as escaped literals, and the first row's type is used, trimmed.
        String sql = "select object_type from sys.all_objects where owner = '" + escapeLiteral(referencedOwner) + "' and object_name = '" + escapeLiteral(objectName) + "'";
      
        Statement stmt = null; 
        String objectType = "";
        CallableStatement cstmt = null; 
        try {
             stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql);
             if (rs.next()) {
                 objectType = rs.getString(1).trim();
             } else {
                 // Check for built in procedure
                 String procquery = "call ttProcedures('" + escapeLiteral(objectName) + "');";
                 // Built-in procedures are found by name alone through ttProcedures, and only when
                 // column 3 of the first row equals the name, ignoring case.
                 cstmt = conn.prepareCall(procquery);
                 cstmt.execute();
                 ResultSet cs = cstmt.getResultSet();
                 if (cs.next()) {
                     String entityName = cs.getString(3).trim();
                     if (entityName.equalsIgnoreCase(objectName)) {
                            objectType = "BUILT-IN PROCEDURE";
                      }
                 }
             }
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (cstmt != null) cstmt.close(); 
            } catch (Exception ignored) {
            }
        }
        
         //we have to check to see whether the table is a mv               
         if (objectType.equalsIgnoreCase("TABLE")) {
            // A table that has a sys.views row whose sys4 has bit 1 set is reported as a
            // materialized view.
            sql = "select name from sys.views where (owner = :OBJECT_OWNER and name = :OBJECT_NAME and sys4 & 1 = 1)";
            sql = fixupNameAndOwner(sql, referencedOwner, objectName);
 
            try {
                stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                if (rs.next())
                   objectType = "MATERIALIZED VIEW";
                
            } catch (SQLException tis) {
                 throw tis;
            } finally {
                try { 
                   if (stmt != null) stmt.close();
                } catch (Exception tis) {
                }
            }
         }
         // The type is returned capitalised, as in Table or Materialized view, and callers compare
         // it ignoring case; an empty result stays empty.
         if (objectType.length() > 1) {
           objectType = objectType.substring(0, 1).toUpperCase() + objectType.substring(1).toLowerCase();
         }
         return objectType;
   }
    
}
