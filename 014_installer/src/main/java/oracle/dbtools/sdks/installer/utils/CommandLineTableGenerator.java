/*
 * Headers and rows are collected first, then print measures every cell to fix the column widths
 * and writes the header, a rule, and each row. The column count is the larger of the header length
 * and the longest row, so shorter rows get empty cells. Each call to print writes the whole table
 * again.
 */
package oracle.dbtools.sdks.installer.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A text table written to the command line: a header row, a rule under it, and the rows, each
 * column as wide as its widest cell; with vertical lines the columns are separated by " | ".
 */
public class CommandLineTableGenerator {
    private final ScriptRunnerContext ctx;
    private boolean showVerticalLines;
    private String[] headers = new String[0];
    private final List<String[]> rows = new ArrayList<>();

    public CommandLineTableGenerator(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    public void setShowVerticalLines(boolean showVerticalLines) {
        this.showVerticalLines = showVerticalLines;
    }

    public void setHeaders(String... headers) {
        this.headers = headers;
    }

    public void addRow(String... cells) {
        rows.add(cells);
    }

    public void print() {
        // For example, two headers and a row of three cells give three columns, the third with a
        // blank header.
        int columns = headers.length;
        for (String[] row : rows) {
            columns = Math.max(columns, row.length);
        }
        int[] widths = new int[columns];
        measure(widths, headers);
        for (String[] row : rows) {
            measure(widths, row);
        }
        // Each separator in the rows has the same width as its piece of the rule: two spaces with
        // two spaces, or " | " with "-+-". This keeps every dash segment under its column.
        String separator = showVerticalLines ? " | " : "  "; //$NON-NLS-1$ //$NON-NLS-2$
        ctx.writeln(line(widths, headers, separator));
        StringBuilder rule = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            if (i > 0) {
                rule.append(showVerticalLines ? "-+-" : "  "); //$NON-NLS-1$ //$NON-NLS-2$
            }
            rule.append("-".repeat(widths[i])); //$NON-NLS-1$
        }
        ctx.writeln(rule.toString());
        for (String[] row : rows) {
            ctx.writeln(line(widths, row, separator));
        }
    }

    private static void measure(int[] widths, String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            // A null cell counts as "null", four characters, which matches what line prints for
            // it.
            widths[i] = Math.max(widths[i], String.valueOf(cells[i]).length());
        }
    }

    private static String line(int[] widths, String[] cells, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < widths.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            String cell = i < cells.length ? String.valueOf(cells[i]) : ""; //$NON-NLS-1$
            sb.append(cell).append(" ".repeat(widths[i] - cell.length())); //$NON-NLS-1$
        }
        // Trailing whitespace is stripped, so the padding of the last column, or of empty trailing
        // cells, is not written.
        return sb.toString().replaceAll("\\s+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
