/*
 * Collects index nodes from a parsed statement by running the indexDiff.arbori program, read via
 * TableInfo's class; its index callback appends each matched node to names, and target keeps the
 * parse for reading their text.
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

public class IndexInfo
{

  public IndexInfo(Parsed parsed) throws Exception
  {
    target = parsed;

    String prg = IO.readFile(TableInfo.class, "indexDiff.arbori");

    Program program = new SqlProgram(prg);

    Object ns = new Object() {
       public void index (Parsed target, Map<String,ParseNode> tuple)
      {
        names.add(tuple.get("node"));
      }
    };

    program.eval(target, ns);
  }

  Parsed target;
  List<ParseNode> names = new LinkedList<>();
}
