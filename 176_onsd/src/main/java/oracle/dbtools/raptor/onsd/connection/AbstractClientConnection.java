/*
 * Abstract NSConnectionType base that adds only a protected constructor.
 */
package oracle.dbtools.raptor.onsd.connection;

public abstract class AbstractClientConnection extends NSConnectionType
{
  protected AbstractClientConnection()
  {
    super();
  }

}
