/*
 * Reorders the include lines of a changelog text by object type while passing all other lines
 * through unchanged. Includes are collected per type into maps held on a stack, one map per open
 * BEGIN/END comment block, with the bottom map holding includes outside any block. A block's
 * collected includes are written just before its END line, and top-level ones are written just
 * before the next non-include line or at the end. The type order comes from the
 * stage.changeLogSortOrder project setting.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectNotIdentifiedException;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;

public class ChangeLogSorter {


	public static String sortChangelog(String log) throws IOException, ProjectNotIdentifiedException, ProjectSettingsException {
		StringBuilder output = new StringBuilder();
		String line;
		// The head of this stack is the innermost open block; the bottom map collects top-level
		// includes.
		LinkedList<HashMap<String, ArrayList<String>>> rows = new LinkedList<>();
		rows.push(new HashMap<>());
		String previousType = null;
		try (BufferedReader reader = new BufferedReader(new StringReader(log))) {
			line = reader.readLine();
			while (line != null) {
				// Includes outside any BEGIN/END pair are written, sorted, before the next other line.
				if (rows.size() == 1 && !line.startsWith("<include")) {
					output.append(sortRows(rows.peek()));
					rows.peek().clear();
				}
				if (line.startsWith("<!--BEGIN")) {
					rows.push(new HashMap<>());
					output.append(line);
					output.append("\n");
				} else if (line.startsWith("<include")) {
					String vals[] = line.split(" ");// Include && path
					// The second space-separated token is split on the platform file separator,
					// and its second element becomes the type; for example "a/table/b.sql" gives
					// "TABLE" where the separator is "/".
					String type = vals[1].split(Pattern.quote(File.separator))[1].toUpperCase();

					// A _CUSTOM include seen before any typed include has no group to join, so it
					// is written in place and left unsorted.
					if (firstRowIsCustom(previousType, type)) {
						output.append(line).append("\n");
					} else {
						// custom entries are grouped with the type that precedes them
						previousType = (!type.equals(previousType) && type.equals("_CUSTOM")) ? previousType : type;
						if (type.equals("_CUSTOM"))
							type = previousType;

						HashMap<String, ArrayList<String>> curRow = rows.peek();
						if (curRow != null) {
							if (!curRow.containsKey(type)) {
								curRow.put(type, new ArrayList<>());
							}
							curRow.get(type).add(line);
						}
					}
				} else if (line.startsWith("<!--END")) {
					HashMap<String, ArrayList<String>> curRow = rows.peek();
					if (curRow != null) {
						output.append(sortRows(curRow));
						output.append(line);
						output.append("\n");
						// The block's map is popped only after it has been flushed, so its sorted
						// includes come out before the END line.
						rows.pop();
					}
				} else {
					output.append(line);
					output.append("\n");
				}
				line = reader.readLine();
			}
		}
		// Includes after the last other line.
		if (!rows.isEmpty())
			output.append(sortRows(rows.peekLast()));
		return output.toString();
	}

	private static boolean firstRowIsCustom(String previousType, String type) {
		return (previousType == null && type.equals("_CUSTOM"));
	}

	private static String sortRows(HashMap<String, ArrayList<String>> row) throws ProjectNotIdentifiedException, ProjectSettingsException {
		if (row.isEmpty())
			return "";

		List<String> orderAll = ProjectSettings.getSettingAsList("stage.changeLogSortOrder");
		StringBuilder result = new StringBuilder();
		for (String orderType : orderAll) {
			// Each type is written in the order the setting lists it, and its lines keep the order
			// in which they were read.
			if (row.containsKey(orderType)) {
				ArrayList<String> records = row.get(orderType);
				for (String record : records) {
					result.append(record);
					result.append("\n");
				}
			}
			// Removing each listed type leaves only the types the setting does not name.
			row.remove(orderType);
		}
		if (!row.isEmpty()) {
			// The unlisted types are reported, then appended in HashMap iteration order, which is
			// unspecified.
			ProjectConfig.getCurrentContext().writeln(StageMessages.format("UNSORTED_ROWS",String.join(",\n", row.keySet())));
			for (String key : row.keySet()) {
					ArrayList<String> records = row.get(key);
					for (String record : records) {
						result.append(record);
						result.append("\n");
					}
				}
		}
		return result.toString();
	}
}
