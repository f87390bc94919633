/*
 * Reorders a changelog: a subclass's buildLists splits the log text into start lines, end lines
 * and DbObj entries, DbObj.order orders the entries using the database connection, and the text is
 * rebuilt as start lines, ordered entry lines, then end lines. The three lists are instance state
 * shared between these steps, so buildLists must fill them before ordering.
 */
package oracle.dbtools.extension.project.commands.stage.utils.interfaces;

import java.io.IOException;
import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.extension.project.commands.export.DbObj;
import oracle.dbtools.extension.project.core.config.ProjectConfig;

/**
 * Template Method pattern for sorting changelogs.
 * 
 */
public abstract class AbstractChangeLogSorter {
  @Setter 
  @Getter
  private LinkedList<String> startLines = new LinkedList<>();
  @Setter
  @Getter
  private LinkedList<String> endLines = new LinkedList<>();
  @Setter
  @Getter
  private List<DbObj> includedLines = new LinkedList<>();

  protected AbstractChangeLogSorter() {
  }

  public LinkedList<String> getStartLines() {
    return startLines;
  }

  public LinkedList<String> getEndLines() {
    return endLines;
  }

  public List<DbObj> getIncludedLines() {
    return includedLines;
  }

  // Template method
  public String sort(String log, Connection conn) throws Exception {
    buildLists(log);
    // Only the included entries are reordered; start and end lines keep the order buildLists gave
    // them.
    List<DbObj> sorted = DbObj.order(getIncludedLines(), conn);
    return buildResultString(sorted);
  }
  
  // To be implemented by subclasses in different manner for each env
  protected abstract void buildLists(String log) throws IOException;
  
  /**
   * Every start line, entry line and end line ends with a newline; with debug on, each object's
   * toString is also written to the context under a banner.
   */
  private String buildResultString(List<DbObj> sortedMap) {
    StringBuilder debug = new StringBuilder();
    StringBuilder result = new StringBuilder();
    appendLines(result, getStartLines());
    // Print objects to the correct order
    for (DbObj obj : sortedMap) {
      if(ProjectConfig.isDebug()) {
        debug.append(obj.toString()).append("\n");
      }
      result.append(obj.getLine()).append("\n");   
    }
    if(ProjectConfig.isDebug()) {
      ProjectConfig.getCurrentContext().writeln("=============== SORTED OBJECTS =================");     
      // larger lists get a closing separator line
      if(sortedMap.size()<25) {
        ProjectConfig.getCurrentContext().writeln(debug.toString());
      } else {
        ProjectConfig.getCurrentContext().writeln(debug.toString());
        ProjectConfig.getCurrentContext().writeln("================================================");
      }
    }
    appendLines(result, getEndLines());
    return result.toString();    
  }
    
  private void appendLines(StringBuilder builder, Iterable<String> lines) {
    for (String line : lines) {
      builder.append(line).append("\n");
    }
  }
}
