/*
 * Builds a PL/SQL anonymous block that recreates one scheduler job. getObjectDDL reads the job's
 * row from all_scheduler_jobs and its arguments from all_scheduler_job_args, passes both queries
 * through DictionaryViews.translate first, and concatenates a dbms_scheduler.create_job call from
 * the job columns. Logging level, priority, max runs and max failures are collected in a map
 * during the first query and emitted after create_job as set_attribute calls. Arguments are keyed
 * by position and become set_job_argument_value or set_job_anydata_value calls. The enable step
 * comes last, and only when the enabled column reads true.
 */
package oracle.dbtools.extension.project.commands.export.scheduler.exporters.job;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.arbori.util.DictionaryViews;
import oracle.arbori.util.Pair;
import oracle.dbtools.extension.project.commands.export.scheduler.SchedulerObjectExporter;
import oracle.dbtools.extension.project.commands.export.scheduler.utils.SchedulerExportUtils;
import oracle.sql.ANYDATA;
import oracle.sql.BFILE;
import oracle.sql.Datum;
import oracle.sql.TypeDescriptor;

/**
 * Exports one job identified by owner and name; the constructor only stores its inputs, so all
 * database work happens in getObjectDDL.
 */
public class JobExporter implements SchedulerObjectExporter {

    private final DictionaryViews dictViews;
    private final Connection conn;
    private final String objectName;
    private final String objectOwner;
    /**
     * Decides how program and schedule references are written: when true as upper-cased
     * "OWNER"."NAME", otherwise as the bare quoted name in its stored case; it is also passed to
     * getEffectiveObjectName.
     */
    private final boolean emitSchema;

    public JobExporter(DictionaryViews dictViews, Connection conn, String objectName, String objectOwner, boolean emitSchema) {
        this.dictViews = dictViews;
        this.conn = conn;
        this.objectName = objectName;
        this.objectOwner = objectOwner;
        this.emitSchema = emitSchema;
    }

