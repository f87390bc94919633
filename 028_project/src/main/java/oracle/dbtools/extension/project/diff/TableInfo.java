/*
 * Collects the parts of one parsed table definition by running the Arbori program from the
 * tableDiff.arbori resource. Each rule there fills a field through the callback method of the same
 * name. All fields are filled during the single eval in the constructor, giving the table name,
 * primary key column names and state, column definitions, named constraints and extra ALTER
 * statements. The program text is read and compiled again for every instance.
 */
package oracle.dbtools.extension.project.diff;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.arbori.util.IO;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public class TableInfo {
    Parsed target;
    String tableName;
    List<String> pkColumns = new LinkedList<>();
    /**
     * Stays empty when no rule matches; a later pkState match replaces an earlier one.
     */
    String pkState = "";
    List<ParseNode> columnDefinitions = new LinkedList<>();
    List<ParseNode> inlineNamedConstraints = new LinkedList<>();
    List<ParseNode> outOfLineNamedConstraints = new LinkedList<>();

    List<ParseNode> extraAlters = new LinkedList<>();
    
    public TableInfo(Parsed parsed) throws Exception {
        target = parsed;
        // Loaded as a resource relative to TableInfo's own package.
        String prg = IO.readFile(TableInfo.class, "tableDiff.arbori");
        Program program = new SqlProgram(prg);
        
        // Method names must match the rule names in the program, and the tuple keys must match its
        // attribute names, or the fields stay empty.
        program.eval(target, new Object() {
                public void columns(Parsed target, Map<String,ParseNode> tuple) {
                    ParseNode def = tuple.get("def");
                    columnDefinitions.add(def);
                }
                
                public void table(Parsed target, Map<String,ParseNode> tuple) {
                    // The table name is the raw source text from the from node through the to
                    // node.
                    tableName = target.content(tuple.get("from"), tuple.get("to"));
                }
                
                public void notInlinedPkColumns(Parsed target, Map<String,ParseNode> tuple) {
                    // Column names are kept as raw text, in the order the program matches them.
                    pkColumns.add(target.content(tuple.get("id"))); 
                }
                public void inlineNamedConstraints(Parsed target, Map<String,ParseNode> tuple) {
                    ParseNode constraint = tuple.get("constraint");
                    inlineNamedConstraints.add(constraint); 
                }
                public void outOfLineNamedConstraints(Parsed target, Map<String,ParseNode> tuple) {
                    ParseNode constraint = tuple.get("constraint");
                    outOfLineNamedConstraints.add(constraint); 
                }
                public void pkState(Parsed target, Map<String,ParseNode> tuple) {
                    pkState = target.content(tuple.get("node")); 
                }
                public void extraAlters(Parsed target, Map<String, ParseNode> tuple) {
                    // Whole statements are kept as parse nodes, not text.
                    extraAlters.add(tuple.get("stmt"));
                }
                
            });
        
    }

}
