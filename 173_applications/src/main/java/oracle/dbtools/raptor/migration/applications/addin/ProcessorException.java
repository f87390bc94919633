package oracle.dbtools.raptor.migration.applications.addin;

/** A scan cannot run: no rules for the database type, or an unknown type. */
public class ProcessorException extends Exception
{
  public ProcessorException(String message)
  {
    super(message);
  }
}
