package oracle.dbtools.connections.db.ora;

import oracle.dbtools.connections.db.AbstractConnectionCreator;

/**
 * Opens connections to an Oracle database, as {@link AbstractConnectionCreator} does.
 */
public class OracleConnectionCreator extends AbstractConnectionCreator {

  public static OracleConnectionCreator newInstance() {
    return new OracleConnectionCreator();
  }
}
