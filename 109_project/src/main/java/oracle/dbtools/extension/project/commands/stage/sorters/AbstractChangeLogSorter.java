/*
 * Rebuilds a changelog text with its included entries put in a database-derived order, while lines
 * before and after them stay where they were. A subclass parses the changelog in buildLists into
 * three shared collections: the lines that go first, the lines that go last, and the included
 * entries keyed by DbObj. sort then hands the included entries and the connection to DbObj.order.
 * It writes the start lines, each ordered entry's line passed through stripAction, and then the
 * end lines.
 */
package oracle.dbtools.extension.project.commands.stage.sorters;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.extension.project.commands.export.DbObj;
import oracle.dbtools.extension.project.core.config.ProjectConfig;

public abstract class AbstractChangeLogSorter {

    @Setter
    @Getter
    private LinkedList<String> startLines;
    @Setter
    @Getter
    private LinkedList<String> endLines;
    /**
     * Entries to be reordered, passed whole to DbObj.order together with the connection.
     */
    @Setter
    @Getter
    private Map<DbObj, String> includedLines;

    protected AbstractChangeLogSorter() {
        startLines = new LinkedList<>();
        endLines = new LinkedList<>();
        includedLines = new HashMap<>();
    }

    public LinkedList<String> getStartLines() {
        return startLines;
    }

    public LinkedList<String> getEndLines() {
        return endLines;
    }

    public Map<DbObj, String> getIncludedLines() {
        return includedLines;
    }

    /**
     * Must fill startLines, endLines and includedLines from the changelog text, since sort reads
     * them right after this returns.
     */
    protected abstract void buildLists(String changelog) throws IOException;

    /**
     * The order is fixed: lists are built, then ordered against the database, then joined, so a
     * subclass only supplies parsing and stripAction.
     */
    public String sort(String changelog, Connection conn) throws Exception {
        buildLists(changelog);
        List<DbObj> results = DbObj.order(getIncludedLines(), conn);
        return buildResultString(results);
    }

    protected abstract String stripAction(String obj);

    /**
     * Every line, including the last, ends with "\n"; e.g. start ["a"], one entry whose stripped
     * line is "x", end ["b"] gives "a\nx\nb\n".
     */
    private String buildResultString(List<DbObj> orderedMap) {
        StringBuilder debugInfo = new StringBuilder();
        StringBuilder result = new StringBuilder();

        appendLines(result, getStartLines());

        for (DbObj orderedEntry : orderedMap) {
            if (ProjectConfig.isDebug()) {
                debugInfo.append(orderedEntry.toString()).append("\n");
            }
            result.append(stripAction(orderedEntry.getLine())).append("\n");
        }
        // Both branches print the collected entries; only lists of 25 or more entries get a
        // closing separator line.
        if (ProjectConfig.isDebug()) {
            ProjectConfig.getCurrentContext().writeln("=============== SORTED OBJECTS =================");
            if (orderedMap.size() < 25) {
                ProjectConfig.getCurrentContext().writeln(debugInfo.toString());
            } else {
                ProjectConfig.getCurrentContext().writeln(debugInfo.toString());
                ProjectConfig.getCurrentContext().writeln("================================================");
            }
        }
        appendLines(result, getEndLines());

        return result.toString();
    }

    private void appendLines(StringBuilder builder, Iterable<String> lines) {
        for (String line : lines) {
            builder.append(line).append("\n");
        }
    }

}
