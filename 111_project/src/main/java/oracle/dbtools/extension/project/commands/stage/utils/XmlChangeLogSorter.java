/*
 * Splits a Liquibase XML changelog into the start, included and end lists of
 * AbstractChangeLogSorter. It works like the SQL sorter, except that include lines begin with
 * "<include" and the object is read from the include's file attribute.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.commands.export.DbObj;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.commands.stage.utils.interfaces.AbstractChangeLogSorter;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;

public class XmlChangeLogSorter extends AbstractChangeLogSorter {
	private static final String INCLUDE_TAG = "<include";
	/**
	 * Group 1 captures the file attribute's value, up to the next double quote. The pattern is
	 * compiled again for every include line.
	 */
	String regex = "file=\"([^\"]+)\"";

	@Override
	protected void buildLists(String logContents) throws IOException {
		boolean beforeIncludeTag = true;

		try (BufferedReader reader = new BufferedReader(new StringReader(logContents))) {
			String currentLine;
			while ((currentLine = reader.readLine()) != null) {
				// startsWith is checked on the raw line, so an include tag with leading whitespace
				// is treated as a plain line.
				if (currentLine.startsWith(INCLUDE_TAG)) {
					if (currentLine.contains("_custom") && beforeIncludeTag) {
						this.getStartLines().add(currentLine);
					} else {
						// Cleared before parsing, so an include that fails to parse still sends
						// every later plain line to the end list.
						beforeIncludeTag = false;
						try {
							this.getIncludedLines().add(processLine(currentLine));
						} catch(Exception e) {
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
			}
		}
	}

	/**
	 * Example: file="releases/next/hr/tables/emp.sql" gives HR, emp and TABLE, plus the original
	 * line. A path with fewer than three segments, a file name without ".", or a missing attribute
	 * throws. buildLists catches any of these and moves the line to the end list.
	 */
	private DbObj processLine(String line) throws Exception {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(line);

		if (matcher.find()) {
			String filePath = matcher.group(1);
			String[] vals = filePath.split("/");
			// path ends in schema/type/file
			return new DbObj(vals[vals.length - 3].toUpperCase(),
					vals[vals.length - 1].substring(0, vals[vals.length - 1].indexOf(".")),
					ObjectTypes.singular(vals[vals.length - 2]),
					line);
		} else {
			throw new StageProcessException("Unable to parse " + line + " for sorting");
		}

	}

}
