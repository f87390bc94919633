package oracle.dbtools.raptor.onsd.connection;

/**
 * This helper class builds and opens a new connection.
 */
class ConnectionCreator
{
  // The required connection type
  private NSConnectionType m_type;

  /**
   * Construct a new instance
   * @param type The required connection type.
   */
  ConnectionCreator(NSConnectionType type)
  {
    m_type = type;
  }

  /**
   * Perform the new connection creation
   * @param info Connection info, assumed never null
   * @return The new connection
   * @throws NSConnectionException
   */
  NSConnection createConnection(NSConnectionInfo info) throws NSConnectionException
  {
    NSConnection connection = new NSConnection(info);
    connection.open();
    return connection;
  }
}
