package oracle.dbtools.raptor.usages;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.usages.res.Messages;
import oracle.dbtools.raptor.usages.ui.UsagesPrefsPanel;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.docking.WindowManagerStartingController;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.javatools.dialogs.ExceptionDialog;

/**
 * Prompts the user to opt in or out of usage tracking and sets the preference accordingly. While the splash screen is
 * showing or the IDE is still starting, it checks again every second, and after about 7 seconds of waiting the dialog
 * is shown anyway.
 * 
 */
public class OptInHandler
{
  private int maxCountWait = 7; // max number of checks before the dialog is shown anyway.
  private static final int timeInterval = 1000;// 1000 ms = 1 second.
  private AtomicInteger count = new AtomicInteger(0);
  private Timer timer;

  public void showPrompt()
  {
    timer = new Timer();
    timer.schedule(new DialogWaitingTask(), 0);
  }

  private Runnable showDialog()
  {
    return new Runnable()
    {

      @Override
      public void run()
      {
        Namespace namespace = new Namespace();
        namespace.put("generic-PropertyStorage", Preferences.getPreferences());
        TraversableContext tc = new TraversableContext(namespace, TraversableContext.FORWARD_TRAVERSAL);
        UsagesPrefsPanel panel = new UsagesPrefsPanel(false);
        panel.onEntry(tc);
        JEWTDialog dialog = JEWTDialog.createDialog(Ide.getMainWindow(), Messages.getString("USAGES_OPT_IN_OUT_DIALOG_TITLE"),
                                                    JEWTDialog.BUTTON_OK);
        dialog.setResizable(true);
        dialog.setContent(panel);
        dialog.setInitialFocus(panel.getDefaultFocusComponent());
        dialog.setMaximumInitialSize(400, 300);
        dialog.pack();
        dialog.runDialog();
        try
        {
          panel.onExit(tc);
        }
        catch (TraversalException e)
        {
          ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), e);
        }
      }
    };
  }

  /**
   * Task that waits while the splash screen is showing or the IDE is starting, at most for the maximum count of
   * checks, before displaying the usage tracking on/off dialog window.
   * 
   * 
   */
  private class DialogWaitingTask extends TimerTask
  {

    @Override
    public void run()
    {
      WindowManagerStartingController controller = WindowManagerStartingController.getInstance();
      if (controller != null && (controller.isSplashScreenShowing() || controller.isStarting())
          && count.get() <= maxCountWait)
      {
        count.incrementAndGet();
        timer.schedule(new DialogWaitingTask(), timeInterval);
        return;
      }
      timer.cancel();
      SwingUtilities.invokeLater(showDialog());
      if (Boolean.getBoolean("ide.debugbuild"))
      {
        Logger.getAnonymousLogger().info("Usage Tracker window shown after " + count + " sec. SplashScreen showing :"
                                         + (controller != null && controller.isSplashScreenShowing()));
      }
      count = new AtomicInteger(11);
    }
  }
}
