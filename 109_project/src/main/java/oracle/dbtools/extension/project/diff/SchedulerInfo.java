/*
 * Runs the Arbori program from the resource schedulerDiff.arbori over a parsed scheduler
 * definition, reading and compiling it again on each construction, and records what its rules
 * report through the callback object. Each attributes tuple adds its value text under the
 * lower-cased name, and any enabled tuple sets isEnabled.
 */
package oracle.dbtools.extension.project.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.arbori.util.IO;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public class SchedulerInfo {
  Parsed target;
  Map<String, List<String>> attributes=new HashMap<String, List<String>>();
  boolean isEnabled=false;
  public SchedulerInfo(Parsed parsed) throws Exception {
    target=parsed;
    String prg=IO.readFile(SchedulerInfo.class, "schedulerDiff.arbori");
    Program program=new SqlProgram(prg);
    program.eval(target, new Object() {
      public void attributes(Parsed target, Map<String, ParseNode> tuple) {
        // Lower-casing the key lets callers look up names such as job_name whatever case the
        // source used; repeated names append in match order, which gives the parallel attribute
        // and value lists that SchedulerDiff reads.
        attributes.computeIfAbsent(tuple.get("name").content(target).toLowerCase(), k -> new ArrayList<>()).add(tuple.get("value").content(target));
      }
      public void enabled(Parsed target, Map<String, ParseNode> tuple) {
        isEnabled=true;
      }
    });
  }
}
