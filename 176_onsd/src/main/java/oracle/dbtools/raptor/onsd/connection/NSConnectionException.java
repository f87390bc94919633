package oracle.dbtools.raptor.onsd.connection;

/**
 * An Exception thrown when there is a problem with a NoSQL connection.
 */
public class NSConnectionException extends Exception
{
  public NSConnectionException()
  {
    super();
  }

  public NSConnectionException(String string)
  {
    super(string);
  }

  public NSConnectionException(Throwable throwable)
  {
    super(throwable);
  }

  public NSConnectionException(String string, Throwable throwable)
  {
    super(string, throwable);
  }
}
