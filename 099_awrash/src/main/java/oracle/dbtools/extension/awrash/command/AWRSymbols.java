/*
 * Ids for the command type and grammar rules: AWR marks the command, START the top rule.
 */
package oracle.dbtools.extension.awrash.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public enum AWRSymbols implements Id {
  START,
  CREATE_SNAPSHOT,
  CREATE_REPORT,
  LIST_SNAPSHOTS,
  AWR,
  CREATE,
  HTML,
  TEXT,
  SNAPSHOT,
  SNAP,
  LIST,
  REPORT,
  FLUSHLEVEL
}
