/*
 * Runs awr list snapshots: builds an AWREngine for the current connection and lets it print the
 * snapshot table. It writes the message of a privilege or listing failure to the script output.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.awrash.core.AWREngine;
import oracle.dbtools.extension.awrash.exception.CanNotListSnapShotException;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public class ListSnapshotAction implements BiConsumer<ScriptRunnerContext, Connection> {

  /**
   * The grammar passes the matched node, but listing takes no arguments, so nothing is stored.
   */
  ListSnapshotAction(final Node rawValue, final TransformContext context, final Environment environment) {
  }

  @Override
  public void accept(final ScriptRunnerContext context, final Connection connection) {
    final AWREngine awrEngine = new AWREngine(context, connection);
    try {
      awrEngine.listSnapshots();
    } catch (CanNotListSnapShotException |NoPrivilegesAvailableException e) {
      context.writeln(e.getMessage());
    }
  }
}
