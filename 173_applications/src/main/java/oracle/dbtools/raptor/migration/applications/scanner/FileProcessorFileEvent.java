package oracle.dbtools.raptor.migration.applications.scanner;

/**
 * Event for one file of a scan: its name, its kind (a file, or "binary" for one that is not read),
 * what was done to it ("open", "scanned", "modified", "ignore"), its path relative to the scan, its
 * source type, and at "FINISH" its number of lines.
 */
public class FileProcessorFileEvent
  extends FileProcessorEvent
{
  private String m_name;
  private String m_type;
  private String m_action;
  private String m_uri;
  private String m_fileType;
  private int m_lines;

  FileProcessorFileEvent(String name, String type, String action, String uri, String fileType, String state, int lines)
  {
    m_name = name;
    m_type = type;
    m_action = action;
    m_uri = uri;
    m_fileType = fileType;
    m_objectState = state;
    m_lines = lines;
  }

  @Override
  public String getType()
  {
    return m_type;
  }

  public String getAction()
  {
    return m_action;
  }

  public int getLines()
  {
    return m_lines;
  }

  public String getName()
  {
    return m_name;
  }

  public String getUri()
  {
    return m_uri;
  }

  public String getFileType()
  {
    return m_fileType;
  }
}