    /**
     * Gets the DDL of a scheduler job entity
     */
    @Override
    public String getObjectDDL() throws SQLException {

        // Computed once and reused for create_job, every set_attribute, every argument call and
        // the enable step, so all of them name the same job.
        String effectiveObjectName = SchedulerExportUtils.getEffectiveObjectName(emitSchema, objectName, objectOwner);

        // job_name opens the parameter list, so every later parameter is appended with a leading
        // comma.
        String ret = "begin" + "\n" +
                "      dbms_scheduler.create_job (" + "\n" +
                "         job_name => '" + effectiveObjectName + "' " + "\n" + " ";
        // Owner and name are embedded as literals after escapeQuotes doubles any single quotes,
        // e.g. O'NEIL becomes O''NEIL.
        String query = "SELECT job_style,  " + "\n" +
                " job_type, " + "\n" +
                " job_action, " + "\n" +
                " program_owner,  " + "\n" +
                " program_name, " + "\n" +
                " schedule_owner, " + "\n" +
                " schedule_name, " + "\n" +
                " start_date, " + "\n" +
                " repeat_interval, " + "\n" +
                " end_date, " + "\n" +
                " job_class, " + "\n" +
                " enabled, " + "\n" +
                " auto_drop, " + "\n" +
                " comments, " + "\n" +
                " number_of_arguments, " + "\n" +
                " logging_level, " + "\n" +
                " job_priority, " + "\n" +
                " max_runs, " + "\n" +
                " max_failures " + "\n" +
                "FROM all_scheduler_jobs " + "\n" +
                " WHERE OWNER = '" + escapeQuotes(objectOwner) + "' " + "\n" +
                "AND JOB_NAME = '" + escapeQuotes(objectName) + "'" + "\n";
        String queryJobArguments = "SELECT argument_name,  " + "\n" +
                " argument_position,  " + "\n" +
                " argument_type, " + "\n" + " value, " + "\n" +
                " anydata_value " + "\n" +
                "FROM all_scheduler_job_args " + "\n" +
                " WHERE OWNER = '" + escapeQuotes(objectOwner) + "' " + "\n" +
                "AND JOB_NAME = '" + escapeQuotes(objectName) + "'" + "\n";

        // Both query strings are replaced by the translated text, and that text is what is
        // actually executed.
        query = dictViews.translate(query);
        queryJobArguments = dictViews.translate(queryJobArguments);

        // additional_attributes holds settings that are written as set_attribute calls after
        // create_job closes; job_arguments maps argument_position to that argument's details.
        HashMap<String, String> additional_attributes = new HashMap<>();
        HashMap<Integer, HashMap<String, Object>> job_arguments = new HashMap<>();

        // Stays empty when no job row is found, and then the enable step at the end is skipped.
        String enabledState = "";

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(query);) {
            // Each returned row appends its own parameters to the same create_job call.
            while (rs.next()) {

                String column = "job_type";
                String value = rs.getString(column);
                if (value != null) {
                    // Quoted and upper-cased, e.g. plsql_block becomes 'PLSQL_BLOCK'.
                    value = "'" + value.toUpperCase() + "'";
                    ret += "," + column + "=>" + value + "\n";
                }

                column = "job_action";
                value = rs.getString(column);
                if (value != null) {
                    // An inline action is sanitized and quoted. Otherwise a program reference is
                    // emitted together with job_style. If both are null, neither is written.
                    value = "'" + SchedulerExportUtils.sanitize(value) + "'";
                    ret += "," + column + "=>" + value + "\n";
                } else if (rs.getString("program_name") != null && rs.getString("program_owner") != null) {

                    if (emitSchema) {
                        value = "'\"" + rs.getString("program_owner").toUpperCase() + "\".\"" + rs.getString("program_name").toUpperCase() + "\"'";
                    } else {
                        value = "'\"" + rs.getString("program_name") + "\"'";
                    }

                    ret += ",program_name => " + value + "\n";

                    column = "job_style";
                    value = "'" + rs.getString(column).toUpperCase() + "'";
                    ret += "," + column + "=>" + value + "\n";
                }


                // A named schedule takes the place of the inline start_date, repeat_interval and
                // end_date, which are written only when no schedule is referenced.
                if (rs.getString("schedule_name") != null && rs.getString("schedule_owner") != null) {

                    if (emitSchema) {
                        value = "'\"" + rs.getString("schedule_owner").toUpperCase() + "\".\"" + rs.getString("schedule_name").toUpperCase() + "\"'";
                    } else {
                        value = "'\"" + rs.getString("schedule_name") + "\"'";
                    }

                    ret += ",schedule_name => " + value + "\n";
                } else {
                    column = "start_date";
                    Timestamp tvalue = rs.getTimestamp(column);
                    if (tvalue != null) {
                        // Timestamp.toString yields the yyyy-mm-dd hh:mm:ss.fffffffff form, which
                        // goes inside a timestamp literal.
                        value = "timestamp '" + tvalue + "'";
                        ret += "," + column + "=>" + value + "\n";
                    } else {
                        ret += "," + column + " => null" + "\n";
                    }


                    column = "repeat_interval";
                    value = rs.getString(column);
                    if (value != null) {
                        value = "'" + value + "'";
                    }
                    // A null interval is written as the bare word null, because string
                    // concatenation renders a null reference as "null".
                    ret += "," + column + " => " + value + "\n";

                    column = "end_date";
                    tvalue = rs.getTimestamp(column);
                    if (tvalue != null) {
                        value = "timestamp '" + tvalue + "'";
                        ret += "," + column + " => " + value + "\n";
                    } else {
                        ret += "," + column + " => null" + "\n";
                    }
                }

                column = "job_class";
                value = "'" + rs.getString(column).toUpperCase() + "'";
                ret += "," + column + " => " + value + "\n";

                column = "enabled";
                value = rs.getString(column);
                // Not passed to create_job; it is remembered so that enabling happens after all
                // argument values are set.
                enabledState = value;

                column = "comments";
                value = rs.getString(column);
                if (value != null) {
                    // Single quotes are doubled; a null comment is written as the bare word null.
                    value = "'" + value.replace("'", "''") + "'";
                }
                ret += "," + column + " => " + value + "\n";

                column = "auto_drop";
                value = rs.getString(column);
                // Written unquoted, exactly as the column text reads.
                ret += "," + column + " => " + value + "\n";

                column = "number_of_arguments";
                value = rs.getString(column);
                if (value != null) {
                    // parseInt throws NumberFormatException on non-integer text.
                    ret += "," + column + " => " + Integer.parseInt(value) + "\n";
                }

                column = "logging_level";
                value = rs.getString(column);
                if (value != null) {
                    // Maps the level text to a package constant, with spaces becoming underscores,
                    // e.g. FAILED RUNS becomes DBMS_SCHEDULER.LOGGING_FAILED_RUNS.
                    additional_attributes.put("logging_level", "DBMS_SCHEDULER.LOGGING_" + value.replace(' ', '_'));
                }

                column = "job_priority";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("job_priority", value);
                }

                column = "max_runs";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_runs", value);
                }

