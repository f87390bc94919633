/*
 * Menu action that opens the quick-migrate wizard and passes it data through a static Context.
 * setConnections and setProjectName store the source, target and project name on that context,
 * while launch keeps any context already set, runs the wizard and then clears it.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizard;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.ide.Context;

public class QMLauncher extends AbstractMenuAction {
  /**
   * Shared by all instances, and null between launches.
   */
  public static Context m_staticContext=null;

  @Override
  public void launch() {   
    initStaticContext();
    QMWizard qmWizard = QMWizard.getInstance();    
    qmWizard.launch();  
    // Cleared after the wizard's launch returns, so the next run starts from the action's current
    // context.
    m_staticContext = null;
  }
  
  public void setArgs(String args) {
  }
    
  public static Context getStaticContext()
  {
    return m_staticContext;
  }
  
  /**
   * Prefers an existing context, then the action's own context, and creates an empty one only if
   * both are null.
   */
  private void initStaticContext() {
    if (m_staticContext==null) {
      m_staticContext = getContext();
    }
    if (m_staticContext==null) {
      m_staticContext = new Context();    
    }
  }
  
  public void setConnections(DatabaseConnection source, DatabaseConnection target) {
    initStaticContext();
    try {
      m_staticContext.setProperty("SOURCE_CONNECTION", source.getQualifiedConnectionName());
      m_staticContext.setProperty("TARGET_CONNECTION", target.getQualifiedConnectionName());
    } catch (Exception e) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,(e.getStackTrace()[0].toString()),e);
    }
  }
  
  public void setProjectName(String name) {
    initStaticContext();
    m_staticContext.setProperty("PROJECT_NAME", name);      
  } 
  
}
