/*
 * Edits one REST handler node in the IDE. The panel is built lazily from the node's handler, and
 * its toolbar gets a save action when the node uses the REST API, or the pin action otherwise. The
 * constructor registers a connection-disconnect listener and a shutdown hook. Each of these can
 * prompt to save unsaved changes and then closes the editor. close unregisters both of them.
 * m_verifySave decides whether close prompts again: it is set to false after a prompt has already
 * happened, and back to true on open.
 */
package oracle.dbtools.rest.editor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.navigator.RestHandlerEditorNode;
import oracle.dbtools.rest.navigator.RestHandlerNode;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.dialogs.MessageDialog;

public class RestHandlerEditor extends RestEditor
{
  private ConnectionDisconnectListener m_connDisconnListener= null;
  private ShutdownHook m_shutdownHook = null;
  private RestHandlerEditorPanel _gui = null;
  /**
   * When true, close asks about unsaved changes first; disconnect and shutdown clear it after
   * asking, so the close that follows does not ask twice.
   */
  private boolean m_verifySave = true;

  public RestHandlerEditor()
  {
    super();
    init();
  }

  private void init()
  {
    // Add listener for disconnect vetoes. Need to catch the vetoes here so we can prompt the user before
    // allowing the disconnect if any edits are pending.
    Connections.getInstance().addConnectionDisconnectListener(m_connDisconnListener = new ConnectionDisconnectListener()
      {
        public void checkDisconnect(ConnectionDetails conn) throws DisconnectVetoException
        {
          // Only REST-API handlers, and only the editor whose worksheet connection name equals the
          // closing connection's "Connections.db_name" property, prompt before the disconnect goes
          // ahead.
          if (RestHandlerEditor.this.isUsingRestApi())
          {
            String names = null;
            Properties props = conn.getConnectionProperties();
            if (props != null)
            {
              names = props.getProperty("Connections.db_name");
            }
            String name = RestHandlerEditor.this._gui.getRESTWorksheet().getDbConnectionName();
            if (!RestUtils.nullOrEmpty(names) && !RestUtils.nullOrEmpty(name) && names.equals(name))
            {
              m_verifySave = true;
              RestHandlerEditor.this.checkSaveHandler();
              // Cleared so that the close() triggered by connectionDisconnected skips a second
              // save prompt.
              m_verifySave = false;
            }
          }
        }

        public void connectionDisconnected(ConnectionDetails conn)
        {
          if (RestHandlerEditor.this.isUsingRestApi())
          {
            // Now we can close.
            RestHandlerEditor.this.close();
          }
        }
      }
      );

    ExitCommand.addShutdownHook(m_shutdownHook = new ShutdownHook()
      {
        public boolean canShutdown()
        {
          // Check for unapplied edits.
          if (RestHandlerEditor.this.isUsingRestApi())
          {
            RestHandlerEditor.this.checkSaveHandler();
            m_verifySave = false;
          }
          // Always true: unsaved changes lead to a prompt but never block the shutdown.
          return true;
        }

        public void shutdown()
        {
          // Now we can close.
          RestHandlerEditor.this.close();
        }
      }
      );
  }

  @Override
  public HelpInfo getHelpInfo()
  {
    return new HelpInfo("f1_resthandlereditor_html");
  }

  @Override
  public Component getGUI()
  {
    return getRESTfulHandlerGUI();
  }

  /**
   * Builds the panel on first use and wires undo/redo exactly once, at that moment.
   */
  private RestHandlerEditorPanel getRESTfulHandlerGUI()
  {
    if (_gui == null)
    {
      _gui = initializeGUI();
      setUpUndoRedo();
    }
    return _gui;
  }

  private boolean isUsingRestApi()
  {
    // Assumes the context node is a RestHandlerEditorNode; any other node type fails the cast.
    return ((RestHandlerEditorNode) getContext().getNode()).getHandlerNode().isUsingRestApi();
  }
  
  private RestHandlerEditorPanel initializeGUI()
  {
    RestHandlerNode hndlrNode = ((RestHandlerEditorNode)getContext().getNode()).getHandlerNode();
    RestResourceHandler handler  = hndlrNode.getUserObject();
    RestHandlerEditorPanel gui = new RestHandlerEditorPanel(handler);
    ArrayList providers = new ArrayList<>();
    ArrayList actions = new ArrayList<>();
    if (hndlrNode.isUsingRestApi())
    {
      // The toolbar action is the provider's first action, looked up under the "rest.SAVEHANDLER"
      // id.
      RestSaveHandlerActionProvider p = new RestSaveHandlerActionProvider(gui);
      providers.add(p);
      actions.add(p.getActionAt(0).getIdeAction("rest.SAVEHANDLER"));
    }
    else
    {
      actions.add(getPinAction());
    }
    gui.initPanel(hndlrNode, providers, actions);
    return gui;
  }

