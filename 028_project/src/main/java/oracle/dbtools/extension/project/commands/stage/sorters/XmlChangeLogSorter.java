/*
 * Splits an XML changelog's text into three parts so the includes can be reordered: the lines
 * before the first sortable include, a map from the database object each include names to its
 * action, and everything after. buildLists fills these collections, which the parent sorter holds,
 * and calls processLine to turn each include's file path into an object key and its action
 * attribute into the value. stripAction removes a trailing action comment from a line.
 */
package oracle.dbtools.extension.project.commands.stage.sorters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.arbori.util.Pair;
import oracle.dbtools.extension.project.commands.export.DbObj;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;

public class XmlChangeLogSorter extends AbstractChangeLogSorter {

    private static final String INCLUDE_TAG = "<include";
    String regex = "file=\"([^\"]+)\"";
    String regex2 = "action=\"([^\"]+)\"";
    
    @Override
    protected void buildLists(String logContents) throws IOException {
        // Stays true until the first include line that is not a leading custom include, so the
        // header lines and any custom includes at the top stay in front.
        boolean beforeIncludeTag = true;
        try (BufferedReader reader = new BufferedReader(new StringReader(logContents))) {
            String currentLine;
            while ((currentLine = reader.readLine()) != null) {
                // Only lines that begin with the tag at column zero count; an indented include is
                // handled as an ordinary line.
                if (currentLine.startsWith(INCLUDE_TAG)) {
                    // A custom include that appears after a sortable include is parsed like any
                    // other include.
                    if (currentLine.contains("_custom") && beforeIncludeTag) {
                        getStartLines().add(currentLine);
                    } else {
                        beforeIncludeTag = false;
                        try {
                            // A path with fewer than three segments, or a file name with no dot,
                            // also throws here, so such includes land in the end lines in their
                            // original order.
                            Pair<DbObj, String> pair = processLine(currentLine);
                            getIncludedLines().put(pair.first(), pair.second());
                        } catch (Exception e) {
                            // line not as expected - just keep in sequence
                            getEndLines().add(currentLine);
                        }
                        
                    }
                    
                } else {
                    if (beforeIncludeTag) {
                        getStartLines().add(currentLine);
                    } else {
                        getEndLines().add(currentLine);
                    }
                    
                }
            }
        }
    }

    @Override
    protected String stripAction(String line) {
        // For example, a line ending in <!-- action="ADD" --> loses that comment and the
        // whitespace around it; a line without it is returned unchanged.
        return line.replaceAll("\\s*<!--\\s*action=\"[^\"]+\"\\s*-->\\s*$", "");
    }
    
    private Pair<DbObj, String> processLine(String line) throws StageProcessException {

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(line);
        
        Pattern pattern2 = Pattern.compile(regex2);
        Matcher matcher2 = pattern2.matcher(line);
        
        if (matcher.find()) {
            String filePath = matcher.group(1);
            String[] vals = filePath.split("/");
            // With file="x/hr/tables/employees.sql" the schema is HR, the name is employees (the
            // text before the first dot) and the type folder tables becomes TABLE.
            DbObj dbobj = new DbObj(vals[vals.length - 3].toUpperCase(),
                    vals[vals.length - 1].substring(0, vals[vals.length - 1].indexOf(".")),
                    ObjectTypes.singular(vals[vals.length - 2]), line);
            
            if (matcher2.find()) {
                String action = matcher2.group(1);
                return new Pair<DbObj, String>(dbobj, action);
            } else {
                // An include with no action attribute is still sorted, under the action unknown.
                return new Pair<DbObj, String>(dbobj, "unknown");
            }
         }
        else {
            throw new StageProcessException("Unable to parse " + line + " for sorting");
        }
       
    }
        
}
