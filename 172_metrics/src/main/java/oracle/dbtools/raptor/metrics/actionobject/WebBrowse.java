package oracle.dbtools.raptor.metrics.actionobject;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.panel.Action;

/**
 * Web contents files navigating action.
 *
 */
public class WebBrowse implements Action {

  /*======================= 
  /
  / "filePath" property
  /   the absolute file pathname of the file to be opened on the local desktop
  */
  private final StringProperty filePathProperty = new SimpleStringProperty(this, "filePath");
  public String getFilePath() { return filePathProperty.get(); }
  public void setFilePath(String filePath) { filePathProperty.set(filePath); }
  public StringProperty filePathProperty() { return filePathProperty; }
  
  /**
   * Always returns true, even when the desktop is unsupported or browsing fails; failures are only
   * logged.
   */
  @Override
  public Boolean get() {
    
    // check the current OS to ensure desktop opening is supported on this platform
    if(Desktop.isDesktopSupported()) {
      // A relative path resolves against the working directory; a null path throws
      // NullPointerException.
      File file = new File(getFilePath());
      try { Desktop.getDesktop().browse(file.toURI()); }
      catch(IOException err) { 
        Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to browse generated file '"+getFilePath()+"'", err); 
      }
    }
    return true;
  }

}
