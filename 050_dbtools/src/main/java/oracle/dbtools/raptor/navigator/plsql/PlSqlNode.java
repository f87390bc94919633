package oracle.dbtools.raptor.navigator.plsql;

import java.net.URL;

import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;

/**
 * A PL/SQL source document (a file whose first words name a PL/SQL unit, or a PL/SQL object of a
 * database, by its database URL), with the background parser of its text.
 */
public class PlSqlNode extends DatabaseSourceNode {
  private BackgroundParser m_parser;

  public PlSqlNode() {
  }

  public PlSqlNode(URL url) {
    super(url);
  }

  /** The parser of the node's text (the same one for every editor of the node). */
  public synchronized BackgroundParser getParser() {
    if (m_parser == null) {
      m_parser = new BackgroundParser();
    }
    return m_parser;
  }

  /** The connection of a database object's node, or null for a file. */
  public String getConnectionName() {
    return (String) getProperty("ConnectionName"); //$NON-NLS-1$
  }
}
