/*
 * Builds the export options panel and checks the chosen output file before the dialog closes.
 * createPanel lays out a type-specific description, an options group whose second checkbox depends
 * on the REST type, and a file chooser preselected with a free name in the configured export
 * folder. validInfo is the entry point for checking: it clears earlier errors, verifyFile handles
 * folders and the overwrite and missing-directory prompts, and verifyCanCreate proves the file can
 * be written. Errors collect in a list that hasErrors and getErrorMessage read afterwards, so
 * callers must run validInfo first.
 */
package oracle.dbtools.rest.ui;

import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class RestExportPanel extends JPanel
{
  /**
   * The chooser offers only the SQL file mask. Matching is case sensitive exactly when the local
   * file system is.
   */
  static final URLFilter SQL_FILTER = new WildcardURLFilter(RestArb.getString("EXPORT_SQL_FILTER_MASK"),
                                                            URLFileSystem.isLocalFileSystemCaseSensitive(),
                                                            RestArb.getString("EXPORT_SQL_FILTER_NAME"));
  /**
   * The enable-schema box is shown and preselected for every type. The privileges and modules
   * boxes are added only for module and privilege types respectively. Elsewhere they stay
   * unselected, so their is* accessors return false.
   */
  private JCheckBox _exportEnableSchemaCB = new JCheckBox();
  private JCheckBox _exportPrivilegesCB = new JCheckBox();
  private JCheckBox _exportModulesCB= new JCheckBox();
  private final static String MODULES = "modules";
  private final static String PRIVILEGES = "privileges";
  private final static String ROLES = "roles";
  private final static String EXTENSION = ".sql";

  URLFileChooser.URLFileChooserPanel chooserPanel =
    URLFileChooser.createURLFileChooserPanel(1,
                                             null,
                                             true,
                                             true);
  private String _name;
  /**
   * Stays null until the first validation or error; hasErrors treats null and empty alike.
   */
  private List<String> _errMsg;
  private String _restType;
  
  /**
   * REST Export panel
   */
  public RestExportPanel(String restType, String name)
  {
    _restType = restType;
    _name = name;
    createPanel();
  }
  
  private void initializeComponents(){}
  
  
  private void createPanel()
  {
    initializeComponents();
    setLayout(new GridBagLayout());
    ResourceUtils.resButton(_exportEnableSchemaCB, RestArb.getString("EXPORT_ENABLE_SCHEMA"));
    
    JTextPane desc = new JTextPane();
    desc.setText(getDescription());
    desc.setEditable(false);
    desc.setOpaque(false);
    desc.setRequestFocusEnabled(false);
    desc.setFocusable(false);
    _exportEnableSchemaCB.setSelected(true);
    
    int radioRow = 0;
    JPanel radioPanel = new JPanel(new GridBagLayout());
    radioPanel.add(_exportEnableSchemaCB, 
               GBC.gbc(0, radioRow, 2, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.NONE));
    // Module exports offer privileges as an extra option, and privilege exports offer modules.
    // Every other type gets only a horizontal spring in the options group.
    if(_restType.equals("REST_MODULE") || _restType.equals("REST_MODULE_FOLDER"))
    {
      _exportPrivilegesCB.setSelected(true);
      ResourceUtils.resButton(_exportPrivilegesCB, RestArb.getString("EXPORT_PRIVILEGES2"));   
      radioPanel.add(_exportPrivilegesCB, 
                 GBC.gbc(0, ++radioRow, 2, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.NONE));
    }
    else if(_restType.equals("REST_PRIVILEGE") || _restType.equals("REST_PRIVILEGE_FOLDER"))
    {
      _exportModulesCB.setSelected(true);
      ResourceUtils.resButton(_exportModulesCB, RestArb.getString("EXPORT_MODULES"));   
      radioPanel.add(_exportModulesCB, 
                 GBC.gbc(0, ++radioRow, 2, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.NONE));
    }
    else
    {
      GBC.addHSpring(radioPanel, 1);
    }
    UIUtils.makeTitledBorder(radioPanel, RestArb.getString("EXPORT_TITLE_BORDER"));
    
    JTextPane fileDescription = new JTextPane();
    fileDescription.setEditable(false);
    fileDescription.setOpaque(false);
    fileDescription.setRequestFocusEnabled(false);
    fileDescription.setFocusable(false);
    fileDescription.setText(RestArb.getString("EXPORT_FILE_DESCRIP"));
    
    chooserPanel.clearChooseableURLFilters();
    chooserPanel.addChooseableURLFilter(SQL_FILTER);
    chooserPanel.setSelectedFile(getDefaultExportFile());
    chooserPanel.showEncodings(true);
    
    int fcRow = 0;
    JPanel filePanel = LayoutControl.GBC.createPanel();
    filePanel.add(fileDescription, 
                  GBC.gbc(0, fcRow, 3, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X));          
    filePanel.add(chooserPanel, 
                  GBC.gbc(0, ++fcRow, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
    
    int row = 0;
    add(desc, 
               GBC.gbc(0, row, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    add(radioPanel, 
               GBC.gbc(0, ++row, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    add(filePanel, 
                   GBC.gbc(0, ++row, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
    // The trailing vertical spring pushes the three sections to the top when the dialog is taller
    // than they need.
    GBC.addVSpring(this, ++row);
    
    addListeners();
  }
  
  private String getDescription()
  {
    String desc = "";
    // Types outside the six handled cases leave the description empty.
    switch(_restType)
    {
      case "REST_MODULE_FOLDER":
        desc = RestArb.format("EXPORT_ALL_DESCRIP",RestArb.getString("LABEL_LC_modules"));
        break; 
      case "REST_MODULE":
        desc = RestArb.format("EXPORT_MODULE_DESCRIP",_name);
        break;
      case "REST_PRIVILEGE_FOLDER":
        desc = RestArb.format("EXPORT_ALL_DESCRIP",RestArb.getString("LABEL_LC_privileges"));
        break;  
      case "REST_PRIVILEGE":
        desc = RestArb.format("EXPORT_PRIVILEGE_DESCRIP",_name);
        break;
      case "REST_ROLE_FOLDER":
        desc = RestArb.format("EXPORT_ALL_DESCRIP",RestArb.getString("LABEL_LC_roles"));
        break;  
      case "REST_ROLE":
        desc = RestArb.format("EXPORT_ROLE_DESCRIP",_name);
        break;
    }
    return desc;
  }
  
  private File getFile()
  {    
    return chooserPanel.getSelectedFile();
  }

  public void addListeners(){}
  public void removeListeners(){}
  
  public boolean validInfo()
  {
    // The list is reset on each call so errors from an earlier attempt never reach the next error
    // dialog.
    if(_errMsg == null)
      _errMsg = new ArrayList<String>();
    else
      _errMsg.clear();
    boolean validated = false;
    
    // A blank name in the chooser text is reported without touching the file system; otherwise the
    // selected File is checked.
    if(RestUtils.emptyValue(getFileName()))
    {
      setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_FILE_NAME")));
    }  
    else
    {
      validated = verifyFile(getFile());
    }
    return validated;
    
    
  }
  
  private boolean verifyFile(File f)
  {
    if(f == null)
    {
      setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_FILE_NAME")));
      return false;      
    }
    if(f.isDirectory())
    {
      setErrorMessage(RestArb.format("ERR_FOLDER_MISSING_FILENAME", f.getAbsolutePath()));
      return false;
    }
    // Overwriting needs the user's confirmation, after which the existing file is deleted before
    // the write test. Declining returns false with no error, so the caller leaves the dialog open
    // silently.
    if(f.exists())
    {
      if (!MessageDialog.confirm(this, RestArb.format("CONFIRM_OVERWRITE", f.getAbsolutePath()), RestArb.getString("CONFIRM_OVERWRITE_TITLE"), null)) 
      {
        // No need for an error message since we will be back at the dialog
        return false;
      }      
      boolean deleted = f.delete();
      if (!deleted) 
      {
        setErrorMessage(RestArb.format("ERR_CANNOT_DELETE_FILE", f.getAbsolutePath())); 
        return false;
      }
    }
    else
    {
      // Does FOLDER path exist????
      boolean created = false;
      // A missing parent folder is created, with all its ancestors, only after the user agrees. If
      // mkdirs returns false the error has an empty reason; if it throws, the error carries the
      // exception message.
      File parent = f.getParentFile();
      if (!parent.exists()) 
      {
        if (!MessageDialog.confirm(this, RestArb.format("CONFIRM_CREATE_DIR", parent.getAbsolutePath()), RestArb.getString("CONFIRM_CREATE_DIR_TITLE"), null)) 
        {
          // No need for an error message since we will be back at the dialog
          return false;
        }
        try
        {
          created = parent.mkdirs();
          if (!created) 
          {
            setErrorMessage(RestArb.format("ERR_CANNOT_CREATE_DIR", f.getAbsolutePath(), "")); 
            return false;
          }
        }
        catch(Exception e)
        {
          String reason = RestArb.format("REASON", e.getLocalizedMessage());
          setErrorMessage(RestArb.format("ERR_CANNOT_CREATE_DIR", f.getAbsolutePath(), reason));
          return false;
        }
      }
    }
    // Both branches end in a real write test, so permission problems are reported now rather than
    // during the export.
    return verifyCanCreate(f);
  }
  
  private boolean verifyCanCreate(File f)
  { 
    // Creates the file, writes one byte, closes it and deletes it, so a passing check leaves no
    // file behind. Any exception becomes an error naming the file and the reason.
    FileOutputStream os = null;
    try
    {
      f.createNewFile();
      os = new FileOutputStream(f);
      os.write(1);
      os.close();
      f.delete();
    }
    catch (Exception e)
    {
      String reason = RestArb.format("REASON", e.getLocalizedMessage());
      setErrorMessage(RestArb.format("ERR_CANNOT_CREATE_FILE", f.getAbsolutePath(), reason));
      return false;
    }
    finally
    {
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (Exception e)
        {}
      }
    }
    return true;
  }
  
  public String getValues()
  {
    return null;
  }
  
  public boolean isExportEnableSchema()
  {
    return _exportEnableSchemaCB.isSelected();
  }
  
  public boolean isExportPrivileges()
  {
    return _exportPrivilegesCB.isSelected();
  }
  
  public boolean isExportModules()
  {
    return _exportModulesCB.isSelected();
  }
  
  public String getFileName()
  {
    return chooserPanel.getText();
  }
  
  public String getEncoding()
  {
    return chooserPanel.getEncoding();
  }
  
  public String getErrorMessage()
  {
    StringBuffer sb = new StringBuffer();
    if(_errMsg != null)
    {
      for(String s : _errMsg)
      {
        // Each message ends with a newline, so the errors "a" and "b" give "a\nb\n".
        sb.append(s).append("\n");
      }
    }
    return sb.toString();
  }
  
  public boolean hasErrors()
  {
    return _errMsg != null && _errMsg.size() > 0;
  }
  
  private void setErrorMessage(String m)
  {
    if(_errMsg == null)
      _errMsg = new ArrayList<String>();
    
    _errMsg.add(m);
  }
  
  /**
   * <p>Creates a default export file name.<br/>
   *    If the export directory has not been set in preferences, the default
   *    is the user's home directory.</p> 
   * @return the default export file
   */
  private File getDefaultExportFile()
  {
    // Reads the EXPORTDIR setting, and an empty value is treated the same as an unset one.
    String folderName = DBConfig.getInstance().getString("EXPORTDIR");
    if( folderName == null || folderName.isEmpty() )
      folderName = System.getProperty("user.home");
    
    return getExportFileName(folderName);
  }

  /**
   * <p>Creates export file, default export file name and folder.<br/>
   *    If the file already exists, then it increments the filename with an index: {filename}~{inc}.sql,
   *    ie: modulename~2.sql.</p>  
   *    
   * @param folderName
   * @return the export file
   */
  private File getExportFileName(String folderName)
  {
    File f = null;
    String name = null;
    // Folder types use the fixed base names modules, privileges and roles; single objects use
    // their own name.
    switch(_restType)
    {
      case "REST_MODULE_FOLDER":
        name = MODULES;
        break;
      case "REST_PRIVILEGE_FOLDER":  
        name = PRIVILEGES;
        break;
      case "REST_ROLE_FOLDER":
        name = ROLES;
        break;
      default:
        name = _name;
    }
    
    boolean found = true;
    // default folder\name.sql
    // if the file exists, then keep incrementing until doesn't exist
    int i = 0;
    // For example, for a module named hr where hr.sql and hr~1.sql exist, the loop tries hr.sql,
    // then hr~1.sql, then returns hr~2.sql. If every candidate up to hr~10000.sql exists, the last
    // one tried is returned.
    while(found && i <= 10000)
    {
      String fName = i == 0 ? name + EXTENSION : name +"~"+String.valueOf(i)+ EXTENSION;
      f = new File(folderName, fName);
      if(!f.exists())
      {
        found = false;
      }
      i++;
    }
    return f;
  }
}
