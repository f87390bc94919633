package oracle.ide.osgi.boot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The splash screen's window: the product's name, and below it the panel of its plugin (the
 * progress of the tasks of the start). It is owned by a frame (the hidden window while the IDE
 * starts, then the main window); with the window hook on it stays above its owner.
 */
public class SplashScreenImpl extends JWindow {
  /** A task shown on the splash screen. */
  public interface IProgress {
    void setTitle(String title);

    void setDescription(String description);
  }

  /** A task whose count of steps is known. */
  public interface IDeterminateProgress extends IProgress {
    void incrementProgress(int inc);
  }

  /** What the splash screen shows below the product's name. */
  public interface ISplashScreenPlugin {
    JComponent getComponent();

    void initialize();

    void destroy();
  }

  /** A plugin that shows the tasks of the start, each with its share of the whole bar. */
  public interface IProgressDialog extends ISplashScreenPlugin {
    void allocateIndeterminateProgress(String name, int percentage);

    void allocateDeterminateProgress(String name, int percentage);

    void finalizeDeterminateProgress(String name, int count);

    void finalizeIndeterminateProgress(String name, int count, int timeout);

    void completeProgress(String name);

    IProgress findProgress(String name);
  }

  private final JFrame _owner;
  private final JPanel _content = new JPanel(new BorderLayout());
  private ISplashScreenPlugin _plugin;
  private boolean _windowHook;
  private final WindowAdapter _hook = new WindowAdapter() {
    @Override
    public void windowActivated(WindowEvent e) {
      if (_windowHook && isVisible()) {
        toFront();
      }
    }
  };

  public SplashScreenImpl(JFrame owner) {
    super(owner);
    _owner = owner;
    JLabel name = new JLabel(System.getProperty("ide.product.name", "Database Developer"), SwingConstants.CENTER);
    name.setFont(name.getFont().deriveFont(Font.BOLD, 22f));
    name.setForeground(Color.WHITE);
    JPanel banner = new JPanel(new BorderLayout());
    banner.setBackground(new Color(0x31, 0x4a, 0x6e));
    banner.setPreferredSize(new Dimension(460, 160));
    banner.add(name, BorderLayout.CENTER);
    _content.add(banner, BorderLayout.CENTER);
    _content.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
    setContentPane(_content);
    pack();
    if (owner != null) {
      owner.addWindowListener(_hook);
    }
  }

  /** Runs the work on the event thread and waits for it; a failure is logged with the message. */
  public static void SynchronizeWithEdt(Runnable work, String message) {
    if (SwingUtilities.isEventDispatchThread()) {
      work.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(work);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } catch (InvocationTargetException e) {
      Logger.getLogger(SplashScreenImpl.class.getName()).log(Level.SEVERE, message, e.getCause());
    }
  }

  @Override
  public JFrame getOwner() {
    return _owner;
  }

  /** With the hook on, the splash comes back above its owner whenever the owner is activated. */
  public void setWindowHook(boolean hook) {
    _windowHook = hook;
  }

  public ISplashScreenPlugin getPlugin() {
    return _plugin;
  }

  public void setPlugin(ISplashScreenPlugin plugin) {
    if (_plugin != null) {
      _content.remove(_plugin.getComponent());
    }
    _plugin = plugin;
    if (plugin != null) {
      _content.add(plugin.getComponent(), BorderLayout.SOUTH);
    }
    pack();
  }

  public void initializePlugins() {
    if (_plugin != null) {
      _plugin.initialize();
    }
  }

  public void display(boolean show) {
    setVisible(show);
    if (show) {
      toFront();
    }
  }

  /** Lets go of the plugin and of the owner; dispose closes the window. */
  public void destroy() {
    if (_owner != null) {
      _owner.removeWindowListener(_hook);
    }
    if (_plugin != null) {
      _content.remove(_plugin.getComponent());
      _plugin.destroy();
      _plugin = null;
    }
  }
}
