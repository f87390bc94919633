/*
 * Handles the SSH navigator commands by mapping each command id to an action on the shared client.
 * It opens host or tunnel definition dialogs, tests or opens connections and tunnels in background
 * tasks, closes them, or removes them after confirmation. Background work runs as SshTask in the
 * task manager. A listener attached by addListenerToTask brings the end state back to the Swing
 * event thread, where reportException shows failures. The update method decides whether each
 * command is enabled, using the client's open state for connect and disconnect.
 */
package oracle.dbtools.raptor.ssh.navigator;

import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.raptor.ssh.ui.HostDefinitionPanel;
import oracle.dbtools.raptor.ssh.ui.TunnelDefinitionPanel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.IconOverlayCoordinator;
import oracle.ide.explorer.IconOverlayRegistry;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.view.View;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.common.SshException;

class SshController implements Controller
{
  /**
   * Tasks are created with the TASKVIEWER run mode and marked not cancellable, so each subclass
   * only supplies doWork.
   */
  private static abstract class SshTask<V> extends RaptorTask<V>
  {
    SshTask(String name)
    {
      super(name, true, IRaptorTaskRunMode.TASKVIEWER);
      setCancellable(false);
    }
  }

  /**
   * Callback that receives one of three end states; each handler switches on the state and ignores
   * the states it does not handle.
   */
  private static interface SshRaptorTaskHandler
  {
    public static enum State {
      FINISHED, FAILED, CANCELLED
    };

    public void taskEnded(State state, RaptorTaskEvent event);
  }

  /**
   * Turns the task's cancelled, failed and finished callbacks into one handler call. That call is
   * always delivered on the Swing event thread, so handlers can open dialogs directly.
   */
  private static void addListenerToTask(RaptorTask<?> task, final SshRaptorTaskHandler h)
  {
    task.getDescriptor().addListener(new RaptorTaskAdapter() {
      @Override
      public void taskCancelled(RaptorTaskEvent evt)
      {
        dispatchTaskCompletion(SshRaptorTaskHandler.State.CANCELLED, evt);
      }

      @Override
      public void taskFailed(RaptorTaskEvent evt)
      {
        dispatchTaskCompletion(SshRaptorTaskHandler.State.FAILED, evt);
      }

      @Override
      public void taskFinished(RaptorTaskEvent evt)
      {
        dispatchTaskCompletion(SshRaptorTaskHandler.State.FINISHED, evt);
      }

      private void dispatchTaskCompletion(final SshRaptorTaskHandler.State state, final RaptorTaskEvent evt)
      {
        Runnable r = new Runnable() {
          @Override
          public void run()
          {
            h.taskEnded(state, evt);
          }
        };
        if (SwingUtilities.isEventDispatchThread()) {
          r.run();
        } else {
          SwingUtilities.invokeLater(r);
        }
      }
    });
  }

  /**
   * Command ids are looked up or created by name when the class loads. SshContextMenuListener uses
   * these same fields, so menu items and this controller share ids.
   */
  static final int NEW_HOST_ID = Ide.findOrCreateCmdID("SshNavigator.NEW_HOST");
  static final int NEW_LOCAL_TUNNEL_ID = Ide.findOrCreateCmdID("SshNavigator.NEW_LOCAL_TUNNEL");
  static final int NEW_REMOTE_TUNNEL_ID = Ide.findOrCreateCmdID("SshNavigator.NEW_REMOTE_TUNNEL");
  static final int REMOVE_ID = Ide.findOrCreateCmdID("SshNavigator.REMOVE");
  static final int TEST_ID = Ide.findOrCreateCmdID("SshNavigator.TEST");

  static final int CONNECT_ID = Ide.findOrCreateCmdID("SshNavigator.CONNECT");
  static final int DISCONNECT_ID = Ide.findOrCreateCmdID("SshNavigator.DISCONNECT");