                column = "max_failures";
                value = rs.getString(column);
                if (value != null) {
                    additional_attributes.put("max_failures", value);
                }

            }
        }

        try (Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(queryJobArguments);) {
            while (rs.next()) {
                // Each argument row becomes a map with argument_type, value and anydata entries.
                // anydata is null for a plain value, or else a map of type code, schema, type name
                // and converted value.
                HashMap<String, Object> argumentAttributes = new HashMap<>();

                String column = "argument_type";
                argumentAttributes.put(column, rs.getString(column));

                column = "value";
                argumentAttributes.put(column, rs.getString(column));

                column = "anydata_value";
                // The cast requires the driver to return the column as oracle.sql.ANYDATA; any
                // other object type throws ClassCastException.
                ANYDATA anyDataValue = (ANYDATA) rs.getObject(column);

                if (anyDataValue != null) {
                    Map<String, Object> anyDataValueAttributes = new HashMap<>();

                    TypeDescriptor typeDescriptor = anyDataValue.getTypeDescriptor();
                    Datum anyDataDatum = anyDataValue.accessDatum();

                    typeDescriptor.toDatum(conn);

                    anyDataValueAttributes.put("type", typeDescriptor.getTypeCode());
                    anyDataValueAttributes.put("typeSchema", typeDescriptor.getSchemaName());
                    anyDataValueAttributes.put("typeName", typeDescriptor.getTypeName());

                    // handleArray expands collections into the value list, and structs become
                    // Arrays.toString of their attributes. BFILEs become ('dir','file'), with null
                    // parts turned into empty strings. Any other non-null datum uses its string
                    // form.
                    if (anyDataDatum instanceof Array) {
                        anyDataValueAttributes.put("value", new ArrayList<>());
                        Array array = (Array) anyDataDatum;
                        SchedulerExportUtils.handleArray(array, anyDataValueAttributes);
                    } else if (anyDataDatum instanceof Struct anyDataStruct) {
                        Object[] attributes = anyDataStruct.getAttributes();
                        anyDataValueAttributes.put("value", Arrays.toString(attributes));

                    } else if (anyDataDatum instanceof BFILE) {
                        BFILE bfile = (BFILE) anyDataDatum;
                        String dirAlias = bfile.getDirAlias();
                        String fileName = bfile.getName();
                        if (dirAlias == null) {
                            dirAlias = "";
                        }
                        if (fileName == null) {
                            fileName = "";
                        }
                        anyDataValueAttributes.put("value", "('" + dirAlias + "','" + fileName + "')");

                    } else if (anyDataDatum != null) {
                        anyDataValueAttributes.put("value", anyDataDatum.stringValue());
                    }
                    argumentAttributes.put("anydata", anyDataValueAttributes);
                } else {
                    argumentAttributes.put("anydata", null);
                }

                column = "argument_position";
                // The position is read as text and parsed; a repeated position overwrites the
                // earlier argument in the map.
                job_arguments.put(Integer.parseInt(rs.getString(column)), argumentAttributes);
            }
        }

        // Closes create_job; everything after it is a separate statement in the same block.
        ret += ");" + "\n";

        // HashMap iteration order is unspecified, so the relative order of set_attribute calls is
        // not fixed.
        for (Map.Entry<String, String> entry : additional_attributes.entrySet()) {
            ret += "      dbms_scheduler.set_attribute(" + "\n" +
                    "   " + "name => '" + effectiveObjectName + "'," + "\n" +
                    "   " + "attribute => '" + entry.getKey() + "'," + "\n" +
                    "   " + "value => " + entry.getValue() + "\n" +
                    ");" + "\n";
        }

        // Arguments are emitted in the map's iteration order, which HashMap does not define.
        for (Map.Entry<Integer, HashMap<String, Object>> argument : job_arguments.entrySet()) {
            String value = (String) argument.getValue().get("value");
            HashMap<?, ?> anyDataValue = (HashMap<?, ?>) argument.getValue().get("anydata");
            if (anyDataValue == null) {
                // if we have a varchar2 argument
                if (value == null )
                	continue;
                // A plain value is quoted by toSqlStringLiteral, e.g. it's becomes 'it''s'.
                ret += "      dbms_scheduler.set_job_argument_value(" + "\n" +
                        "   " + "job_name => '" + effectiveObjectName + "'," + "\n" +
                        "   " + "argument_position => " + argument.getKey() + "," + "\n" +
                        "   " + "argument_value => " + toSqlStringLiteral(value) + "\n" +
                        ");" + "\n";
            } else {
                // we have a non varchar2 argument, so the type is either specific
                // or generic (implemented by an ANYDATA type)
                if ((int) anyDataValue.get("type") == 9) {
                    // For type code 9, the text value column is used as a plain argument instead
                    // of converting the ANYDATA.
                    ret += "      dbms_scheduler.set_job_argument_value(" + "\n" +
                            "   " + "job_name => '" + effectiveObjectName + "'," + "\n" +
                            "   " + "argument_position => " + argument.getKey() + "," + "\n" +
                            "   " + "argument_value => " + toSqlStringLiteral(value) + "\n" +
                            ");" + "\n";
                } else
                    if ("<NON-VARCHAR2 VALUE>".equalsIgnoreCase(value)) {
                        // This branch is reached only when the value column holds the placeholder
                        // text; other values emit nothing. computeAnydataConversion returns the
                        // SYS.ANYDATA constructor name and its argument text.
                        Pair<String, String> procAndValue = SchedulerExportUtils.computeAnydataConversion(anyDataValue);
                        String correctProcedure = procAndValue.first();
                        String valueOfAnydata = procAndValue.second();

                        ret += "      dbms_scheduler.set_job_anydata_value(" + "\n" +
                                "   " + "job_name => '" + effectiveObjectName + "'," + "\n" +
                                "   " + "argument_position => " + argument.getKey() + "," + "\n" +
                                "   " + "argument_value => SYS.ANYDATA." + correctProcedure + "(" + valueOfAnydata + ")" + "\n" +
                                ");" + "\n";


                    }
            }
        	
        }
        // Case-insensitive, so TRUE and true both enable; the enable statement follows all
        // argument calls.
        if (enabledState.equalsIgnoreCase("true")) {
            ret += SchedulerExportUtils.enableObject(effectiveObjectName);
        }
        // The lone slash line makes SQL*Plus-style runners execute the block.
        ret += "end;" + "\n" + "/" + "\n";
        return ret;
    }

    private static String toSqlStringLiteral(String value) {
        // Doubles single quotes and wraps the text in quotes, e.g. a'b gives 'a''b'.
        return "'" + value.replace("'", "''") + "'";
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeQuotes(String value) {
        // A null input returns null, which the query concatenation then renders as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
