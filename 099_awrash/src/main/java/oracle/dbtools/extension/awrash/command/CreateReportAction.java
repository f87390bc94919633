/*
 * Holds one parsed awr create report request and runs it. The constructor reads the mode and both
 * snapshot ids from the matched node's children. accept hands them to AWREngine.createReport and
 * prints any privilege, argument or SQL failure message instead of throwing.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.awrash.core.AWREngine;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public class CreateReportAction implements BiConsumer<ScriptRunnerContext, Connection> {

  /**
   * Null when the user gave a word that is not a Mode constant; the engine then falls back to
   * HTML.
   */
  private final Mode mode;
  private final String beginSnapId;
  private final String endSnapId;

  CreateReportAction(final Node rawValue, final TransformContext context, final Environment environment) {

    final int MODE_INDEX = 1;
    final int BEGIN_SNAP_ID_INDEX = 2;
    final int END_SNAP_ID_INDEX = 3;

    this.mode = extractMode(rawValue, MODE_INDEX);
    this.beginSnapId = extractValue(rawValue, BEGIN_SNAP_ID_INDEX);
    this.endSnapId = extractValue(rawValue, END_SNAP_ID_INDEX);
  }

  @Override
  public void accept(final ScriptRunnerContext context, final Connection connection) {
    final AWREngine awrEngine = new AWREngine(context, connection);

    try {
      awrEngine.createReport(beginSnapId, endSnapId, mode);
    } catch (NoPrivilegesAvailableException | IllegalArgumentException | SQLException e) {
      context.writeln(e.getMessage());
    }
  }

  /**
   * No mode word gives HTML, while a word such as text becomes TEXT after upper-casing.
   */
  private Mode extractMode(final Node rawValue, final int index) {
    final String modeValue = extractValue(rawValue, index);
    if (null != modeValue) {
      try {
        return Mode.valueOf(modeValue.toUpperCase());
      } catch (IllegalArgumentException e) {
        return null;
      }
    }

    return Mode.HTML;
  }

  /**
   * Returns the child's value when it is a String, or the first element of a list whose head is a
   * String. An index past the end, or any other value, yields null, which the engine treats as not
   * given.
   */
  private String extractValue(Node rawValue, int index) {
	  List<Node> childNodes = rawValue.getChildNodes();
	  if (index < childNodes.size()) {
		  Object value = childNodes.get(index).getValue();
		  
		  if (value instanceof String) {
			  return (String) value;
		  }
		  
		  if (value instanceof List<?> list) {
			  if (!list.isEmpty() && list.get(0) instanceof String) {
				  return (String) list.get(0);
			  }
		  }
	  }
	  return null;
  }

}
