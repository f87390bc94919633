/*
 * Captures the optional flush level from a parsed create snapshot command. When run, it asks
 * AWREngine for a snapshot and prints either the new snapshot id or a generic failure message.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.awrash.core.AWREngine;
import oracle.dbtools.extension.awrash.exception.NoPrivilegesAvailableException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

class CreateSnapshotAction implements BiConsumer<ScriptRunnerContext, Connection> {
  /**
   * Never null; an empty string means no level was given.
   */
  private final String flushlevel;

  CreateSnapshotAction(final Node rawValue, final TransformContext context, final Environment environment) {

    // Index 2 is the optional flush-level choice, a String or a list wrapping one. A missing or
    // non-text level becomes an empty string, which createSnapshot treats as blank and so takes a
    // default snapshot.
    Object flush = (rawValue.getChildNodes().size() > 2) ? rawValue.getChildNodes().get(2).getValue() : null;
    if (flush instanceof List<?> list && !list.isEmpty()) {
      flush = list.get(0);
    }
    // A given level such as TYPICAL is passed on exactly as written.
    flushlevel = (flush instanceof String) ? (String) flush : "";
  }

  @Override
  public void accept(ScriptRunnerContext context, Connection connection) {
    final AWREngine awrEngine = new AWREngine(context, connection);

    // Starts empty so that a privilege failure falls through to the failure message below.
    Optional<String> snapId = Optional.empty();
    try {
      // A null id from the database also arrives as an empty Optional.
      snapId = awrEngine.createSnapshot(flushlevel);
    } catch (NoPrivilegesAvailableException e) {
      context.writeln(e.getMessage());
    }

    // After a privilege error, both that message and the failure message are printed.
    if (snapId.isEmpty()) {
      context.writeln(AWRMessages.getString("AWR_ERROR_CREATE_SNAPSHOT"));
    } else {
      context.writeln(MessageFormat.format(AWRMessages.getString("AWR_SNAPSHOT_TAKEN"), snapId.get()));
    }

  }

}
