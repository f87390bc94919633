package oracle.dbtools.raptor.migration.applications.scanner;

/**
 * An event of an application scan for the scan's listeners (the report, the summary): what it is
 * about (the whole application, or one file) and its state ("START", "FINISH").
 */
public abstract class FileProcessorEvent
{
  public static final String APPLICATION = "APPLICATION";
  public static final String FILE = "FILE";

  protected String m_objectState;

  public abstract String getType();

  public String getObjectState()
  {
    return m_objectState;
  }
}
