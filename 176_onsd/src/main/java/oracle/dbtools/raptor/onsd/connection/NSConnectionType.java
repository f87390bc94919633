package oracle.dbtools.raptor.onsd.connection;

import oracle.dbtools.raptor.onsd.connection.ui.BaseConnectionPanel;

/**
 * A kind of NoSQL store connection: its type name and the panel that edits its connections.
 * {@link NSConnections} keeps the connections of each type apart.
 */
public abstract class NSConnectionType
{
  protected NSConnectionType()
  {
  }

  public abstract String getType();

  public abstract Class<? extends BaseConnectionPanel> getConnectionEditorClass();
}
