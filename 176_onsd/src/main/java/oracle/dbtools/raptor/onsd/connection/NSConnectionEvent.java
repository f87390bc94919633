/*
 * Event naming a connection, with an id from the constants below and, optionally, a previous name.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.util.EventObject;

public class NSConnectionEvent extends EventObject
{
  public static final int CONNECTION_OPENED = 0;
  public static final int CONNECTION_CLOSED = 1;
  public static final int CONNECTION_ADDED = 2;
  public static final int CONNECTION_REMOVED = 3;
  public static final int CONNECTION_MODIFIED = 4;
  
  private final int m_id;
  private final String m_oldName;

  /**
   * Two-argument form leaves the old name null.
   */
  NSConnectionEvent(int id, String connectionName)
  {
    this(id, connectionName, null);
  }

  NSConnectionEvent(int id, String connectionName, String oldName)
  {
    // The connection name is stored as the event source and read back by getConnectionName.
    super(connectionName);
    m_id = id;
    m_oldName = oldName;
  }

  public int getID() {
    return m_id;
  }
  
  public String getConnectionName() {
    return (String)getSource();
  }
  
  /**
   * Null unless the three-argument constructor was given a name.
   */
  public String getOldName() {
    return m_oldName;
  }
}
