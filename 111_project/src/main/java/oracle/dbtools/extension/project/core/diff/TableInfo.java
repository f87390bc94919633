/*
 * Extracts table structure from a parsed DDL statement by running the tableDiff.arbori program
 * against it. The program calls back into the anonymous object, and each callback stores its match
 * in a field: column definitions, named constraints split into inline and out-of-line, primary key
 * columns and state, and the table name. All fields are filled during construction and are read
 * afterwards by the diff code.
 */
package oracle.dbtools.extension.project.core.diff;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.arbori.util.IO;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public class TableInfo
{

  public TableInfo(Parsed parsed) throws Exception
  {
    target = parsed;

    String prg = IO.readFile(TableInfo.class, "tableDiff.arbori");

    Program program = new SqlProgram(prg);

    // Each callback gets the Parsed target and a map from node labels to the matched nodes, passed
    // in by program.eval.
    Object ns = new Object() {
       public void columns (Parsed target, Map<String,ParseNode> tuple)
      {
        ParseNode def = tuple.get("def");
        columnDefinitions.add(def);
      }

       public void table (Parsed target, Map<String,ParseNode> tuple)
      {
        // The name is read as source text from the from node to the to node; if this fires more
        // than once, the last match wins.
        tableName = target.content(tuple.get("from"), tuple.get("to"));
      }

       public void notInlinedPkColumns (Parsed target, Map<String,ParseNode> tuple)
      {
        pkColumns.add(target.content(tuple.get("id")));
      }

       public void inlineNamedConstraints (Parsed target, Map<String,ParseNode> tuple)
      {
        ParseNode constraint = tuple.get("constraint");
        inlineNamedConstraints.add(constraint);
      }

       public void outOfLineNamedConstraints (Parsed target, Map<String,ParseNode> tuple)
      {
        ParseNode constraint = tuple.get("constraint");
        outOfLineNamedConstraints.add(constraint);
      }

       public void pkState(Parsed target, Map<String,ParseNode> tuple)
      {
        pkState = target.content(tuple.get("node"));
      }
    };

    program.eval(target, ns);
  }

  Parsed target;

  String tableName; // qualified with schema, if explicit
  List<String> pkColumns = new LinkedList<>(); // occurence order, only if not inlined into column
  String pkState = ""; // blank if not specified
  List<ParseNode> columnDefinitions = new LinkedList<>(); // occurence order

  // for relationship == column, [inline] the constraint is stored with the column
  List<ParseNode> inlineNamedConstraints =  new LinkedList<>(); // occurence order

  // for relationship != column, out-of-line
  List<ParseNode> outOfLineNamedConstraints =  new LinkedList<>(); // occurence order
}
