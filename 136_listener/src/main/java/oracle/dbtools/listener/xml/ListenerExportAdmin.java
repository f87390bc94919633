package oracle.dbtools.listener.xml;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.utils.ListenerZipFileWriter;

/**
 * The class is responsible to export the admin settings to a specified file.
 */
public class ListenerExportAdmin
{

  /** Model mapping obj user as basis to export */
  private ListenerModel _model;
  
  /** Obj responsible to format the data into a XML */
  private ListenerXMLUtils _xmlUtils;
  
  /** Obj responsible to create the zip file */
  private ListenerZipFileWriter _zip;
  
  /** Flag to validate if the same settings are to be preserved */
  private boolean _isPreserveSettings;
  
  
  /**
   * Will assign the param to the model variable
   * @param model - 
   */
  public ListenerExportAdmin(ListenerModel model)
  {
    _model = model;
  }
  
    
  /**
   * Will start the export of the listener administration to the specified file.   
   * @param file - File to be created with all the administration info.
   * @param encoding - Valid encoding.
   * @param preserveSettings - Option to validate to reuse the settings that already exist.
   * @return True/False for success/fail);
   */
  public boolean exportAdministration(File file, String encoding, boolean preserveSettings) 
  {
    return exportAdministration(file.getAbsolutePath(), encoding, preserveSettings);
  }
  
  
  /**
   * Will start the export of the listener administration to the specified zip file.   
   * @param fileName - Zip file name to be created with all the administration info.
   * @param encoding - Encoding type.
   * @param preserveSettings - Option to validate to reuse the settings that already exist.
   * @return True/False for success/fail);
   */
  public boolean exportAdministration(String fileName, String encoding, boolean preserveSettings) 
  {  
    boolean status = false;
    try
    {
      // Must be set before the export steps, which read it to decide whether to merge previously
      // imported properties.
      _isPreserveSettings = preserveSettings; 
      initExport(fileName, encoding);

      // Write global settings
      exportGlobalSettings(_model);

      // Write database settings
      exportDBSettings(_model);

      // Write URL mappings settings
      exportURLMappings(_model);

      // Only reached when every step succeeded; any IOException leaves false but still closes the
      // partial file.
      _zip.closeFile();
      status = true;
    }
    catch(IOException e) 
    {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    } 
    finally 
    {
      // Always runs; if initExport failed before creating the writer, _zip is null or stale here.
      if(!status)
        closeExport();
    }
    
    return status;
  }
    
    
  /**
   * Will init the generation of the settings zipped file.  
   * @param encoding - Valid encoding.
   */
  private void initExport(String fileName, String encoding) throws IOException 
  {
    _zip = new ListenerZipFileWriter();
    _zip.openFile(fileName, encoding);
    _xmlUtils = ListenerXMLUtils.getInstance();
  }
  
  
  /**
   * Will write the global settings to the zip file.  
   */
  private void exportGlobalSettings(ListenerModel model) throws IOException 
  {
    // Always the same name for global setting
    _zip.addEntry(getFileName("defaults"));
    
    // Get global properties from zip file if settings are to be maintained.
    Properties globalSettingsProps = null;
    if(_isPreserveSettings)
      globalSettingsProps = ListenerImportAdmin.getInstance().getGlobalSettingsProperties();
    
    // A null child tells the XML formatter to write the global settings rather than one database.
    exportSettings(model, null, globalSettingsProps);
  }
  
  
  /**
   * Will write the database settings to the zip file.  
   */
  private void exportDBSettings(ListenerModel model) throws IOException 
  {
    if(model.getChildren() != null) 
    {
      for (ListenerModel child : model.getChildren()) 
      {
        // Verify that at least there is user & password specified
        if(child.getConnectionSettings() != null &&
           containsValue(child.getConnectionSettings().getUserName()) &&
           containsValue(child.getConnectionSettings().getPassword())) 
        {
          // Same "conf/" prefix and name the reader uses to find settings and derive the database
          // name on import.
          String fileName = "conf/" + getFileName(child.getName());
          _zip.addEntry(fileName);

          // Get database properties if settings are to be maintained.
          Properties dbSettingsProps = null;
          if(_isPreserveSettings)
            dbSettingsProps = ListenerImportAdmin.getInstance().getDBSettingsProperties(fileName);

          // The parent model is passed with the child, so the formatter can draw on both levels.
          exportSettings(model, child, dbSettingsProps);  
        }

        // Export Rest Users
        exportRESTUsers(model, child, "conf/" + child.getName());
      }
    }
  }
  
  
  /**
   * Will write (according to passwords existence) the REST users (_al, _pu, _rt) settings to the zip file.  
   */
  private void exportRESTUsers(ListenerModel model, ListenerModel child, String fileName) throws IOException 
  {   
    if(child.getConnectionSettings() == null)
      return;

    // Administrative / public rest user
    if(containsValue(child.getConnectionSettings().getListenerPassword()) && 
       containsValue(child.getConnectionSettings().getRestPassword())) 
    {         
      // _al Flag
      exportRESTUser(model, child, fileName + "_al", "APEX_LISTENER");

      // _rt Flag
      exportRESTUser(model, child, fileName + "_rt", "APEX_REST_PUBLIC_USER");
    }     

    // Public rest user
    if(containsValue(child.getConnectionSettings().getPublicPassword())) 
    {   
      // _pu Flag
      exportRESTUser(model, child, fileName + "_pu", "ORDS_PUBLIC_USER");
    } 
  }
  
  
  /**
   * Will write the REST user information (_al, _pu, _rt) to the zip file.   
   */
  private void exportRESTUser(ListenerModel model, ListenerModel child, String fileName, String userName) throws IOException 
  {
    // Produces names like "conf/sales_al.xml", whose suffix the reader recognises as a REST user
    // file.
    fileName = getFileName(fileName);           
    _zip.addEntry(fileName);    

    // Get REST user properties if settings are to be maintained.
    Properties restSettingsProps = null;
    if(_isPreserveSettings)
      restSettingsProps = ListenerImportAdmin.getInstance().getRESTSettingsProperties(fileName);  

    String xml = _xmlUtils.formatRESTUserToXML(model, child, userName, restSettingsProps);  
    _zip.writeText(xml);      
  }
  
  
  /**
   * Will write the URL mappings settings to the zip file.  
   */
  private void exportURLMappings(ListenerModel model) throws IOException 
  {
    String xml = _xmlUtils.formatURLMappingsToXML(model);
    // The URL mapping entry is left out entirely when there is nothing to write, so importers must
    // allow it to be missing.
    if(xml != null && !xml.isEmpty()) 
    {
      _zip.addEntry("url-mapping.xml");
      _zip.writeText(xml);
    }
  }
  
  
  /**
   * Will write a setting information to the zip file.  
   */
  private void exportSettings(ListenerModel model, ListenerModel child, Properties currentProperties) throws IOException 
  {
      String xml = _xmlUtils.formatSettingsToXML(model, child, currentProperties);
      _zip.writeText(xml);
  }
  
  
  /**
   * Will finish the generation of the settings zipped file.  
   */
  private void closeExport() 
  {
    try
    {
      _zip.closeFile();
    }
    catch (IOException e)
    {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  
  
  /**
   * Will return the formatted file name   
   * @param fileName - File name without extension.
   */
  private String getFileName(String fileName)
  {
    return fileName + ".xml";
  }
  

  /**
   * Verify if a value is specified
   * @param value
   * @return True if it contains a value.
   */
  private boolean containsValue(String value)
  {
    // Treats null, empty and whitespace-only strings all as "not specified".
    return value != null && !value.isEmpty() && !value.trim().isEmpty();
  }
  
  
}
