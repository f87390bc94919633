package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lays out a table of cell texts (the first row the header) whose cells may hold several lines:
 * each column is as wide as its widest visible line (ANSI escape sequences take no room), and a
 * row takes as many lines as its tallest cell. Numbers are padded on the left, other values on
 * the right, each cell followed by one space.
 */
public final class MultiLineTableFormatter {

    private static final Pattern ANSI = Pattern.compile("\u001B\\[[0-9;?]*[ -/]*[@-~]");

    private MultiLineTableFormatter() {
    }

    /** The laid-out table: the columns' widths, and for each row its lines as they are written. */
    public static final class FormatedTable {
        private final int[] columnWidths;
        private final List<List<String>> rows;

        FormatedTable(int[] columnWidths, List<List<String>> rows) {
            this.columnWidths = columnWidths;
            this.rows = rows;
        }

        public int[] getColumnWidths() {
            return columnWidths;
        }

        /** Each row's lines; every line ends with a line break but the table's last one. */
        public List<List<String>> getRows() {
            return rows;
        }
    }

    /** The width of the text's widest line on the screen: its escape sequences left out. */
    public static int getVisibleWidth(String text) {
        int width = 0;
        for (String line : lines(text)) {
            width = Math.max(width, ANSI.matcher(line).replaceAll("").length());
        }
        return width;
    }

    public static FormatedTable format(List<List<String>> table, List<Boolean> isNumber) {
        int cols = table.isEmpty() ? 0 : table.get(0).size();
        int[] widths = new int[cols];
        for (List<String> row : table) {
            for (int c = 0; c < cols && c < row.size(); c++) {
                widths[c] = Math.max(widths[c], getVisibleWidth(row.get(c)));
            }
        }
        List<List<String>> rows = new ArrayList<>(table.size());
        for (int r = 0; r < table.size(); r++) {
            List<String> row = table.get(r);
            List<String[]> cells = new ArrayList<>(cols);
            int height = 1;
            for (int c = 0; c < cols; c++) {
                String[] cell = lines(c < row.size() ? row.get(c) : null);
                cells.add(cell);
                height = Math.max(height, cell.length);
            }
            List<String> out = new ArrayList<>(height);
            for (int l = 0; l < height; l++) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < cols; c++) {
                    String[] cell = cells.get(c);
                    String text = l < cell.length ? cell[l] : "";
                    String padding = " ".repeat(Math.max(0, widths[c] - getVisibleWidth(text)));
                    boolean number = c < isNumber.size() && Boolean.TRUE.equals(isNumber.get(c));
                    line.append(number ? padding + text : text + padding).append(' ');
                }
                if (r < table.size() - 1 || l < height - 1) {
                    line.append('\n');
                }
                out.add(line.toString());
            }
            rows.add(out);
        }
        return new FormatedTable(widths, Collections.unmodifiableList(rows));
    }

    private static String[] lines(String text) {
        return text == null ? new String[] { "" } : text.split("\r?\n", -1);
    }
}
