package oracle.dbtools.extension.project.commands.stage.sorters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.arbori.util.Pair;
import oracle.dbtools.extension.project.commands.export.DbObj;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;

public class SqlChangeLogSorter extends AbstractChangeLogSorter {

    private static final String AT_SYMBOL             = "@";
    
    String regex ="action=\"(.*)\""; 
    
    @Override
    protected void buildLists(String logContents) throws IOException {
             
        // Once the first non-custom @ line is seen, every later plain line goes to the end lines.
        boolean beforeIncludeTag = true;
        
        try (BufferedReader reader = new BufferedReader(new StringReader(logContents))) {

            String line = reader.readLine();

            while (line != null) {
                if (line.startsWith(AT_SYMBOL)) {
                    //moved _custom to beginning of the list so others are sorted,
                    if(line.contains("_custom") && beforeIncludeTag) {
                        getStartLines().add(line);
                    } else {
                        //wrap to work with try/catch
                        try {
                            beforeIncludeTag = false;
                            Pair<DbObj, String> pair = processLine(line);
                            // Keyed by DbObj, so a duplicate object replaces its earlier action.
                            getIncludedLines().put(pair.first(), pair.second());                          
                        }
                        catch(Exception e) {
                            // A line that does not parse as schema/type/name.ext is kept verbatim
                            // among the end lines.
                            getEndLines().add(line);
                        }
                    }
                } else {
                    if (beforeIncludeTag) {
                        getStartLines().add(line);
                    } else {
                        getEndLines().add(line);
                    }
                }
                line = reader.readLine();
            }
        }
    }

    /**
     * Strips only the action comment that we write, leaving other comments untouched!
     */
    @Override
    protected String stripAction (String line) {
        // Removes only a trailing action="..." comment. For example "@a/b/c.sql --
        // action=\"CREATE\"" becomes "@a/b/c.sql".
        return line.replaceAll("\\s*--\\s*action=\"[^\"]+\"\\s*$", ""); //action="CREATE"
    }

    /**
     * Extracts all of the values that need to be parsed for each @ line
     * @param line @schema/type/object
     * @return Pair of DbObj and String (which should be the action)
     */
    private Pair<DbObj, String> processLine(String line) {
        String cleanedLine = line.replace(AT_SYMBOL, "");
        String[] vals = cleanedLine.split("/");
        // get the action
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(line);
        // A third segment without a dot makes substring throw, and buildLists catches that.
        DbObj dbobj = new oracle.dbtools.extension.project.commands.export.DbObj(vals[0].toUpperCase(), (vals[2].substring(0, vals[2].indexOf("."))), ObjectTypes.singular(vals[1]), line);
        if (matcher.find()) {
            String action = matcher.group(1);
            return new Pair<DbObj, String>(dbobj, action);
        } else {
            // Lines without an action comment get the action "unknown".
            return new Pair<DbObj, String>(dbobj, "unknown");
        }
    }
}
