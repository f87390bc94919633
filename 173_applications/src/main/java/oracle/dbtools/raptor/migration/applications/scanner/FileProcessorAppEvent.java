/*
 * Application-level event that brackets a scan: FileProcessor sends one with state "START" and the
 * directory's file count before the first file, and one with "FINISH" after the last. Its type is
 * always APPLICATION. The capture and project ids stay null until set, and FileProcessor sets the
 * project id only when a repository is specified.
 */
package oracle.dbtools.raptor.migration.applications.scanner;

public class FileProcessorAppEvent
  extends FileProcessorEvent
{
  private String m_appName;
  private String m_description;
  private String m_baseDir;
  private String m_outputDir;
  private boolean m_inPlace;
  private String m_type;
  private Long m_captureId;
  private Long m_projectId;
  private int m_totalFiles;
  
  FileProcessorAppEvent(String appName, String desc, String baseDir, String outputDir, boolean inPlace, String state, int totalFiles)
  {
      m_appName = appName;
      m_description = desc;
      m_baseDir = baseDir;
      m_outputDir = outputDir;
      m_inPlace = inPlace;
      m_type = APPLICATION;
      m_objectState = state;
      m_totalFiles = totalFiles;
  }
  
  /**
   * The number of files under the directory in the START event; 0 in the FINISH event.
   */
  public final int getTotalFiles()
  {
      return m_totalFiles;
  }
  
  public final String getAppName()
  {
      return m_appName;
  }
  
  public final String getDescription()
  {
      return m_description;
  }
  
  public final String getBaseDir()
  {
      return m_baseDir;
  }
  
  public final boolean isInPlace()
  {
      return m_inPlace;
  }
  
  public final String getOutputDir()
  {
      return m_outputDir;
  }
  
  @Override
  public String getType()
  {
      return m_type;
  }
  
  public final Long getCaptureId()
  {
      return m_captureId;
  }
  
  public final void setCaptureId(Long captureId)
  {
      m_captureId = captureId;
  }
  
  public final Long getProjectId()
  {
      return m_projectId;
  }
  
  public final void setProjectId(Long projectId)
  {
      m_projectId = projectId;
  }
}
