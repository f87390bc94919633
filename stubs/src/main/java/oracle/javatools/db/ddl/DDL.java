/* Stand-in for the IDE platform's DDL: statements to run, each with its terminator as written in a
   script. */
package oracle.javatools.db.ddl;

import java.util.ArrayList;
import java.util.List;

public class DDL {
  private final List<String> statements = new ArrayList<>();
  private final List<String> terminators = new ArrayList<>();

  public void addStatement(String statement, String terminator) {
    statements.add(statement);
    terminators.add(terminator == null ? "" : terminator);
  }

  public List<String> getStatements() {
    return statements;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < statements.size(); i++) {
      sb.append(statements.get(i)).append(terminators.get(i));
    }
    return sb.toString();
  }
}
