package oracle.dbtools.raptor.migration.applications.scanner;

/**
 * A match of a rule in a scanned file: the rule's expression and replacement, the text found (with
 * its arguments), the text after a replacement (null when only scanned), where it was found, what
 * was done ("SCANNED" or "REPLACED"), and the rule's code type and description.
 */
public class FileProcessorArtifactEvent
{
  private String m_file;
  private String m_expression;
  private String m_replacement;
  private String m_found;
  private String m_newText;
  private int m_start;
  private int m_end;
  private int m_line;
  private String m_action;
  private String m_codeType;
  private String m_description;
  private String m_dbType;

  FileProcessorArtifactEvent(String file, String expression, String replacement, String found, String newText, int start, int end, int line,
    String action, String codeType, String description, String dbType)
  {
    m_file = file;
    m_expression = expression;
    m_replacement = replacement;
    m_found = found;
    m_newText = newText;
    m_start = start;
    m_end = end;
    m_line = line;
    m_action = action;
    m_codeType = codeType;
    m_description = description;
    m_dbType = dbType;
  }

  public String getFile()
  {
    return m_file;
  }

  public String getFound()
  {
    return m_found;
  }

  public int getLine()
  {
    return m_line;
  }

  public String getDescription()
  {
    return m_description;
  }

  public String getExpression()
  {
    return m_expression;
  }

  public String getNewText()
  {
    return m_newText;
  }

  public int getStart()
  {
    return m_start;
  }

  public int getEnd()
  {
    return m_end;
  }

  public String getAction()
  {
    return m_action;
  }

  public String getCodeType()
  {
    return m_codeType;
  }
}
