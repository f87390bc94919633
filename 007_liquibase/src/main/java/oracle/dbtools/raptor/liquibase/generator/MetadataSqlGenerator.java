/*
 * Turns Oracle-specific Liquibase statements into one-element UnparsedSql arrays, both for
 * deploying an object and for rolling it back. Statements that carry raw source are patched as
 * text. SXML statements are compared with the live object through DbmsMetaUtils, which yields
 * either full DDL or alter DDL. On several paths the text also goes through metadata_cleanup,
 * which reads the database version from the script runner context, and through
 * LbUtils.processSchema for schema naming. When nothing is left to run, a comment line saying the
 * object is unchanged stands in for empty SQL.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.sql.Connection;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.ext.ora.statement.AbstractOracleStatement;
import liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import liquibase.ext.ora.statement.DropInternalSxmlStatement;
import liquibase.ext.ora.statement.LogOracleActionStatement;
import liquibase.ext.ora.statement.LogOracleSyncStatement;
import liquibase.ext.ora.statement.RunApexScriptStatement;
import liquibase.ext.ora.statement.RunInternalScriptStatement;
import liquibase.ext.ora.statement.RunOracleScriptStatement;
import liquibase.ext.ora.statement.RunOrdsScriptStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.structure.DatabaseObject;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Service;

public class MetadataSqlGenerator {
    
    /**
     * Builds deploy DDL from the statement's raw source and fills %USER_NAME% with the default
     * schema of the current Liquibase scope's database, not the one passed in. Unlike the other
     * generators here, it logs and rethrows any exception instead of returning null.
     */
    public static Sql[] getCreateSqlPlSql(AbstractOracleStatement statement, Database database) throws Exception {
        String outSql = null;
        StringBuilder sql = new StringBuilder();
        try {
            // Only bare bodies get a CREATE prefix: GRANT, JOB and COMMENT sources are used as
            // written, and a source whose first 15 characters (or the whole source, when it is
            // shorter) already hold CREATE or ALTER is left alone.
            if (!"GRANT".equals(statement.getObjectType()) && !"JOB".equals(statement.getObjectType())
                    && !"COMMENT".equals(statement.getObjectType())
                    && !(statement.getSource().toUpperCase().substring(0, Math.min(15, statement.getSource().length())).contains("CREATE"))
                    && !(statement.getSource().toUpperCase().substring(0, Math.min(15, statement.getSource().length())).contains("ALTER"))) {
                sql.append("CREATE ");
                if (statement.getReplaceIfExists() != null && statement.getReplaceIfExists()) {
                    sql.append("OR REPLACE ");
                }
            }
            sql.append(statement.getSource());
            outSql = sql.toString();
            // The placeholder is replaced in every place it appears, including in text this method
            // prefixed.
            outSql = outSql.replace("%USER_NAME%", Scope.getCurrentScope().getDatabase().getDefaultSchemaName());
            outSql = outSql.replaceAll("END;/", "END;");
            // Puts a slash line before each ALTER that starts a line, so "END;\nALTER TRIGGER"
            // becomes "END;\n/ \nALTER TRIGGER" and the PL/SQL unit is closed before the next
            // statement.
            outSql = outSql.replaceAll("\nALTER", "\n/ \nALTER");
            outSql = metadata_cleanup(statement,outSql,LbUtils.getContext());
            
            outSql = LbUtils.processSchema(outSql, statement.getOwnerName());

            // The test trims but the cut does not, so "END; " first loses the space and then the
            // semicolon, ending as "END".
            while (outSql.trim().endsWith(";")) {
                outSql = outSql.substring(0, outSql.length() - 1);
            }
            // Only types listed in SchemaGenerator.ddlChangeTypes get one semicolon back, and
            // never when the text already ends in a slash.
            if (SchemaGenerator.ddlChangeTypes.containsKey(statement.getObjectType()) &&!outSql.trim().endsWith("/")) {
                outSql = outSql.concat(";");
            }
            if ( outSql == null || "".equals(outSql.trim())) {
                return new Sql[] {new UnparsedSql("-- object is the same nothing to do", new DatabaseObject[0])};
            }
            // processSchema runs a second time on text that was already processed above.
            return new Sql[] { new UnparsedSql(LbUtils.processSchema(outSql, statement.getOwnerName()), new DatabaseObject[0]) };
        } catch (Exception e) {
            LbUtils.log(e);
            throw e;
        }
    }
    
    /**
     * When the object already exists in the default schema, views excepted, alter DDL is built
     * from the database's SXML and the changelog's SXML. Otherwise full create DDL is generated
     * from the changelog SXML. Errors are logged and null is returned.
     */
    public static Sql[] getCreateSqlSxml(AbstractOracleStatement stmt, Database database) throws Exception {
        String sql = null;
        try {
            Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
            
            String oName = stmt.getObjectName();
            String oType = stmt.getObjectType();
            String destXml = stmt.getSource();
            String origSchema = stmt.getOwnerName();
            String source = stmt.getSource();
            // The placeholder is filled only when an owner is set. The statement's own source is
            // overwritten as well, so later readers of the statement see the substituted text.
            if (!origSchema.equals("")) {
                source = source.replace("%USER_NAME%", database.getDefaultSchemaName());
                stmt.setSource(source);
                destXml = (destXml.replace("%USER_NAME%", database.getDefaultSchemaName()));
            }
            
            // Views always take the full-DDL path and never get alter DDL.
            if (!"VIEW".equalsIgnoreCase(oType)
                    && QueryUtils.doesObjectExist(conn, oName, oType, database.getDefaultSchemaName())) {
                String sourceXml = DbmsMetaUtils.getObjectFromDb(conn, stmt.getObjectType(), stmt.getObjectName());
                sql = DbmsMetaUtils.getAlterDdl(conn, sourceXml, destXml, stmt.getObjectType());
            } else {
                sql = DbmsMetaUtils.getDdlFromSxml(conn, destXml, stmt.getObjectType());
                sql = metadata_cleanup(stmt, sql, LbUtils.getContext());
            }

            // An empty diff means the live object already matches the changelog.
            if (sql == null || "".equals(sql)) {
                sql = "-- object is the same nothing to do";
            }
            // Internal SXML, log and internal-script statements keep their SQL without schema
            // processing.
            if (!(stmt instanceof CreateInternalSxmlStatement) && !(stmt instanceof DropInternalSxmlStatement)
                    && !(stmt instanceof LogOracleActionStatement) && !(stmt instanceof LogOracleSyncStatement)
                    && !(stmt instanceof RunInternalScriptStatement)) {
                sql = LbUtils.processSchema(sql, stmt.getOwnerName());
            }
            return new Sql[] { new UnparsedSql((LiquibaseStringUtils.trimEndofSql(sql)), new DatabaseObject[0]) };
        } catch (Exception e) {
            LbUtils.log(e);
            return null;
        }
    }
    
    /**
     * Builds DROP <type> ["schema".]"name" and takes the type keyword from typeNameTransform when
     * it has an entry. The schema prefix appears only when LbUtils.outputSchema() is true, and the
     * default-schema-name parameter wins over the owner. For example, TABLE EMP owned by HR gives
     * DROP TABLE "HR"."EMP" CASCADE CONSTRAINTS, provided TABLE has no transform entry.
     */
    private static String getDrop(AbstractOracleStatement statement, Database database) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP ");
        if (SchemaGenerator.typeNameTransform.containsKey(statement.getObjectType())) {
            sql.append(SchemaGenerator.typeNameTransform.get(statement.getObjectType()) + " ");
        } else {
            sql.append(statement.getObjectType() + " ");
        }
        
        if (LbUtils.outputSchema()) {
        	String schema = statement.getOwnerName();
    		if(LbUtils.getParameter("default-schema-name") != null)
    			schema = LbUtils.getParameter("default-schema-name");
            sql.append("\"" + schema + "\".");
        }
        sql.append("\"" + statement.getObjectName() + "\"");
        if ("TABLE".equals(statement.getObjectType())) {
            sql.append(" CASCADE CONSTRAINTS");
        }
        return sql.toString();
    }
    
    /**
     * Builds rollback SQL for source-based statements. Oracle, APEX and ORDS script statements get
     * null. If the actions log holds earlier text for the object, that text is replayed, except
     * that DB links then yield nothing. Otherwise a drop statement is built for the object type.
     */
    public static Sql[] getDropSqlPlSql(AbstractOracleStatement statement, Database database) throws Exception {
        String outSql = null;
        String oName = null;
        Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
        StringBuilder sql = new StringBuilder();
        String action = null;
        if (statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement || statement instanceof RunOrdsScriptStatement) {
            return null;
        }
        try {
            // When the name is still the %OBJECT_NAME% placeholder, oName stays null.
            if (statement.getObjectName() != null && !"%OBJECT_NAME%".equals(statement.getObjectName())) {
                oName = Service.handleMixedCase(statement.getObjectName());
            }
            // A failed log lookup is only logged and leaves action null, so the drop branch below
            // is taken.
            try {
                action = QueryUtils.getXmlFromActionsLog(conn, statement, database);
            } catch (Exception e) {
                LbUtils.log(e);
            }
            if (action != null && !"".equals(action)) {
                if(!statement.getObjectType().equals("DB_LINK")){
                    
	                	// When replace is requested, every CREATE in the logged text becomes
	                	// CREATE OR REPLACE, so the earlier version overwrites the current one.
	                	if(statement.getReplaceIfExists()) {
	                		action = action.replace("CREATE", "CREATE OR REPLACE");
	                	}
	                action=metadata_cleanup(statement,action,LbUtils.getContext());
	                    sql.append(action);
	                    outSql = LbUtils.processSchema(sql.toString(), statement.getOwnerName());
                }else{
                    outSql = null;
                }
            } else {
                // For the subtype PROGRAM this gives "BEGIN DBMS_SCHEDULER.drop_program
                // (program_name => 'X' ,FORCE=>TRUE); end;". A null subtype appends nothing.
                if ("JOB".equals(statement.getObjectType())) {
                    String subType = QueryUtils.getSchedulerObjectType(oName, database);
                    if (subType != null) {
                        sql.append("BEGIN DBMS_SCHEDULER.drop_" + subType.toLowerCase() + " ("
                                + subType.toLowerCase() + "_name => '" + oName + "' ,FORCE=>TRUE); end;");
                    }
                } else if ("COMMENT".equals(statement.getObjectType())) {
                    // The greedy pattern empties everything from the first quote to the last, so
                    // the comment is reset to ''.
                    sql.append(LiquibaseStringUtils.trimEndofSql(statement.getSource().replaceAll("'.*'", "''")));
                } else if ("REFCONSTRAINT".equalsIgnoreCase(statement.getObjectType())) {
                    // "ALTER TABLE T ADD CONSTRAINT FK1 FOREIGN KEY (C)" becomes "ALTER TABLE T
                    // DROP CONSTRAINT FK1". The cut at loc - 1 also removes the space before
                    // FOREIGN.
                    String dropsql = statement.getSource();
                    dropsql = dropsql.replaceFirst("\\sADD\\s", " DROP ");
                    int loc = dropsql.indexOf("FOREIGN KEY");
                    sql.append(dropsql.substring(0, loc - 1));
                } else if ("GRANT".equalsIgnoreCase(statement.getObjectType())) {
                    String dropsql = statement.getSource();
                    // Only the first GRANT is turned into REVOKE.
                    dropsql = dropsql.replaceFirst("GRANT", "REVOKE");
                    // Only the first whitespace-delimited TO keyword is replaced.
                    dropsql = dropsql.replaceFirst("\\sTO\\s", " FROM ");
                    sql.append(dropsql);
                } else {
                    sql.append(getDrop(statement, database));
                }
                outSql = LbUtils.processSchema(sql.toString(), statement.getOwnerName());
            }
            // Both null and the literal text "null" are treated as nothing to run.
            if (outSql == null || "null".equals(outSql)) {
                return new Sql[] { new UnparsedSql("-- object is the same nothing to do", new DatabaseObject[0]) };
            }
            return new Sql[] { new UnparsedSql(outSql, new DatabaseObject[0]) };
        } catch (Exception e) {
            LbUtils.log(e);
            return null;
        }
    }
    
    /**
     * Builds rollback SQL for SXML statements. Errors are logged and null is returned.
     */
    public static Sql[] getDropSqlSxml(AbstractOracleStatement statement, Database database) throws Exception {
        String sourceXml = null;
        String destXml = null;
        String outSql = null;
        Connection conn = ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
        StringBuilder sql = new StringBuilder();
        try {
            String oType = statement.getObjectType();
            if ("MATERIALIZED_VIEW_LOG".equals(oType)) {
                // A materialized view log is rolled back by generating its create DDL, turning
                // CREATE into DROP, and cutting the text just after the position nthOccurrence
                // reports for the fourth double quote.
                String create = DbmsMetaUtils.getDdlFromSxml(conn, statement.getSource(), statement.getObjectType());
                String drop = create.replace("CREATE", "DROP");
                int loc = LiquibaseStringUtils.nthOccurrence(drop, '"', 4);
                drop = drop.substring(0, loc + 1);
                outSql = drop;
            } else {
                // The current database SXML is the starting point. If the log holds the previous
                // SXML, the alter DDL runs from current to logged, which is the reverse of the
                // argument order used when deploying, and so reverts the change.
                destXml = DbmsMetaUtils.getObjectFromDb(((JdbcConnection) database.getConnection()).getUnderlyingConnection(),
                        statement.getObjectType(), statement.getObjectName());
                String logSxml = null;
                try {
                    logSxml = QueryUtils.getXmlFromActionsLog(conn, statement, database);
                } catch (Exception e) {
                    LbUtils.log(e); // no action log (kept on Oracle's database only): the object is dropped
                }
                if (logSxml != null && !logSxml.trim().isEmpty()) {
                    sourceXml = logSxml;
                    sql.append(DbmsMetaUtils.getAlterDdl(conn, destXml, sourceXml, statement.getObjectType()));
                } else {
                    sql.append(getDrop(statement, database));
                }
                outSql = metadata_cleanup(statement, sql.toString(),LbUtils.getContext());
                outSql = LbUtils.processSchema(outSql, statement.getOwnerName());
            }
            
            if (outSql == null || "null".equals(outSql)) {
                return new Sql[] { new UnparsedSql("-- object is the same nothing to do", new DatabaseObject[0]) };
            }
            return new Sql[] { new UnparsedSql(outSql, new DatabaseObject[0]) };
        } catch (Exception e) {
            LbUtils.log(e);
            return null;
        }
    }
    
    /**
     * Applies text fixes by object type. Tables lose a trailing comma before the closing
     * parenthesis, so "C2 NUMBER,\n);" becomes "C2 NUMBER);\n", and COMPRESS Y ENABLE becomes
     * COMPRESS ENABLE. DB links get "<PASSWORD>" in place of VALUES ':1'. On databases whose
     * version compares below 13, EDITIONABLE is removed. ctx must have a current connection,
     * because the version is read from it.
     */
    private static String metadata_cleanup(AbstractOracleStatement stmt, String sql, ScriptRunnerContext ctx){
        String fixed=sql;
        if (stmt.getObjectType().equals("TABLE")){
             fixed= fixed.replaceAll(",\\s+\\);", ");\n");
             fixed= fixed.replaceAll("COMPRESS Y ENABLE", "COMPRESS ENABLE");
        }
        
        if(stmt.getObjectType().equals("DB_LINK")){
            fixed=fixed.replace("VALUES ':1'", "\"<PASSWORD>\"");
        }
        boolean no_edition=false;
        Version ver = VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(ctx.getCurrentConnection()));
        if(ver.compareTo(new Version("13")) < 0){
            no_edition=true;
        }
        if(no_edition){
            fixed=fixed.replace("EDITIONABLE ","");
        }
        return fixed;
    }
}
