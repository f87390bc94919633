/*
 * Splits a SQL changelog's text into the three lists kept by AbstractChangeLogSorter. The start
 * list holds everything before the first ordinary "@" include, the included list holds includes
 * parsed into DbObj, and the end list holds all later lines. Line order within each list follows
 * the input.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import oracle.dbtools.extension.project.commands.export.DbObj;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.commands.stage.utils.interfaces.AbstractChangeLogSorter;

public class SqlChangeLogSorter extends AbstractChangeLogSorter {
	private static final String AT_SYMBOL = "@";

	@Override
	protected void buildLists(String logContents) throws IOException {
		boolean beforeIncludeTag = true;

		try (BufferedReader reader = new BufferedReader(new StringReader(logContents))) {
			String currentLine = reader.readLine();
			while (currentLine != null) {
				if (currentLine.startsWith(AT_SYMBOL)) {
					// A "_custom" include that comes before any other include stays in the start
					// section. A later one is parsed like any other include.
					if (currentLine.contains("_custom") && beforeIncludeTag) {
						this.getStartLines().add(currentLine);
					} else {
						try {
							// The flag is cleared before parsing, so even an include that fails to
							// parse moves all later plain lines to the end list.
							beforeIncludeTag = false;
							this.getIncludedLines().add(processLine(currentLine));
						} catch (Exception e) {
							this.getEndLines().add(currentLine);
						}
					}
				} else {
					if (beforeIncludeTag) {
						this.getStartLines().add(currentLine);
					} else {
						this.getEndLines().add(currentLine);
					}
				}
				currentLine = reader.readLine();
			}
		}
	}

	private DbObj processLine(String line) {
		String cleanedLine = line.replace(AT_SYMBOL, "");
		String[] vals = cleanedLine.split("/");
		return new DbObj(vals[0].toUpperCase(), vals[2].substring(0, vals[2].indexOf(".")),
				ObjectTypes.singular(vals[1]), // 1 = type
				line);
	}
}