  public RestResourceHandler getResourceHandler()
  {
    return _gui.getResourceHandler();
  }

  /**
   * Returns 0 when the context has no node.
   */
  public int getNodeId()
  {
    int num = 0;
    RestHandlerEditorNode node = (RestHandlerEditorNode) getContext().getNode();
    if (node != null)
    {
      num = node.getHandlerNode().getNodeId();
    }
    return num;
  }

  /**
   * Returns "" when the context has no node.
   */
  public String getTemplateMethodId()
  {
    String str = "";
    RestHandlerEditorNode node = (RestHandlerEditorNode) getContext().getNode();
    if (node != null)
    {
      str = node.getHandlerNode().getTemplateMethodId();
    }
    return str;
  }

  /**
   * Returns false when there is no editor node or handler node; otherwise it returns the panel's
   * refresh result.
   */
  public boolean refresh()
  {
    boolean status = false;
    RestHandlerEditorNode node = (RestHandlerEditorNode) getContext().getNode();
    if (node != null)
    {
      RestHandlerNode hndlr = node.getHandlerNode();
      if (hndlr != null)
      {
        status = _gui.refresh(hndlr);
      }
    }
    return status;
  }

  /**
   * Copies the handler values currently in the panel back into the navigator node's user object.
   */
  public void saveResourceHandler()
  {
    ((RestHandlerEditorNode) getContext().getNode()).getHandlerNode().setUserObject(_gui.getResourceHandler());
  }

  @Override
  public void open()
  {
    m_verifySave = true;
    super.open();
  }

  /**
   * Prompts first (if m_verifySave is set), then writes the panel values to the node. Any
   * exception is logged at WARNING and does not stop the close. The finally block always
   * unregisters the listener and the hook before the editor closes.
   */
  @Override
  public void close()
  {
    try
    {
      if (m_verifySave)
      {
        checkSaveHandler();
      }
      saveResourceHandler();
    }
    catch (Exception e)
    {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, (e).getStackTrace()[0].toString(), e);
    }
    finally
    {
      Connections.getInstance().removeConnectionDisconnectListener(m_connDisconnListener);
      ExitCommand.removeShutdownHook(m_shutdownHook);
      m_connDisconnListener = null;
      m_shutdownHook = null;
    }
    super.close();
  }

  /**
   * Returns true for handlers not using the REST API. Otherwise it returns true only when the
   * handler changed and the user confirmed, in which case the worksheet saves it; it returns false
   * when nothing changed or the user declined.
   */
  public boolean checkSaveHandler()
  {
    boolean confirm = false;
    RestHandlerNode hndlrNode = ((RestHandlerEditorNode) getContext().getNode()).getHandlerNode();
    if (hndlrNode.isUsingRestApi())
    {
      if (_gui.isHandlerChanged())
      {
        RestResourceHandler handler  = hndlrNode.getHandler();
        confirm = MessageDialog.confirm(Ide.getMainWindow(),
                                        RestArb.format("ASK_SAVE_HANDLER",
                                                           handler.getMethodType().getNLS(),
                                                           hndlrNode.getTemplateURI(),
                                                           hndlrNode.getModuleName()),
                                       RestArb.getString("SAVE_HANDLER"), null);
        if (confirm)
        {
          _gui.getRESTWorksheet().saveHandler();
        }
      }
    }
    else
      return true;

    return confirm;
  }

  @Override
  public void update(Object object, UpdateMessage message)
  {
    // Only renames are handled: the panel refreshes its URI display from the current handler node.
    if (message.getMessageID() == UpdateMessage.OBJECT_RENAMED)
    {
      RestHandlerEditorNode node = (RestHandlerEditorNode) getContext().getNode();
      if (node != null)
      {
        RestHandlerNode hndlr = node.getHandlerNode();
        if (hndlr != null)
        {
          _gui.refreshURI(hndlr);
        }
      }
    }
  }

  @Override
  public Controller getController()
  {
    // Building the panel on demand here means the controller is available even before getGUI is
    // called.
    return getRESTfulHandlerGUI().getRESTWorksheet().getController();
  }

  /**
   * Called only from getRESTfulHandlerGUI, right after the panel is created.
   */
  private void setUpUndoRedo()
  {
    // Delivering worksheet undo/redo command events to worksheet undo manager 
    Collection<IdeAction> undos = new ArrayList<IdeAction>();
    undos.add(IdeAction.find(5));
    undos.add(IdeAction.find(6));
    UIUtils.addChildViewController(getRESTfulHandlerGUI().getRESTWorksheet(),undos);   
  }

  public void updateVisibleActions(final UpdateMessage message)
  {
    getRESTfulHandlerGUI().getRESTWorksheet().updateVisibleActions(message);
  }
}