  /**
   * Asks the overlay coordinator registered under the SSH key to revalidate one element's overlay
   * and repaint all overlays. Does nothing if no coordinator is registered.
   */
  public static void updateOverlays(Element element)
  {
    IconOverlayCoordinator icoor = IconOverlayRegistry.lookupOverlayCoordinator("oracle.sqldeveloper.ssh");
    if (icoor != null) {
      IconOverlayTracker tracker = icoor.getOverlayTracker();
      tracker.validateOverlay(element);
      tracker.repaintOverlays();
    }
  }

  /**
   * Reports the innermost cause found after unwrapping IOExceptions. The dialog text is the
   * caller's message, a blank line, then the cause's localized message. An SshException with a
   * positive disconnect code gets a plain error box; any other cause gets the exception dialog
   * with its details.
   */
  private static void reportException(Throwable e, String title, String message)
  {
    Throwable cause = unravelException(e);
    String detailMessage = cause.getLocalizedMessage();
    String dialogMessage = MessageFormat.format("{0}\n\n{1}", message, detailMessage);
    if (!(cause instanceof SshException && ((SshException) cause).getDisconnectCode() > 0)) {
      ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), cause, title, dialogMessage, (String) null);
    } else {
      MessageDialog.error(Ide.getMainWindow(), dialogMessage, title, null);
    }
  }

  /**
   * Follows getCause while the current throwable is an IOException that has a cause. It stops at
   * the first throwable that is not an IOException, or at an IOException without a cause. For
   * example, an IOException caused by an SshException yields the SshException, and a bare
   * IOException is returned as is.
   */
  private static Throwable unravelException(Throwable t)
  {
    Throwable result = t;
    while (true) {
      if (result instanceof IOException) {
        Throwable cause = result.getCause();
        if (cause == null)
          break;
        result = cause;
        continue;
      } else {
        break;
      }
    }
    return result;
  }

  /**
   * Shared client taken when the controller is created; every command goes through it.
   */
  private Client sshClient = Client.getInstance();

  /**
   * Returns true for each SSH command id, even when the selection is not a matching node, and
   * false for any other id.
   */
  public boolean handleEvent(IdeAction action, Context context)
  {
    final int commandId = action.getCommandId();

    if (commandId == NEW_HOST_ID) {
      HostDefinitionPanel.createHostDefinition(sshClient);

      return true;
    }

    if (commandId == NEW_LOCAL_TUNNEL_ID) {
      // getContextSelection gives null unless exactly one SSH node is selected, so with any other
      // selection no dialog opens.
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        HostDescriptor host = ((SshHostElement) selection).getHost();
        TunnelDefinitionPanel.createTunnelDefinition(sshClient, host, TunnelDescriptor.Type.LOCAL);
      }
      return true;
    }

    if (commandId == NEW_REMOTE_TUNNEL_ID) {
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        HostDescriptor host = ((SshHostElement) selection).getHost();
        TunnelDefinitionPanel.createTunnelDefinition(sshClient, host, TunnelDescriptor.Type.REMOTE);
      }
      return true;
    }

    // Command 56 edits the selected node: a host opens its host definition, and a tunnel opens its
    // tunnel definition together with the host it belongs to.
    if (commandId == 56) {
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        HostDescriptor host = ((SshHostElement) selection).getHost();
        HostDefinitionPanel.editHostDefinition(sshClient, host);
      } else if (selection instanceof SshTunnelElement) {
        TunnelDescriptor tunnel = ((SshTunnelElement) selection).getTunnel();
        HostDescriptor host = tunnel.getHost();
        TunnelDefinitionPanel.editTunnelDefinition(sshClient, host, tunnel);
      }
      return true;
    }

    if (commandId == TEST_ID) {
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        final HostDescriptor desc = ((SshHostElement) selection).getHost();
        // The test runs off the event thread as a task. An IOException is wrapped in
        // TaskException, and the FAILED branch below reads it back from the event through
        // getThrowable.
        SshTask<Void> connectTask = new SshTask<Void>("!Test SSH Connection!") {
          @Override
          protected Void doWork() throws TaskException
          {
            try {
              sshClient.testConnection(desc);
              return null;
            } catch (IOException e) {
              throw new TaskException(e);
            }
          }
        };
        addListenerToTask(connectTask, new SshRaptorTaskHandler() {
          public void taskEnded(SshRaptorTaskHandler.State state, RaptorTaskEvent event)
          {
            // Only success and failure show a dialog; a cancelled state falls through silently.
            switch (state) {
              case FINISHED :
                MessageDialog.information(Ide.getMainWindow(), SshSupportResources.getString("TEST_MSG_SUCCESS"), SshSupportResources.getString("TEST_TITLE"),
                    null);
                break;
              case FAILED :
                reportException(event.getThrowable(), SshSupportResources.getString("CONNECT_TITLE"), SshSupportResources.getString("CONNECT_FAILURE"));
                break;
            }
          }
        });
        RaptorTaskManager.getInstance().addTask(connectTask);
      }
      return true;
    }

    if (commandId == CONNECT_ID) {
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        final HostDescriptor host = ((SshHostElement) selection).getHost();
        // Opening a host connection or a tunnel follows the same task pattern as the test. Success
        // shows nothing, and only a failure opens a dialog.
        SshTask<Void> connectTask = new SshTask<Void>("!Open SSH Connection!") {
          @Override
          protected Void doWork() throws TaskException
          {
            try {
              sshClient.openConnection(host);
              return null;
            } catch (IOException e) {
              throw new TaskException(e);
            }
          }
        };
        addListenerToTask(connectTask, new SshRaptorTaskHandler() {
          public void taskEnded(SshRaptorTaskHandler.State state, RaptorTaskEvent event)
          {
            switch (state) {
              case FAILED :
                reportException(event.getThrowable(), SshSupportResources.getString("CONNECT_TITLE"), SshSupportResources.getString("CONNECT_FAILURE"));
                break;
            }
          }
        });
        RaptorTaskManager.getInstance().addTask(connectTask);
      } else if (selection instanceof SshTunnelElement) {
        final TunnelDescriptor tunnel = ((SshTunnelElement) selection).getTunnel();
        SshTask<Void> connectTask = new SshTask<Void>("!Open SSH Tunnel!") {
          @Override
          protected Void doWork() throws TaskException
          {
            try {
              sshClient.openTunnel(tunnel);
              return null;
            } catch (IOException e) {
              throw new TaskException(e);
            }
          }
        };
        addListenerToTask(connectTask, new SshRaptorTaskHandler() {
          public void taskEnded(SshRaptorTaskHandler.State state, RaptorTaskEvent event)
          {
            switch (state) {
              case FAILED :
                reportException(event.getThrowable(), SshSupportResources.getString("TUNNEL_CONNECT_TITLE"),
                    SshSupportResources.getString("TUNNEL_CONNECT_FAILURE"));
                break;
            }
          }
        });
        RaptorTaskManager.getInstance().addTask(connectTask);
      }
      return true;
    }

    // Disconnect runs directly on the calling thread, not in a task. Only closeTunnel is caught
    // for IOException here, and its failure is reported at once.
    if (commandId == DISCONNECT_ID) {
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        HostDescriptor host = ((SshHostElement) selection).getHost();
        sshClient.closeConnection(host);
      } else if (selection instanceof SshTunnelElement) {
        TunnelDescriptor tunnel = ((SshTunnelElement) selection).getTunnel();
        try {
          sshClient.closeTunnel(tunnel);
        } catch (IOException e) {
          reportException(e, SshSupportResources.getString("TUNNEL_CONNECT_TITLE"), SshSupportResources.getString("TUNNEL_DISCONNECT_FAILURE"));
        }
      }
      return true;
    }

    // Removal first asks for confirmation naming the host or tunnel. The store then removes a host
    // by its name, or a tunnel by its host and its name; the tree itself is not changed here.
    if (commandId == REMOVE_ID) {
      SshBaseElement selection = getContextSelection(context);
      if (selection instanceof SshHostElement) {
        final HostDescriptor host = ((SshHostElement) selection).getHost();
        if (MessageDialog.confirm(Ide.getMainWindow(), SshSupportResources.format("HOST_REMOVE_MESSAGE", host.getName()),
            SshSupportResources.getString("HOST_REMOVE_TITLE"), null, true)) {
          sshClient.getStore().removeHost(host.getName());
        }
      } else if (selection instanceof SshTunnelElement) {
        final TunnelDescriptor tunnel = ((SshTunnelElement) selection).getTunnel();
        if (MessageDialog.confirm(Ide.getMainWindow(), SshSupportResources.format("TUNNEL_REMOVE_MESSAGE", tunnel.getName()),
            SshSupportResources.getString("TUNNEL_REMOVE_TITLE"), null, true)) {
          sshClient.getStore().removeTunnel(tunnel.getHost(), tunnel.getName());
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns the single selected element when exactly one is selected and it is an SSH node,
   * otherwise null. For example, two selected hosts give null.
   */
  private SshBaseElement getContextSelection(Context context)
  {
    SshBaseElement selection = null;
    Element[] elements = context.getSelection();
    if (elements != null && elements.length == 1 && elements[0] instanceof SshBaseElement) {
      selection = (SshBaseElement) elements[0];
    }
    return selection;
  }

  /**
   * Enablement is judged from the first selected element only; single records whether it is the
   * only one. A return of true means this controller handled the command.
   */
  @Override
  public boolean update(IdeAction action, Context context)
  {
    Element element = null;
    boolean single = false;

    Element[] elements = context.getSelection();
    if (elements != null && elements.length > 0) {
      element = elements[0];
      single = (elements.length == 1) ? true : false;
    }

    int commandId = action.getCommandId();

    // These ids return true without calling setEnabled, so the action keeps whatever enabled state
    // it already had.
    if (commandId == NEW_HOST_ID || commandId == NEW_LOCAL_TUNNEL_ID || commandId == NEW_REMOTE_TUNNEL_ID || commandId == REMOVE_ID || commandId == TEST_ID) {
      return true;
    }

    // Enabled only when the first selected host or tunnel is not open. Disconnect below is its
    // mirror, so for a host or tunnel exactly one of the two is enabled.
    if (commandId == CONNECT_ID) {
      boolean enable = false;
      if (element instanceof SshHostElement) {
        final HostDescriptor host = ((SshHostElement) element).getHost();
        enable = !sshClient.isConnectionOpen(host);
      } else if (element instanceof SshTunnelElement) {
        final TunnelDescriptor tunnel = ((SshTunnelElement) element).getTunnel();
        enable = !sshClient.isTunnelOpen(tunnel);
      }
      action.setEnabled(enable);
      return true;
    }

    if (commandId == DISCONNECT_ID) {
      boolean enable = false;
      if (element instanceof SshHostElement) {
        final HostDescriptor host = ((SshHostElement) element).getHost();
        enable = sshClient.isConnectionOpen(host);
      } else if (element instanceof SshTunnelElement) {
        final TunnelDescriptor tunnel = ((SshTunnelElement) element).getTunnel();
        enable = sshClient.isTunnelOpen(tunnel);
      }
      action.setEnabled(enable);
      return true;
    }

    if (commandId == 56) {
      View view = context.getView();
      // Handles command 56 only when the view id's type is the SSH navigator window, and then
      // enables it only for a single host or tunnel. In any other view, control falls through to
      // return false.
      if ("SshNavigatorWindow".equals(new ViewId(view.getId()).getType())) {
        if (single && (element instanceof SshHostElement || element instanceof SshTunnelElement)) {
          action.setEnabled(true);
        } else {
          action.setEnabled(false);
        }
        return true;
      }
    }
    return false;
  }

}
