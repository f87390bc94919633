/*
 * Runs one dictionary query and gathers each row's DDL text into a map keyed by owner.name. The
 * export's filters and dictionary-view translation are applied to the query first. The result set
 * must supply owner, name and ddl columns. An interrupt on the runner cancels the export and
 * yields null.
 */
package oracle.dbtools.extension.project.commands.export;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.SpinningWheel;

public class DDL {
    String query;
    Export export;
    ScriptRunnerContext ctx;

    public DDL(String qr, Export e) {
        query = qr;
        export = e;
        ctx = e.ctx;
    }

    /**
     * A null ret gets a fresh map. When tables is non-null, only rows whose owner.name is in it
     * are kept.
     */
    public Map<String, String> generate(String type, Map<String, String> ret, Set<String> tables) throws Exception {
        if (ret == null) {
            ret = new HashMap<>();
        }
        ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
        query = Filters.apply(query, export.filters);
        query = export.dictViews.translate(query);
        Report.debug(ctx, "\n" + query);
        long t1 = System.currentTimeMillis();
        SpinningWheel.start(ctx);
        boolean firstRow = true;
        try (Statement stmt = ctx.getCurrentConnection().createStatement();
                ResultSet rs = stmt.executeQuery(query);) {
            while (rs.next()) {
                if (sqlcl != null && sqlcl.getInterrupted()) {
                    export.cancelExport();
                    return null;
                }
                // The type header prints once, on the first row, so an empty result prints no
                // header.
                if (firstRow) {
                    if (type != null) {
                        Report.writeln(ctx, "*** " + ObjectTypes.plural(type).toUpperCase() + " ***");
                    }
                    firstRow = false;
                }
                String owner = rs.getString("owner");
                String name = rs.getString("name");
                String qualifiedName = owner + "." + name;
                if (tables != null && !tables.contains(qualifiedName)) {
                    continue;
                }
                String ddl = rs.getString("ddl");
                if (type != null) {
                    Report.verbose(ctx, qualifiedName);
                }
                // In list-only mode without verbose config, names are printed and nothing is added
                // to the map.
                if (export.listOnly && !ProjectConfig.isVerbose()) {
                    Report r = export.report;
                    Report.writeln(ctx, qualifiedName);
                } else {
                    // Rows sharing a name are concatenated, so HR.EMP rows "a" and "b" give
                    // "a\nb\n".
                    String tmp = ret.get(qualifiedName);
                    if (tmp == null) {
                        tmp = "";
                    }
                    tmp = (tmp + ddl) + "\n";
                    ret.put(qualifiedName, tmp);
                }
            }
        } finally {
            long t2 = System.currentTimeMillis();
            // Integer division truncates, so 1999 ms reports 0s. This runs even when the loop
            // returns early or throws.
            Report.debug(ctx, "Elapsed = " + ((t2 - t1) / 1000) + "s");
        }
        return ret;
    }
}
