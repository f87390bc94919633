package oracle.dbtools.raptor.onsd.controls;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.onsd.connection.NSConnectionType;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.ui.ConnectionEditor;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.util.SwingUtils;

/**
 * A simple modification to the stock ConnectionPanelUI so that it uses the ONSD Connection handling
 */
public class OnsdConnectionSelector extends ConnectionPanelUI
{

  private static final String LAST_CONN_KEY = "OnsdConnectionSelector.LAST_CONNECTION";

  private final NSConnectionType m_type;
  
  public OnsdConnectionSelector(NSConnectionType type) {
    // The connection list is loaded only after m_type is set, because listConnections and
    // checkConnection both read it.
    super(false, false, null);
    m_type = type;
    resetConnections();
  }

  public String[] listConnections()
  {
    return NSConnections.getInstance(m_type).listConnections();
  }
  
  protected void checkConnection()
  {    
      final String connName = getConnectionName();
      // The buttons are enabled only when the selected name resolves to connection info of this
      // selector's type; an unknown or null name disables them.
      if (null != NSConnections.getInstance(m_type).getConnectionInfo(connName))
      {
          enableButtons(true);
      }
      else
      {
          enableButtons(false);
      }
  }

  protected String getSettingsKey()
  {
      // All selectors share this one key, whatever their connection type.
      return LAST_CONN_KEY;
  }

  protected String runConnectionDialog(String connName)
  {
     ConnectionEditor connectionEditor = ConnectionEditor.getInstance();

     // A null name means no connection is selected, so a new one is created instead of an existing
     // one being edited.
     return (null != connName)
       ? connectionEditor.editConnection(connName, m_type)
       : connectionEditor.createConnection(m_type);
  }
  
  /**
   * Display a dialog with this ConnectionSelector on it. The dialog should be
   * prevented from completing if no connection is selected.
   * <p>
   * 
   * <b>Note</b> that the dialog could still be cancelled so caution should be
   * used on this method's return.<br>
   * 
   * @param title the title for the dialog displayed
   * @param prompt the prompt on the selected connection
   * @param helpTopic the help topic, currently not used
   * @param type which type of connection 
   * @return a String which is currently the connection selected
   */
  public static String getConnection(String title, String prompt, String helpTopic, NSConnectionType type)
  {
      OnsdConnectionSelector cps = new OnsdConnectionSelector(type)
      {        
          private JEWTDialog m_dlg;
          
          // The ancestor dialog is looked up lazily and cached, because the panel is only placed
          // in a dialog after construction.
          private JEWTDialog getParentDialog()
          {
              if (null == m_dlg)
              {
                  m_dlg = (JEWTDialog)SwingUtils.getAncestorDialog(this);
              }
              
              return m_dlg;
          }
          
          public boolean setConnectionName( String name )
          {
              // OK is only toggled when the superclass accepts the change, so a rejected name
              // leaves the dialog state untouched.
              if (super.setConnectionName(name))
              {
                  JEWTDialog dlg = getParentDialog();
                  if (null!= dlg)
                  {
                      // A null selection disables OK, so the dialog cannot complete without a
                      // connection.
                      dlg.setOKButtonEnabled(null != name);
                  }
                  
                  return true;
              }
              
              return false;
          }
      };
      
      final JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog (cps, cps.getDefaultFocusComponent(), title);
      // OK starts disabled when there are no connections at all; setConnectionName updates it
      // later.
      dlg.setOKButtonEnabled(cps.getConnectionCount() > 0);
      cps.setConnectionPrompt(prompt);
  
      String connName = null;
      
      // A cancelled dialog returns null.
      if (WizardLauncher.runDialog(dlg) == true)
      {
          connName = cps.getConnectionName(); 
      }
      
      return connName;
  }
}
