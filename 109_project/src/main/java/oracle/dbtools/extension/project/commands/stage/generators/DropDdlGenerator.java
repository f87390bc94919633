/*
 * Builds the SQL or PL/SQL text that removes a database object described by a DbDiffObject.
 * getDrop picks a branch from the object's type. Foreign-key constraints and grants are rewritten
 * from the object's saved master-file DDL. Queues, queue tables and scheduler objects get
 * DBMS_AQADM or DBMS_SCHEDULER blocks, and most other types get a DROP statement assembled from
 * type keyword, schema and name. The emitSchema project setting decides for several branches
 * whether the name is schema-qualified. Scheduler blocks come from getSchedulerDrop, whose result
 * getDrop returns unchanged.
 */
package oracle.dbtools.extension.project.commands.stage.generators;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.core.exceptions.MaterializedViewLogException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;

import org.apache.commons.lang3.StringUtils;

/*****************************
 * This program converts well formatted SQL create statements and alter statements
 * into drop statements.  This is a critical dependency on well formatted SQL.
 */
public class DropDdlGenerator {

    /**
     * No instances; both methods are static.
     */
    private DropDdlGenerator() {
    }

    /**
     * Returns "DROP x objectname"
     * @throws MaterializedViewLogException if a materialized view log has more than one dependent object
     */
    public static String getDrop(DbDiffObject entry) throws MaterializedViewLogException {
        StringBuilder sql = new StringBuilder();
        // Types handed to getSchedulerDrop; the check below upper-cases the entry's type before
        // matching, so a lowercase type matches too.
        List<String> schedulerTypes = Arrays.asList("SCHEDULE", "PROGRAM", "JOB", "JOB CLASS");
        
        if ("REF_CONSTRAINT".equalsIgnoreCase(entry.getObjectType())) {
            String dropsql = entry.getMasterFileContent().trim();
            // The master file content must contain the -- sqlcl_snapshot marker; the marker and
            // everything after it are cut off, leaving only the DDL statement.
            dropsql = dropsql.substring(0, dropsql.indexOf("-- sqlcl_snapshot")).trim();
            // Only the ADD keyword is replaced, not "add" inside identifiers
            dropsql = dropsql.replaceAll("(?i)\\badd\\b", "drop").trim();
            // Relies on FOREIGN KEY following the constraint name: ALTER TABLE "S"."T" ADD
            // CONSTRAINT "FK1" FOREIGN KEY ("C") ... becomes ALTER TABLE "S"."T" drop CONSTRAINT
            // "FK1", cut one character before FOREIGN so the separating space is dropped too.
            int loc = StringUtils.indexOfIgnoreCase(dropsql, "FOREIGN KEY");
            sql.append(dropsql, 0, loc - 1);
        } else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(),"GRANT")) {
            String dropsql = entry.getMasterFileContent().trim();
            dropsql = dropsql.substring(0, dropsql.indexOf("-- sqlcl_snapshot")).trim();
            // Only the GRANT and TO keywords are replaced, not matches inside identifiers
            dropsql = dropsql.replaceAll("(?i)\\s+with\\s+grant\\s+option\\b", "").trim();
            // The grant-option clause is removed first so the REVOKE carries no such tail; GRANT
            // SELECT ON "S"."T" TO "U" WITH GRANT OPTION ends as revoke SELECT ON "S"."T" from
            // "U".
            dropsql = dropsql.replaceFirst("(?i)\\bgrant\\b", "revoke").trim();
            dropsql = dropsql.replaceAll("(?i)\\bto\\b", "from").trim();
            sql.append(dropsql);
        } else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(),"MLE_MODULE")) {
            String dropsql = new StringBuilder()
                    .append("DROP MLE MODULE \"").append(entry.getSchema()).append("\".")
                    .append("\"").append(entry.getObjectName()).append("\"").toString();
            sql.append(dropsql);
        } else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(),"MLE_ENV")) {
            String dropsql = new StringBuilder()
                    .append("DROP MLE ENV \"").append(entry.getSchema()).append("\".")
                    .append("\"").append(entry.getObjectName()).append("\"").toString();
            sql.append(dropsql);
        } else if ("AQ_QUEUE".equalsIgnoreCase(entry.getObjectType())) {
            // Construct the PL/SQL block to drop the queue
            StringBuilder dropQPlSql = new StringBuilder();
            dropQPlSql.append("BEGIN\n")
                      .append("  SYS.DBMS_AQADM.DROP_QUEUE(QUEUE_NAME => '\"");
            
            // Boolean.TRUE.equals treats an unset (null) setting as false. With it true, schema HR
            // and queue Q1 give QUEUE_NAME => '"HR"."Q1"'; otherwise the result is '"Q1"'.
            if (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema"))) {
                dropQPlSql.append(entry.getSchema()).append("\".\"");
            }
            dropQPlSql.append(entry.getObjectName())
                      .append("\"');\n")
                      .append("END;");
            // The block already ends with END; so the final semicolon check adds nothing.
            sql.append(dropQPlSql);
        } else if ("AQ_QUEUE_TABLE".equalsIgnoreCase(entry.getObjectType())) {
            // Construct the PL/SQL block to drop the queue table
            StringBuilder dropQTablePlSql = new StringBuilder();
            dropQTablePlSql.append("BEGIN\n")
                           .append("  SYS.DBMS_AQADM.DROP_QUEUE_TABLE(\n")
                           .append("    QUEUE_TABLE => '\"");

            // Same schema rule as the queue branch; FORCE is always emitted as FALSE, and the SQL
            // comment written beside it tells the user how to change that.
            if (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema"))) {
                dropQTablePlSql.append(entry.getSchema()).append("\".\"");
            }
            dropQTablePlSql.append(entry.getObjectName())
                           .append("\"',\n")
                           .append("    FORCE       => FALSE  -- Set to TRUE to forcibly drop the table along with its queues\n")
                           .append("  );\n")
                           .append("END;");
            sql.append(dropQTablePlSql);

        } else if ("SYNONYM".equalsIgnoreCase(entry.getObjectType())) {
            /* PUBLIC SYNONYM */
            if(entry.getSchema().equalsIgnoreCase("PUBLIC")) {
                sql.append("DROP PUBLIC SYNONYM ").append("\"").append(entry.getObjectName()).append("\"");
            }
            /* Schema-owned SYNONYM */
            else {
                sql.append("DROP SYNONYM ").append("\"").append(entry.getSchema()).append("\".").append("\"").append(entry.getObjectName()).append("\"");
            }
        } else {
            // Scheduler objects are dropped through DBMS_SCHEDULER
            if (schedulerTypes.contains(entry.getObjectType().toUpperCase())) {
                 // Returns early, so the semicolon step at the end is skipped; the scheduler block
                 // carries its own END; and slash.
                 return getSchedulerDrop(entry);                    
             }

            StringBuilder dropStmt = new StringBuilder();

            // The keyword comes from SchemaGenerator.typeNameTransform when the type is mapped
            // there; otherwise the raw type text is used, trimmed.
            dropStmt.append("DROP ");

            // Append the object type keyword
            dropStmt.append(SchemaGenerator.typeNameTransform.getOrDefault(entry.getObjectType(), entry.getObjectType()).trim()).append(" ");
            // A materialized view log is dropped by naming its base object, so ON follows the
            // keyword, giving DROP <keyword> ON "S"."BASE".
            if("MATERIALIZED_VIEW_LOG".equals(entry.getObjectType().trim()))  {
                dropStmt.append("ON ");
            }

            // Checked for null before unboxing, so an unset emitSchema leaves the name unqualified
            // instead of failing.
            if (ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema") != null 
	        			    && ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema")) {
                dropStmt.append("\"").append(entry.getSchema()).append("\".");
            }

            //Handle Materialized View Log drop logic
            if("MATERIALIZED_VIEW_LOG".equals(entry.getObjectType().trim()))  {
                // The entry must list exactly one dependent object: more than one throws, and an
                // empty list would fail at get(0).
                if(entry.getMvLogDependentObjects().size() > 1) {
                    throw new MaterializedViewLogException(StageMessages.format("MATERIALIZED_VIEWS_LOG_EXCEPTION"));
                }
                String baseObj = entry.getMvLogDependentObjects().get(0);
                // The base object name is upper-cased before quoting, while the other types keep
                // the object name exactly as stored.
                dropStmt.append("\"").append(baseObj.toUpperCase()).append("\"");

            }else {
                dropStmt.append("\"").append(entry.getObjectName()).append("\"");
            } 

            // Exact, case-sensitive match, so only the type spelled TABLE gets CASCADE
            // CONSTRAINTS, which also removes foreign keys in other tables that reference it.
            if("TABLE".equals(entry.getObjectType())) {
                dropStmt.append(" CASCADE CONSTRAINTS");
            }

            //Handle DROP logic for SQL Domain
            if ("SQL_DOMAIN".equals(entry.getObjectType())) {
                // Done after the statement is built; only the type keyword "sql_domain" becomes
                // DOMAIN, ignoring case; schema and object names are kept.
                dropStmt = new StringBuilder(dropStmt.toString().replaceFirst("(?i)^DROP\\s+SQL_DOMAIN\\b", "DROP DOMAIN"));
            }
            sql.append(dropStmt);
        }          
        // Text already ending in a semicolon, such as the END; blocks, is left alone; anything
        // else gets one, so DROP VIEW "V" becomes DROP VIEW "V";.
        if(!sql.toString().endsWith(";")) {
            sql.append(";");
        }
        return sql.toString().trim();
    }
    
    /**
     * Builds a DBMS_SCHEDULER.DROP_SCHEDULE, DROP_PROGRAM or DROP_JOB call for a schedule, program
     * or job, always naming it '"schema"."name"'. Force, and for jobs defer, appear only as
     * commented-out lines the user can enable.
     */
    public static String getSchedulerDrop(DbDiffObject entry) {
        StringBuilder dropStmt = new StringBuilder();
        
        dropStmt.append("BEGIN\n")
        		.append("  DBMS_SCHEDULER.DROP_");
        
        // Types are compared ignoring case; each branch completes the procedure name after the
        // shared DROP_ prefix appended above.
        if ("SCHEDULE".equalsIgnoreCase(entry.getObjectType())) {
            dropStmt.append("SCHEDULE(\n")
                    .append("   schedule_name => '\"").append(entry.getSchema()).append("\".\"").append(entry.getObjectName()).append("\"'")
                    .append("\n")
                    .append("   --force => true -- Uncomment to forcibly drop the schedule")
                    .append("\n")
                    .append(");\n");        
        }else if ("PROGRAM".equalsIgnoreCase(entry.getObjectType())) {
            dropStmt.append("PROGRAM(\n")
                    .append("   program_name => '\"").append(entry.getSchema()).append("\".\"").append(entry.getObjectName()).append("\"'")
                    .append("\n")
                    .append("   --force => true -- Uncomment to forcibly drop the program")
                    .append("\n")
                    .append(");\n");
        }else if("JOB".equalsIgnoreCase(entry.getObjectType())) {
        	// Only the job call lists defer, and the comment text written beside it tells the user
        	// to choose either force or defer.
        	dropStmt.append("JOB(\n")
        			.append("   job_name => '\"").append(entry.getSchema()).append("\".\"").append(entry.getObjectName()).append("\"'\n")
        			.append("   --force => true -- Uncomment to forcibly drop the job")
        			.append("\n")
        			.append("   --defer => true -- Either choose force or defer!\n")
        			.append(");\n");        	
        }
        // The closing slash sits on its own line after END;, the SQL*Plus way to run the PL/SQL
        // block.
        dropStmt.append("END;\n/");
        return dropStmt.toString().trim();
    }
}
