/*
 * Prints chosen columns of a JDBC result set as a left-aligned, pipe-separated text table through
 * the script runner context. It reads every row into memory first, growing each column's width to
 * its longest value, then writes the header, a dash rule and the buffered rows using those widths.
 */
package oracle.dbtools.extension.mdb.utils;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class MDBUtils {

	/**
	 * columnsToPrint holds 1-based JDBC column indexes, and the result set is read to its end.
	 */
	public static void printAsTable(ScriptRunnerContext context, ResultSet resultSet, int[] columnsToPrint)
			throws Exception {
		List<String[]> rows = new ArrayList<>();
		List<Integer> columnWidths = new ArrayList<>();
		// Start each column at its header width so the format width is never zero
		for (int i = 0; i < columnsToPrint.length; i++) {
			columnWidths.add(resultSet.getMetaData().getColumnName(columnsToPrint[i]).length());
		}

		while (resultSet.next()) {
			String[] row = new String[columnsToPrint.length];
			for (int i = 0; i < columnsToPrint.length; i++) {
				int columnIndex = columnsToPrint[i];
				String value = resultSet.getString(columnIndex);
				row[i] = value;
				// Null values leave the width unchanged; e.g. header "ID" with a value "12345"
				// gives width 5.
				if (value != null && value.length() > columnWidths.get(i)) {
					columnWidths.set(i, value.length());
				}
			}
			rows.add(row);
		}

		context.write("\n");

		// Print the table header
		int headerSeparatorLength = 0;
		for (int i = 0; i < columnsToPrint.length; i++) {
			int columnIndex = columnsToPrint[i];
			String columnName = resultSet.getMetaData().getColumnName(columnIndex);
			context.write(
					String.format("%-" + columnWidths.get(i) + "s " + (i < columnsToPrint.length - 1 ? "|" : ""), columnName));
			headerSeparatorLength += Integer.max(columnName.length(), columnWidths.get(i));
		}
		// The rule length sums only the column widths, not the separating spaces and pipes.
		context.writeln("\n" + "-".repeat(headerSeparatorLength));

		// Print the table rows
		for (String[] row : rows) {
			for (int i = 0; i < columnsToPrint.length; i++) {
				context.write(String.format("%-" + columnWidths.get(i) + "s " + (i < columnsToPrint.length - 1 ? "|" : ""),
						row[i] != null ? row[i] : ""));
			}
			context.write("\n");
		}
	}
}
