/*
 * Turns column-aligned command output into JSON. Column boundaries are positions within the header
 * line's width where every line holds a space. The text between boundaries forms columns, and the
 * header cells become keys. Each later line becomes one object in an "items" array, with its last
 * column taking the rest of the line. Every value goes through stringToJSON, so all of them are
 * JSON strings.
 */
package oracle.dbtools.os;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.common.util.StreamCopy;

public class CommandJSONFormatter implements CommandFormatter {
    /**
     * Character range of one column, with both indexes inclusive.
     */
    class Column {
        protected int beginIndex;
        protected int endIndex;

        public Column(int beginIndex, int endIndex) {
            this.beginIndex = beginIndex;
            this.endIndex = endIndex;
        }

        public int getBeginIndex() {
            return beginIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        /**
         * Inclusive bounds, so (0, 3) spans 4 characters; the formatter keeps only columns wider
         * than 0.
         */
        public int width() {
            return endIndex - beginIndex + 1;
        }

        @Override
        public String toString() {
            return "(" + beginIndex + ", " + endIndex + ")";
        }
    };

    public CommandJSONFormatter() {
        super();
    }
    /**
     * Converts column aligned text output into a JSON object with an "items"
     * array, using the first line as the column headers.
     */
    @Override
    public InputStream format(InputStream is) throws IOException {
        String  input = StreamCopy.string(is);
        // Trimming removes leading spaces from the header line too, which shifts its positions
        // relative to the other lines.
        String[] inputLines = input.trim().split("\n");

        if (inputLines.length == 0) {
            throw new RuntimeException("Need at least one line.");
        }

        // Count the lines having a space at each position of the header width
        int[] drops = new int[inputLines[0].length()];

        for (String inputLine : inputLines) {
            // Lines longer than the header are only counted up to the header width. A shorter line
            // adds nothing past its end, so those positions can never become separators.
            for (int j = 0; j < Math.min(drops.length, inputLine.length()); j++) {
                if (inputLine.charAt(j) == ' ') {
                    drops[j]++;
                }
            }
        }

        // Should be list of (begin,end) index pairs
        List<Column> columns = new LinkedList<Column>();

        int currentColumnBeginIndex = 0;
        int currentColumnEndIndex = 0;
        Column currentColumn = null;
        boolean insideColumn = false;

        for (int i = 0; i < drops.length; i++) {
            // A position is a separator only when every line has a space there.
            insideColumn = drops[i] != inputLines.length;
            // Example with "NAME  SIZE" and "a     12": positions 4 and 5 are separators. This
            // yields columns (0,3) and (6,9); the empty range between the two separators has width
            // 0 and is dropped.
            if (!insideColumn || (insideColumn && i == (drops.length - 1))) {
                // Subtracting 1 excludes the separator at i. At the last position, i itself
                // belongs to the column, so nothing is subtracted.
                currentColumn = new Column(currentColumnBeginIndex,
                    currentColumnEndIndex - (i < drops.length - 1 ? 1 : 0));

                if (currentColumn.width() > 0) {
                    columns.add(currentColumn);
                }

                currentColumn = null;
                currentColumnBeginIndex = i + 1;
                currentColumnEndIndex = currentColumnBeginIndex;
            } else {
                currentColumnEndIndex++;
            }
        }

        insideColumn = false;
        currentColumn = null;
        currentColumnBeginIndex = 0;
        currentColumnEndIndex = 0;

        String[] headers = new String[ columns.size() ];

        for (int i = 0; i < columns.size(); i++) {
            currentColumn = columns.get(i);
            // The end is clipped to the header length so a column reaching the line end does not
            // overrun it.
            headers[i] = inputLines[0].substring(
                    currentColumn.beginIndex,
                    Math.min(currentColumn.endIndex + 1, inputLines[0].length())
            ).trim();

            currentColumn = null;
        }

        StringBuilder result = new StringBuilder("{\"items\":[");
        StringBuilder currentRow = null;
        for (int i = 1; i < inputLines.length; i++) {
            if (i > 1)  {
                result.append(",");
            }

            currentRow = new StringBuilder("{");

            for (int j = 0; j < columns.size(); j++) {
                if (j > 0) {
                    currentRow.append(",");
                }

                currentColumn = columns.get(j);

                // Append the key and the column value
                currentRow.append(stringToJSON(headers[j]));
                currentRow.append(":");
                if (j == columns.size() - 1) {
                    // Last column takes the rest of the line
                    currentRow.append(stringToJSON(inputLines[i].substring(currentColumn.beginIndex).trim()));
                } else {
                    // Inner columns are cut at their inclusive end; a data line shorter than that
                    // end makes substring throw.
                    currentRow.append(stringToJSON(inputLines[i].substring(currentColumn.beginIndex, currentColumn.endIndex + 1).trim()));
                }

                currentColumn = null;
            }

            currentRow.append("}");

            result.append(currentRow);
        }

        result.append("]}");

        return StreamCopy.toInputStream(result);
    }

    /**
     * Barely escaped for valid JSON
     */
    private String stringToJSON(String string) {
        StringBuilder result = new StringBuilder();

        if (string == null) {
            result.append("null");
        } else {
            result.append("\"");
            // Backslashes are replaced first so the backslashes added for the other characters are
            // not doubled. Forward slashes are also written as \/.
            result.append(string
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("/", "\\/")
                .replace("\b", "\\b")
                .replace("\f", "\\f")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t")
            );
            result.append("\"");
        }

        return result.toString();
    }
}
