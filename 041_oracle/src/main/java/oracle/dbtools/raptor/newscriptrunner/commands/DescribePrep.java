/*
 * Turns a SQL*Plus DESCRIBE command into an ordinary dictionary query. beginEvent only acts on
 * DESCRIBE with an Oracle connection or no connection. It stores the connection and calls
 * parseDescribe. parseDescribe splits the typed name into schema, object and optional database
 * link, finds the object's type through small lookups, and follows synonyms to their base object.
 * It then rewrites the command's SQL, binds and statement class in place. Every lookup goes
 * through executeQuery on the stored connection, so beginEvent must run first; parseDescribe also
 * sets the descr.usage flag that handleEvent reads.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.jdbc.OracleConnection;

public class DescribePrep extends CommandListener {

    /**
     * Connection saved by beginEvent; executeQuery runs every lookup on it and returns null while
     * it is unset.
     */
    private Connection _conn;
    
    public DescribePrep() {
        super();
    }

    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        
        
        // e.g. val should be 'Describe blah'
        if (!(cmd.getStmtClass().equals(SQLCommand.StmtType.G_C_SQLPLUS)
        && cmd.getStmtId().equals(SQLCommand.StmtSubType.G_S_DESCRIBE))) {
            return;
        }
        
        // Any other driver's connection leaves the command untouched.
        if (!(conn == null || conn instanceof OracleConnection)) {
            return;
        }
        
        _conn = conn;
        
        // TODO: get silent mode
        Object silentObj = ctx.getProperty("script.runner.sqlplus.silent");
        if (silentObj == null) {
            
        }
              
        // Executes nothing itself; it rewrites cmd's SQL, binds and statement class in place.
        parseDescribe(ctx, cmd, conn);        
    }

    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }


    /**
     * Reports the command handled only when it is a describe and parseDescribe flagged too few
     * words; the usage text is written instead.
     */
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A missing flag counts as false, so commands that never went through parseDescribe are
        // unaffected.
        boolean descrUsage =
            (ctx.getProperties().get("descr.usage") == null ? false : (Boolean)ctx.getProperties().get("descr.usage"));
        if (matches("describe", cmd.getSql()) && descrUsage) {
            String warn = ScriptRunnerDbArb.getString("DESCR_USAGE") + "\n";
            ctx.write(warn);
            return true;
        }
        return false;

    }


    public void parseDescribe(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn) {
        
        String schema = "";
        String objectName = "unknown_table";
        StringTokenizer aTokens = null;
        boolean isInvalidQualifiedNamed = true;
        // Splitting on single spaces means "desc" alone gives one token: the usage flag is set and
        // the command is returned unchanged.
        if (cmd.getSql().split(" ").length < 2) {
            ctx.putProperty("descr.usage", Boolean.TRUE);
            return;
        } else {
            ctx.putProperty("descr.usage", Boolean.FALSE);
        }
        
        // A dot before any '@' marks a schema-qualified name, so dots in a link name do not count.
        // StringTokenizer treats the delimiters as single characters (backslash and dot, then
        // backslash and space). For example, "describe scott.emp" yields "describe scott" and
        // "emp", and the first piece loses its keyword.
        if (cmd.getSql().split("@")[0].contains(".")) {
            aTokens = new StringTokenizer(cmd.getSql(), "\\.");
            StringTokenizer firstTokens = new StringTokenizer(aTokens.nextToken(), "\\ ");
            firstTokens.nextToken(); //skip "describe"
            schema = firstTokens.nextToken();
            objectName = aTokens.nextToken();
        } else {  // not schema qualified
            // Each match is a double-quoted run, quotes included, or a run of non-blanks. The
            // first find consumes the keyword and the loop keeps the last match, so describe "My
            // Tab" yields "My Tab" with its quotes.
            Pattern MY_PATTERN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
            Matcher m = MY_PATTERN.matcher(cmd.getSql());
            m.find();
            
            while (m.find()) {
                objectName = m.group();
            }
            // The flag ends true only for schema-qualified input; combined with a link, it selects
            // the _NO_OWNER query variants below.
            isInvalidQualifiedNamed = false;
        }
        
        // Line breaks from a multi-line command would otherwise stay inside the name sent to the
        // dictionary.
        objectName = objectName.replaceAll("\n", "");
        objectName = objectName.replaceAll("\r", "");
        // name as typed
        String describedName = objectName;
        // First lookup uses the name as typed; if it finds nothing, the DBA view is tried and type
        // becomes "dba", which only the table/view query receives.
        String objTypeLocal = getObjType(objectName, schema);
        String type = "all";
        if (objTypeLocal == null || (objTypeLocal.length() == 0 && objectName != null && objectName.length() > 0)) {
            objTypeLocal = getObjTypeDBA(objectName, schema);
            if (objTypeLocal != null && objTypeLocal.length() > 0) {
                type = "dba";
            }
        } 
        // Several types come back newline-joined, e.g. "PACKAGE\nPACKAGE BODY"; only the first
        // line is kept for the synonym test.
        if (objTypeLocal.indexOf("\n") > -1) {
            objTypeLocal = objTypeLocal.split("\n")[0];
        }
        // The synonym is replaced by its target's owner and name, so everything below describes
        // the base object.
        if (objTypeLocal.equals("SYNONYM")){
            String[] rslt = getBaseSynonymObj(objectName, schema);
            String objBase = rslt[2];
            schema = rslt[0];
            objectName = rslt[1];
        }
        
        
        String displayOwner =
            ScriptRunnerDbArb.getString("DISPLAY_NAME");
        String displayNullable =
            ScriptRunnerDbArb.getString("DISPLAY_NULL");
        String displayType =
            ScriptRunnerDbArb.getString("DISPLAY_TYPE");
        String displayArgumentName =
            ScriptRunnerDbArb.getString("DISPLAY_ARGUMENT_NAME");
        String displayDefaultValue =
            ScriptRunnerDbArb.getString("DISPLAY_DEFAULT");
        // Quoted names keep their case, unquoted ones are upper-cased.
        if (schema.indexOf("\"") > -1  || (schema.indexOf("'") > -1)) {
            schema =  schema.replaceAll("\"|'", "");
        } else {
            schema = upperCaseLocaleUS(ctx, schema.replaceAll("\"|'", ""));
        }
        
        if (objectName.indexOf("\"") > -1  || (objectName.indexOf("'") > -1)) {
            objectName =  objectName.replaceAll("\"|'", "");
        } else {
            objectName = upperCaseLocaleUS(ctx, objectName.replaceAll("\"|'", ""));
        }
        
        // Second lookup with the normalised names; its result picks the query, while type keeps
        // the outcome of the first lookup.
        String objType = getObjType(objectName, schema);
        if (objType == null || (objType.length() == 0 && objectName != null && objectName.length() > 0)) {
            objType = getObjTypeDBA(objectName, schema);
        } 
        String dbLinkPostFix="";
        // resolveDBLink gives {name, link} for a name carrying an @link and null otherwise. The
        // link becomes the "@link" suffix passed to the queries, and a missing schema is taken
        // from the link's stored username.
        String[] resolvedDBLinkObj = DBUtil.resolveDBLink(objectName);
        if (resolvedDBLinkObj != null) {
            dbLinkPostFix = "@" + resolvedDBLinkObj[1];
            if (schema.equals("")) {
                schema = getDBLinkOwner(objectName, schema);
            }
            objectName = resolvedDBLinkObj[0];
            resolvedDBLinkObj = null;
        }
        String sqlTxt = "";
        
        QueryXMLSupport _query = null;
        // Query texts come from an XML resource and are chosen by id according to the object type.
        _query =
                QueryXMLSupport.getQueryXMLSupport("oracle/dbtools/raptor/newscriptrunner/ScriptParserQueries.xml");
        boolean execuQry = true;
        Object[] queryParams = null;
        String qryId = null;
        if (objType.equals("TABLE") || objType.equals("VIEW") ||
            objType.endsWith("MATERIALIZED VIEW")) {
            qryId = "DESC_TABLE_VIEW";
            // A qualified name described over a link uses the _NO_OWNER variant, which also
            // changes the binds below.
            if (!dbLinkPostFix.equals("") && isInvalidQualifiedNamed) {
                qryId = qryId + "_NO_OWNER";
            }
            
            Object[] tempargs =
            {
                            dbLinkPostFix,
                            displayOwner, 
                            displayNullable,
                            displayType,
                            type,
                            null
            };
            queryParams = tempargs;
            
        } else if (objType.startsWith("PACKAGE")) {
            // Argument default details are used only when sys.argument$ can be read, over the link
            // if one is set.
            if (isDefaultDetailsAvailable(dbLinkPostFix)) {
                qryId = "DESC_PACKAGE_WITH_ARGS_DEFAULTS";
            } else {
                qryId = "DESC_PACKAGE_WITHOUT_ARGS_DEFAULTS";
            }
            
            if (!dbLinkPostFix.equals("") && isInvalidQualifiedNamed) {
                qryId = qryId + "_NO_OWNER";
            }
            Object[] tempargs =
            {
                            dbLinkPostFix, displayArgumentName, displayType,
                            displayDefaultValue, null
            };
            queryParams = tempargs;
        } else if (objType.equals("FUNCTION") || objType.equals("PROCEDURE")) {
            if (isDefaultDetailsAvailable(dbLinkPostFix)) {
                qryId = "DESC_PROC_FUNC_WITH_ARGS_DEFAULTS";
            } else {
                qryId = "DESC_PROC_FUNC_WITHOUT_ARGS_DEFAULTS";
            }
            
            if (!dbLinkPostFix.equals("") && isInvalidQualifiedNamed) {
                qryId = qryId + "_NO_OWNER";
            }
            
            Object[] tempargs =
            {
                            dbLinkPostFix, displayArgumentName, displayType,
                            displayDefaultValue, null
            };
            queryParams = tempargs;
            
        } else if (objType.startsWith("TYPE")) {
            // The name is wrapped in double quotes so the collection check matches the
            // already-normalised name exactly.
            if (!isUserDefinedTypeCollection(dbLinkPostFix, "\"" + objectName + "\"")) {
                qryId = "DESC_TYPE";
            } else {
                qryId = "DESC_TYPE_COLLECTION";
            }
            if (!schema.equals("")) {
                
            
            Object[] tempargs = {
                            dbLinkPostFix,
                            displayOwner,
                            displayNullable,
                            displayType,
                            " UPPER(owner)= UPPER(:1) and "
            };
                queryParams = tempargs;
            } else {
                
                
                Object[] tempargs =
                {
                                dbLinkPostFix,
                                displayOwner,
                                displayNullable,
                                displayType,
                                ""
                };
                queryParams = tempargs;
                
            }
            if (!dbLinkPostFix.equals("") && isInvalidQualifiedNamed) {
                qryId = qryId + "_NO_OWNER";
            }
        } else {
            // Any other type gets a one-row select from dual showing the cannot-describe message,
            // with no binds.
            execuQry = false;
            sqlTxt = "select '" + ScriptRunnerDbArb.format("CANNOT_DESCRIBE_ERROR", objectName) + "' \"ERROR:\"  from dual";
            cmd.setSql(sqlTxt);
        }
        
        
        if (execuQry) {
            
            // Single quotes are doubled because MessageFormat treats a single quote as an escape;
            // each pair prints as one quote, while {n} placeholders are filled from queryParams.
            sqlTxt = _query.getQuery(qryId,conn).getSql().replaceAll("'", "''");
            String oselect;
            if (!schema.equals("")) {
                oselect = ":1";
            } else {
                oselect = "sys_context('USERENV', 'CURRENT_USER')";
            }
            // The last parameter receives the owner expression: the :1 bind when a schema is
            // known, otherwise the session's current user.
            queryParams[queryParams.length - 1] = oselect;
            
            sqlTxt = MessageFormat.format(sqlTxt, queryParams); 
            cmd.setSql(sqlTxt);
                        
            // The schema is bound first to match the :1 owner expression; the _NO_OWNER variants
            // and unqualified names bind only the object name.
            if (!schema.equals("") && !qryId.endsWith("_NO_OWNER")) {
                cmd.addBind(schema);
                cmd.addBind(objectName);
            } else {
                cmd.addBind(objectName);
            }   
        }
        // Reached on every path past the usage check, including the cannot-describe select.
        cmd.setStmtClass(SQLCommand.StmtType.G_C_SQL);
        cmd.setResultsType(SQLCommand.StmtResultType.G_R_QUERY);
        return;
    }
    
    /**
     * Returns the username stored for the link in all_db_links, or the given schema when that is
     * non-empty or no username is found. The name must contain a link, since the second component
     * is read directly.
     */
    private String getDBLinkOwner(String name, String schema) {
        String[] DBLinkComponents = DBUtil.resolveDBLink(name);
        if (schema.equals("")) {
            String sql = "select username from all_db_links where db_link=UPPER('" + DBLinkComponents[1].replace("'", "''") +"') AND username IS NOT null";
            String ownerLocal = executeQuery(sql);
            if (ownerLocal != null && !ownerLocal.equals("")){
                schema = ownerLocal;
            }
        }
        
        return schema;
    }

    /**
     * Returns the newline-joined distinct object types for the name, indexes excluded and fewer
     * than 100 rows, or "" when none. With a link and no schema it queries the link's user_objects
     * without an owner filter. With a link and a schema it uses all_objects over the link;
     * otherwise it uses local all_objects. Double-quoted names match exactly, others
     * case-insensitively.
     */
    private String getObjType(String objectName, String schema) {
        String SQLStt = null;
        boolean setOwner = false;
        
        String[] DBLinkComponents = DBUtil.resolveDBLink(objectName);
        if (DBLinkComponents != null) {
            
            if (schema.equals("")) {
                setOwner = true;
                schema = getDBLinkOwner(objectName, schema);
            }
            objectName = DBLinkComponents[0];
            if (setOwner) {
            SQLStt =
                    " select distinct object_type " +
                    " from sys.user_objects@" + DBLinkComponents[1];
            } else {
                SQLStt = " select distinct object_type " +
                         " from sys.all_objects@" + DBLinkComponents[1];
            }
        } else {
            SQLStt =
                    " select distinct object_type " + " from sys.all_objects ";
        }
        
        String bareName = objectName.replaceAll("\"|'", "");
        if (objectName.startsWith("\"")) {
                SQLStt += " where object_name =" + "'" + bareName + "'";
        } else {
            SQLStt += " where UPPER(object_name) =" + "UPPER('" + bareName +
                "')";
        }
        
        String sttAppndObj = "";
        if (setOwner) {
            // user_objects on the link needs no owner filter
        } else if (schema.equals("")) {
            // No schema means the current user's objects.
            sttAppndObj += " and UPPER(owner)= UPPER(sys_context('USERENV', 'CURRENT_USER'))";
        } else {
            String bareSchema = schema.replaceAll("\"|'", "");
            sttAppndObj += " and UPPER(owner)= UPPER('" + bareSchema + "')";
        }
        
        sttAppndObj += " and object_type != 'INDEX' ";
        String objectNameLocal = executeQuery(SQLStt + sttAppndObj + " and rownum < 100");
        if (objectNameLocal == null) {
            objectNameLocal = "";
        }
        
        // For an unqualified name with no owned object, a synonym of that name under any owner is
        // looked for, and any hit is reported simply as SYNONYM.
        if (schema.equals("") && objectNameLocal.trim().equals("")) {
            objectNameLocal = executeQuery(SQLStt + "and OBJECT_TYPE ='SYNONYM'");
            if (objectNameLocal == null) {
                objectNameLocal = "";
            } else if (!objectNameLocal.trim().equals("")) {
                objectNameLocal = "SYNONYM";
            }
        }
        
        // Partitioned tables list extra rows, e.g. "TABLE\nTABLE PARTITION", and these collapse to
        // "TABLE".
        if (objectNameLocal.indexOf("TABLE PARTITION") != -1 ||
            objectNameLocal.indexOf("TABLE\nINDEX") != -1) {
            objectNameLocal = "TABLE";
        }
        
        return objectNameLocal;
    }

    /**
     * Same lookup as getObjType but over dba_objects, with no synonym fallback. A double-quoted
     * schema matches the owner exactly, others case-insensitively. With a link it reads the link's
     * user_objects with no owner filter.
     */
    private String getObjTypeDBA(String objectName, String schema) {
        String SQLStt = null;
        
        String[] DBLinkComponents = DBUtil.resolveDBLink(objectName);
        if (DBLinkComponents != null) {
            objectName = DBLinkComponents[0];
            SQLStt =
                    " select distinct object_type" +
                    " from sys.user_objects@" + DBLinkComponents[1];
        } else {
            SQLStt =
                    " select distinct object_type" + " from sys.dba_objects ";
        }
        
        String bareName = objectName.replaceAll("\"|'", "");
        String bareSchema = schema.replaceAll("\"|'", "");
        
        if (objectName.startsWith("\"")) {
                SQLStt += " where object_name = '" + bareName + "'";
            } else {
                SQLStt += " where UPPER(object_name) = UPPER('" + bareName + "')";
        }
        
        if (DBLinkComponents != null) {
            // user_objects on the link needs no owner filter
        } else if (schema.startsWith("\"")) {
                SQLStt += " and owner = '" + bareSchema + "'";
            } else {
                SQLStt += " and UPPER(owner) = UPPER('" + bareSchema + "')";
        }
        
        SQLStt += " and object_type != 'INDEX' ";
        String objectNameLocal = executeQuery(SQLStt + " and rownum < 100");
        if (objectNameLocal == null) {
            objectNameLocal = "";
        }
        
        if (objectNameLocal.indexOf("TABLE PARTITION") != -1 ||
            objectNameLocal.indexOf("TABLE\nINDEX") != -1) {
            objectNameLocal = "TABLE";
        }
        
        return objectNameLocal;
    }


    /**
     * An empty or failing query leaves executeQuery's text empty, which gives false.
     */
    private boolean isDefaultDetailsAvailable(String dbLinkPostFix) {
        String argDefaultVal =
            executeQuery("select 'available' from sys.argument$" +
                         dbLinkPostFix + " where rownum <=1");
        if (argDefaultVal.equals("available")) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the typecode in all_types, locally or over the link; a double-quoted name is
     * matched exactly without its quotes, others upper-cased. True only for COLLECTION.
     */
    private boolean isUserDefinedTypeCollection(String dbLinkPostFix,
                                                String argTypeName) {
        String sqlStmt = "";
        if (!dbLinkPostFix.equals("")) {
            // dbLinkPostFix already starts with "@"
            sqlStmt =
                    "select typecode " + "from sys.all_types" + dbLinkPostFix +
                    " where type_name=";
        } else {
            sqlStmt =
                    "select typecode " + "from sys.all_types where type_name=";
        }
        
        if (argTypeName.startsWith("\"")) {
            sqlStmt += "'" + argTypeName.replaceAll("\"|'", "") + "'";
        } else {
            sqlStmt += "UPPER('" + argTypeName.replace("'", "''") + "')";
        }
        
        String typecode = executeQuery(sqlStmt);
        if (typecode.equals("COLLECTION")) {
            return true;
        }
        return false;
    }

    /**
     * Flattens the whole result into one string. The first row is read without checking rs.next(),
     * so an empty result makes getString throw. The swallowed SQLException leaves "", and any
     * other SQL failure returns what was gathered so far. Null column values appear as the text
     * "null".
     */
    private String executeQuery(String sql) {
        String queryData = "";
        Statement stmt = null;
        ResultSet rs = null;
        if (_conn == null) {
            return null;
        }
        try {
            stmt = _conn.createStatement();
            rs = stmt.executeQuery(sql);
            rs.next();
            // single column values are joined by newlines, multiple columns also by ":"
            int columlen = rs.getMetaData().getColumnCount();
            if (columlen == 1) {
                queryData += rs.getString(1);
            } else {
                // Two columns give each value followed by a colon, e.g. SCOTT and EMP become
                // "SCOTT:EMP:", the form getBaseSynonymObj parses.
                for (int j = 1; j <= columlen; j++) {
                    queryData += rs.getString(j) + ":";
                }
            }
            while (rs.next()) {
                queryData += "\n";
                if (columlen == 1) {
                    queryData += rs.getString(1);
                } else {
                    for (int j = 1; j <= columlen; j++) {
                        queryData += rs.getString(j) + ":";
                    }
                }
            }
            rs.close();
            stmt.close();
            stmt = null;
        } catch (SQLException e) {
        } finally {
            // Only non-null when the try stopped part way, since the normal path nulls stmt after
            // closing it.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ee) {
                }
            }
        }
        return queryData;
    }

    /**
     * Returns {owner, name, type} of the synonym's target, all "" when no row is found. Without an
     * owner, the current user's synonym is tried before the PUBLIC one.
     */
    private String[] getBaseSynonymObj(String synonymName, String owner) {
        String SQLStt = null;
        String objectName = null;
        String results = "";
        
        SQLStt =
                "select table_owner " + ",table_name" + " from all_synonyms" +
                " where  synonym_name = ";
        
        objectName = synonymName.replaceAll("\"", "").replace("'", "''");
        
        if (synonymName.startsWith("\"")) {
                SQLStt += "'" + objectName + "'";
            } else {
                SQLStt += "UPPER('" + objectName + "')";
        }
        
        if (owner == null) {
            owner = "";
        }
        owner = owner.trim();
        // A quoted owner longer than two characters loses its quotes and keeps its case; any other
        // owner is upper-cased.
        if (owner.length() > 2 && owner.startsWith("\"") && owner.endsWith("\"")) {
            owner = owner.substring(1, owner.length()-1);
        } else {
            owner = owner.toUpperCase(Locale.US);
        }
        if (!owner.equals("")) {
            SQLStt += " and owner ='" + owner.replace("'", "''") + "'";
            results = executeQuery(SQLStt);
        } else {
            String selfOwnedSyn = SQLStt + " and (UPPER(owner)= UPPER(sys_context('USERENV', 'CURRENT_USER')) )";
            String pubSyn = SQLStt + " and ( owner = 'PUBLIC')";
            
            results = executeQuery(selfOwnedSyn);
            if (results == null || results.trim().equals("")) {
                results = executeQuery(pubSyn);
            }
        }
        String cOwner = "";
        String cName = "";
        String cTypeoftable = "";
        if (results == null || results.trim().equals("")) {
        } else {
            // Splits the first row's "OWNER:NAME:" text at the first colon and drops the trailing
            // colon, e.g. "SCOTT:EMP:" gives SCOTT and EMP.
            cOwner = results.substring(0, results.indexOf(":"));
            cName =
                    results.substring(results.indexOf(":") + 1, results.length());
            cName = cName.substring(0, cName.length() - 1);
            cTypeoftable = getObjType(cName, cOwner);
        }
        String[] result = { cOwner, cName, cTypeoftable };
        return result;
    }
    
    /**
     * Locale.US keeps upper-casing independent of the default locale, e.g. the Turkish dotted i;
     * null and "" are returned unchanged.
     */
    public String upperCaseLocaleUS(ScriptRunnerContext ctx, String arg) {
        if (arg != null && !arg.equals("")) {
            return arg.toUpperCase(Locale.US);
        }
        return arg;
    }
    
    
    
}
