/*
 * Builds the SQL that removes one staged database object, choosing the form from the object type
 * held by a DbDiffObject. getDrop is the entry point. It rewrites the old DDL for foreign keys,
 * grants and comments, wraps advanced-queue drops in PL/SQL blocks, and emits quoted DROP
 * statements for most other types. Scheduler and APEX types go to getSchedulerDrop and
 * getAPEXDrop. Several branches read the export.setTransform.emitSchema setting to decide whether
 * the schema prefixes the name.
 */
package oracle.dbtools.extension.project.commands.stage.generators;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.core.exceptions.MaterializedViewLogException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *   Based on the {@link DbDiffObject}, generates the correct DDL Drop statement.
 * </p>
 */
public class DropDdlGenerator {
	
	private DropDdlGenerator() {
		// util class
	}
    
    /**
     * <p>
     * Based on the {@link DbDiffObject}, generates the correct DDL Drop statement.
     * </p>
     */
    public static String getDrop(DbDiffObject entry) throws MaterializedViewLogException {
        StringBuilder sql = new StringBuilder();
        List<String> schedulerTypes = Arrays.asList("SCHEDULE", "PROGRAM", "JOB", "JOB_CLASS", "SCHEDULER_GROUP", "CHAIN");
        final String apexTypes = "APEX_APPLICATIONS";
        
        // Turns the stored constraint DDL into a drop. For example, ALTER TABLE "S"."T" ADD
        // CONSTRAINT "FK1" FOREIGN KEY (...) -- sqlcl_snapshot ... becomes ALTER TABLE "S"."T"
        // drop CONSTRAINT "FK1". Everything from the space before FOREIGN KEY onward is cut, and
        // the semicolon is added near the end of the method.
        if ("REF_CONSTRAINT".equalsIgnoreCase(entry.getObjectType())) {
            String dropsql = entry.getMasterFileContent().trim();
            dropsql =  dropsql.substring(0, dropsql.indexOf("-- sqlcl_snapshot")).trim();
            dropsql = dropsql.replaceAll("(?i)\\badd\\b", "drop").trim();
            int loc = StringUtils.indexOfIgnoreCase(dropsql, "FOREIGN KEY");
            sql.append(dropsql, 0 , loc-1);
        } else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(), "GRANT")) {
        	String dropsql = entry.getMasterFileContent().trim();
            dropsql =  dropsql.substring(0, dropsql.indexOf("-- sqlcl_snapshot")).trim();
            // WITH GRANT OPTION is stripped before GRANT becomes revoke, because its inner GRANT
            // would otherwise be rewritten and the pattern would no longer match. For example,
            // GRANT SELECT ON "S"."T" TO "U" WITH GRANT OPTION becomes revoke SELECT ON "S"."T"
            // from "U".
            dropsql = dropsql.replaceAll("(?i)\\s+with\\s+grant\\s+option\\b", "").trim();
            dropsql = dropsql.replaceAll("(?i)\\bgrant\\b", "revoke").trim();
            dropsql = dropsql.replaceAll("(?i)\\bto\\b", "from").trim();
            sql.append(dropsql);
        }  else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(), "MLE_MODULE")) {
        	String dropsql = "DROP MLE MODULE " + ("\"") + entry.getSchema() + ("\".\"") + entry.getObjectName() + ("\"");
            sql.append(dropsql);
        } else if (StringUtils.endsWithIgnoreCase(entry.getObjectType(), "MLE_ENV")) {
        	String dropsql = "DROP MLE ENV " + ("\"") + entry.getSchema() + ("\".\"") + entry.getObjectName() + ("\"");
            sql.append(dropsql);
        }else if ("AQ_QUEUE".equalsIgnoreCase(entry.getObjectType())) {
        	
            StringBuilder dropQPlSql = new StringBuilder();
            dropQPlSql.append("BEGIN").append("\n")
                .append("  SYS.DBMS_AQADM.DROP_QUEUE(QUEUE_NAME => '\"");
            
            // A null setting counts as false. With the setting true the argument reads '"S"."Q"';
            // otherwise it reads '"Q"'.
            if (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema"))) {
            	dropQPlSql.append(entry.getSchema()).append("\".\"");
            	
            }
            dropQPlSql.append(entry.getObjectName()).append("\"');").append("\n")
            	.append("END;");
            sql.append(dropQPlSql);
            
        } else if ("AQ_QUEUE_TABLE".equalsIgnoreCase(entry.getObjectType())) {
        	StringBuilder dropQTablePlSql = new StringBuilder();
    		dropQTablePlSql.append("BEGIN").append("\n")
    			.append("  SYS.DBMS_AQADM.DROP_QUEUE_TABLE(").append("\n")
    			.append("    QUEUE_TABLE => '\"");
    		
    		if (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema"))) {
            	dropQTablePlSql.append(entry.getSchema()).append("\".\"");
            	
            }
    		dropQTablePlSql.append(entry.getObjectName()).append("\"',").append("\n")
    			.append("    FORCE       => FALSE  -- Set to TRUE to forcibly drop the table along with its queues").append("\n")
    			.append("  );").append("\n")
            	.append("END;");
    		sql.append(dropQTablePlSql);
        	
        } else if("SYNONYM".equalsIgnoreCase(entry.getObjectType())) {
        	// Public synonyms take the PUBLIC keyword and no schema. Other synonyms always carry
        	// the schema, whatever emitSchema says.
        	if (entry.getSchema().equalsIgnoreCase("PUBLIC")) {
        		sql.append("DROP PUBLIC SYNONYM ").append("\"").append(entry.getObjectName()).append("\"");
        	} else {
        		sql.append("DROP SYNONYM").append(" ").append("\"").append(entry.getSchema()).append("\".").append("\"").append(entry.getObjectName()).append("\"");
        	}
        } else if (schedulerTypes.contains(entry.getObjectType().toUpperCase())) {
        	return getSchedulerDrop(entry);
        } else if (apexTypes.contains(entry.getObjectType().toUpperCase())) {
        	return getAPEXDrop(entry);
        } else if ("COMMENT".contains(entry.getObjectType().toUpperCase())) {
            // Blanks the comment text instead of dropping anything. For example, COMMENT ON TABLE
            // "S"."T" IS 'it''s old'; becomes COMMENT ON TABLE "S"."T" is ''; because the pattern
            // accepts doubled quotes inside the literal. Only the text before the first semicolon
            // is kept.
            String entrySql = entry.getMasterFileContent();
            
            // Clean Comment and only remove Object comment.
            String dropCommentSql = entrySql.replaceAll("(?is)is\\s*'(?:[^']|'')*'", "is ''").split(";")[0];
            
            // Check if ';' is present at end of the comment.
            if (!dropCommentSql.trim().endsWith(";")) {
            	dropCommentSql = dropCommentSql.trim() + ";";
            }
            return dropCommentSql;
        } else {
        	StringBuilder dropStmt = new StringBuilder();
        	dropStmt.append("DROP ");
        	// The type goes through SchemaGenerator.typeNameTransform when it has an entry there
        	// and is used unchanged otherwise.
        	dropStmt.append(SchemaGenerator.typeNameTransform.getOrDefault(entry.getObjectType(), entry.getObjectType()).trim()).append(" ");
        	
        	// A materialized view log is dropped as DROP <type> ON <master table>, so ON has to
        	// come before the schema and the name.
        	if ("MATERIALIZED_VIEW_LOG".equals(entry.getObjectType().trim())) {
        		dropStmt.append("ON").append(" ");	
        	}

            if (ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema") != null && ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema")) {
            	dropStmt.append("\"").append(entry.getSchema()).append("\".");
            }
            
            if ("MATERIALIZED_VIEW_LOG".equals(entry.getObjectType().trim())) {
            	// The log is named by its master table, which DbDiffObject collects for deleted
            	// logs. More than one candidate raises MaterializedViewLogException.
            	if (entry.getMvLogDependentObjects().size() > 1) {
            		throw new MaterializedViewLogException(StageMessages.format("MATERIALIZED_VIEWS_LOG_EXCEPTION"));
            	}
            	String baseObj = entry.getMvLogDependentObjects().get(0);
            	dropStmt.append("\"").append(baseObj.toUpperCase()).append("\"");
            }else {
            	dropStmt.append("\"").append(entry.getObjectName()).append("\"");
            }
             	
            // Only the exact upper-case type TABLE gets CASCADE CONSTRAINTS. With emitSchema on,
            // this gives DROP "S"."T" preceded by the mapped type name.
            if ("TABLE".equals(entry.getObjectType())) {
            	dropStmt.append(" CASCADE CONSTRAINTS");
            }
            
            if ("SQL_DOMAIN".equals(entry.getObjectType())) {
            	// Replaces only the type keyword, ignoring case; schema and object names are kept.
            	dropStmt = new StringBuilder(String.valueOf(dropStmt).replaceFirst("(?i)^DROP\\s+SQL_DOMAIN\\b", "DROP DOMAIN"));
            }
            
            sql.append(dropStmt);
        }
        // Each branch that reaches this point ends with exactly one semicolon, and the queue
        // blocks already end in END;.
        if (!sql.toString().endsWith(";")) {
        	sql.append(";");
        }
        return sql.toString().trim();
    }
    
    /**
     * <p>This generator creates the Drop SQL statement for scheduler objects which require the DBMS_SCHEDULER package to drop the object.
     * 
     * @param entry
     * @return PLSQL code that drops object via DBMS_SCHEDULER
     */
    public static String getSchedulerDrop(DbDiffObject entry) {
        StringBuilder dropStmt = new StringBuilder();
        dropStmt.append("BEGIN" + "\n")
            .append("  DBMS_SCHEDULER.DROP_");
        
        // Builds DBMS_SCHEDULER.DROP_<TYPE> with a <type>_name argument; for example, JOB with
        // emitSchema on gives DROP_JOB( job_name => '"S"."J"'. SCHEDULER_GROUP instead calls
        // DROP_GROUP with group_name in the else branch.
        String objectType = entry.getObjectType().toUpperCase(); 
        
        boolean emitSchema = (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema")));
        if (!objectType.equals("SCHEDULER_GROUP")) {
            dropStmt.append(objectType).append("(").append("\n")
            .append("   ").append(objectType.toLowerCase()).append("_name => '\"");
            if (emitSchema) {
            	dropStmt.append(entry.getSchema()).append("\".\"");
            }
            dropStmt.append(entry.getObjectName()).append("\"'").append("\n")
            .append("   --force => true -- Uncomment to forcibly drop the ").append(objectType.toLowerCase());
            
            // The defer hint follows the force hint on the same line, and both stay commented out,
            // so the generated call passes only the name.
            if (objectType.equals("JOB")) {
                dropStmt.append("   --defer => true -- Either choose force or defer!").append("\n");
            }
            dropStmt.append("\n")
                .append(");").append("\n");
        } else {
            dropStmt.append("GROUP(").append("\n")
            .append("   group_name => '\"");
            
            if (emitSchema) {
            	dropStmt.append(entry.getSchema()).append("\".\"");
            }
            
            dropStmt.append(entry.getObjectName()).append("\"'").append("\n")
            .append("   --force => true -- Uncomment to forcibly drop the scheduler_group").append("\n")
            .append(");").append("\n");
        }
        
        // The closing slash ends the PL/SQL block for script runners.
        dropStmt.append("END;" + "\n")
            .append("/");
        
        return dropStmt.toString().trim();
    }
    
    public static String getAPEXDrop(DbDiffObject entry) {
    	final String APEXDropScript = "/oracle/dbtools/extension/project/commands/stage/templates/apex/dropApexScript.tmpl";
    	
    	final String wsName = entry.getSchema().toUpperCase();
    	// The application id is the lower-cased object name minus its first character; for
    	// example, F100 gives 100. The workspace is the upper-cased schema.
    	final String appId = entry.getObjectName().toLowerCase().substring(1);
    	
    	String template = null;
    	try (InputStream inputStream = DropDdlGenerator.class.getResourceAsStream(APEXDropScript)) {
            if (inputStream == null) {
                // A missing template or a read failure becomes a RuntimeException carrying a
                // StageMessages text.
                throw new RuntimeException(StageMessages.format("TEMPLATE_NOT_FOUND", APEXDropScript));
            }
            template = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(StageMessages.format("TEMPLATE_FAILED", APEXDropScript), e);
        }
    	
    	// Substitute the workspace name and application id placeholders
    	template = template.replace("&&wsName", wsName);
    	// String.replace substitutes every occurrence of each placeholder, not only the first.
    	template = template.replace("&&appId", appId);

    	return template.trim();
    }
    
}
