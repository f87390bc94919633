package oracle.ide.osgi.boot.api;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import oracle.ide.osgi.boot.OracleIdeLauncher;
import oracle.ide.osgi.boot.SplashScreenImpl;
import oracle.ide.osgi.boot.SplashScreenProgressPlugin;

/**
 * SplashScreen is the main API class for controlling an OracleIDE splash screen.
 * 
 * In order to use the SplashScreen/ProgressPlugin model, you need to 
 * 1. Create the hidden window using the static method createInstance(), passing in an IHiddenWindowFactory
 * that creates an OracleIDE-specific hidden window.
 * 
 * 2. Only one instance of the SplashScreen per JVM can be created.
 * 
 * 3. Call SplashScreen.display(true) to turn on the splash screen.
 * 
 * 4. Create allocations using allocateIndeterminateProgress/allocateDeterminateProgress, which will display
 * the name of the task  in the Title field and a tip in the description field.
 * 
 * 5. For determinate allocations, call updateProgressDescription()/updateProgress()
 *    For indeterminate allocations, there will be a brief pause during its initialization, after which
 * the progress bar will revert to the default state of a continuous bouncing line.
 * 
 *  
 */
public final class SplashScreen {
    /**
     * All state is static, so one splash screen exists per JVM; the instance only gives access to
     * it.
     */
    private static SplashScreen _instance = null;
    private static Object _instanceMonitor = new Object();
    private static SplashScreenImpl _splashScreen = null;
    private static JFrame _mainWindow = null;
    private static JFrame _hiddenWindow = null;
    private static boolean _initialized = false;
    private static AtomicBoolean _showing = new AtomicBoolean(false);

    private SplashScreen() {
    }

    /**
     * Create the only instance of the SplashScreen class.
     *
     * @param hiddenWindowFactory Factory that will create and return a hidden
     *                            JFrame to be used by the splashScreen, and
     *                            the IDE's Main Window.
     */
    public static SplashScreen createInstance(IHiddenWindowFactory hiddenWindowFactory) {
        SplashScreen screen;
        // A second create throws even while the first still holds the instance; only destroy
        // clears it for reuse.
        synchronized (_instanceMonitor) {
            if (_instance != null) {
                throw new IllegalStateException("SplashScreen can only be initialized once.");
            }

            /// Can only access and create certain AWT function on the EDT.
            final IHiddenWindowFactory lhiddenWindowFactory = hiddenWindowFactory;
            Runnable work = 
                new Runnable() {
                    @Override
                    public void run() {
                        /// Mac OS X may shot down or give focus to another application if no window is open.  Therefore we create an invisible,
                        /// disposible window to use temporarily until the main splash screen and IDE main window are shown.
                        _hiddenWindow = lhiddenWindowFactory.getHiddenWindow();
                        _splashScreen = new SplashScreenImpl(_hiddenWindow);
                    }
            };
            // Waits for the EDT to build both windows, so _splashScreen is set before it is used
            // on the next line.
            SplashScreenImpl.SynchronizeWithEdt(work, "Problem creating splash screen on ETD.");

            _splashScreen.setLocationRelativeTo(null);
            _splashScreen.setWindowHook(true);
            _instance = new SplashScreen();
            screen = _instance;
        }
        
        return screen;
    }


    public static SplashScreen getInstance() {
        synchronized (_instanceMonitor) {
            return _instance;
        }
    }

    public static JFrame getOwner() {
        JFrame result = null;

        if (_splashScreen != null) {
            result = _splashScreen.getOwner();
        }

        return result;
    }

    public static void setMainWindow(JFrame value) {
        _mainWindow = value;
        // The listener that moves the splash onto the main window is attached only if a splash
        // screen already exists.
        if (value != null && _splashScreen != null) {
            value.addWindowListener(new MainWindowListener(value));
        }
    }

    public static JFrame getMainWindow() {
        return _mainWindow;
    }

    public static void setHiddenWindow(JFrame value) {
        _hiddenWindow = value;
    }

    public static void destroyHiddenWindow() {
        if (_hiddenWindow != null) {
            _hiddenWindow.setVisible(false);
            _hiddenWindow.dispose();
            _hiddenWindow = null;
        }
    }

    public void display(final boolean value) {
        final SplashScreenImpl splashScreen = getSplashScreenImpl();

        // The first display(true) also shows the hidden window and starts the plugins; later calls
        // just toggle visibility. A display(false) before that goes straight to the impl.
        if (!_initialized && value) {
            _initialized = true;
            Runnable work = 
                new Runnable() {
                    @Override
                    public void run() {
                        // Note:  The hidden window is only made visible here so that a Cocoa menu is properly registered.  (this is a Mac-only problem)
                        if (_hiddenWindow == null) {
                            throw new IllegalStateException("Hidden Window is null.");
                        }

                        _hiddenWindow.setVisible(true);
                        
                        splashScreen.setVisible(true);
                        splashScreen.initializePlugins();
                        // Replaces the flag object rather than setting it, so anyone holding the
                        // old AtomicBoolean keeps seeing the old value.
                        _showing = new AtomicBoolean(true);
                    }
            };
            SplashScreenImpl.SynchronizeWithEdt(work, "Problem showing SplashScreen.");
        } else if (splashScreen != null) {
            splashScreen.display(value);
        }
    }

    public void destroy() {
        // The instance is cleared only if an impl existed, so after a failed create it stays set
        // and createInstance keeps refusing.
        synchronized (_instanceMonitor) {
            if (_splashScreen != null) {
                _splashScreen.display(false);
                _splashScreen.destroy();
                _splashScreen.dispose();
                _splashScreen = null;
                _instance = null;
            }
            
            _showing = new AtomicBoolean(false);
        }
    }

    /// This should be called when the SplashScreen can safely be moved to the main window and update the progress dialogs.
    public void readySplashScreenForMainWindow() {
        SplashScreenImpl splashScreen = getSplashScreenImpl();
        if (splashScreen != null) {
            splashScreen.setWindowHook(false);
        }
    }

    /**
     * Updates the title of a progress dialog.
     */
    public void updateProgressTitle(final String name, final String title) {
        SplashScreenImpl.IProgress progress = findProgress(name);
        if (progress != null) {
            progress.setTitle(title);
        }
    }

    /**
     * Updates the description of a progress dialog.
     */
    public void updateProgressDescription(final String name, final String description,
                                          final int inc) {
        SplashScreenImpl.IProgress progress = findProgress(name);
        // The increment applies only to determinate progress; an indeterminate one just changes
        // its text.
        if (progress != null) {
            progress.setDescription(description);
            if (progress instanceof SplashScreenImpl.IDeterminateProgress) {
                SplashScreenImpl.IDeterminateProgress determinateProgress =
                    (SplashScreenImpl.IDeterminateProgress)progress;
                determinateProgress.incrementProgress(inc);
            }
        }
    }

    /**
     * Updates how much a task is done.
     */
    public void updateProgress(final String name, final int inc) {
        SplashScreenImpl.IProgress progress = findProgress(name);
        if (progress != null &&
            progress instanceof SplashScreenImpl.IDeterminateProgress) {
            SplashScreenImpl.IDeterminateProgress determinateProgress =
                (SplashScreenImpl.IDeterminateProgress)progress;
            determinateProgress.incrementProgress(inc);
        }
    }

    public void allocateIndeterminateProgress(final String name,
                                              final int percentage) {
        SplashScreenImpl.IProgressDialog progress = getPlugin();
        if (progress != null) {
            progress.allocateIndeterminateProgress(name, percentage);
        }
    }

    public void allocateDeterminateProgress(final String name,
                                            final int percentage) {
        SplashScreenImpl.IProgressDialog progress = getPlugin();
        if (progress != null) {
            progress.allocateDeterminateProgress(name, percentage);
        }
    }

    public void finalizeDeterminateProgress(final String name, final int count) {
        SplashScreenImpl.IProgressDialog progress = getPlugin();
        if (progress != null) {
            progress.finalizeDeterminateProgress(name, count);
        }
    }

    public void finalizeIndeterminateProgress(final String name,
                                              final int count,
                                              final int timeout) {
        SplashScreenImpl.IProgressDialog progress = getPlugin();
        if (progress != null) {
            progress.finalizeIndeterminateProgress(name, count, timeout);
        }
    }

    public void completeProgress(final String name) {
        SplashScreenImpl.IProgressDialog progress = getPlugin();
        if (progress != null) {
            progress.completeProgress(name);
        }
    }

    public boolean isShowing() {
      return _showing.get();
    }

    /**
     * Falls back to a new progress plugin when the current one is not a progress dialog, so
     * allocation calls do not silently do nothing.
     */
    private SplashScreenImpl.IProgressDialog getPlugin() {
        SplashScreenImpl.IProgressDialog result = null;
        SplashScreenImpl splashScreen = getSplashScreenImpl();
        if (splashScreen != null) {
            SplashScreenImpl.ISplashScreenPlugin plugin =
                splashScreen.getPlugin();

            if (plugin instanceof SplashScreenImpl.IProgressDialog) {
                result = (SplashScreenImpl.IProgressDialog)plugin;
            }

            if (result == null) {
                result = SplashScreenProgressPlugin.createInstance(splashScreen);
            }
        }

        return result;
    }

    private SplashScreenImpl.IProgress findProgress(String name) {
        SplashScreenImpl.IProgress result = null;
        SplashScreenImpl splashScreen = getSplashScreenImpl();
        if (splashScreen != null) {
            SplashScreenImpl.ISplashScreenPlugin plugin =
                splashScreen.getPlugin();

            if (plugin != null &&
                plugin instanceof SplashScreenImpl.IProgressDialog) {
                SplashScreenImpl.IProgressDialog progress =
                    (SplashScreenImpl.IProgressDialog)plugin;
                result = progress.findProgress(name);
            }
        }

        // Missing progresses, or a missing splash screen, are only logged; update calls then do
        // nothing.
        if (result == null) {
            Logger.getLogger("global").log(Level.WARNING,
                                           String.format("Error loading progress \"%s\"",
                                                         name));
        }
        return result;
    }

    private SplashScreenImpl getSplashScreenImpl() {
        SplashScreenImpl result = null;
        synchronized (_instanceMonitor) {
            result = _splashScreen;
        }

        return result;
    }

    private static final class MainWindowListener implements WindowListener {
        private JFrame _mainWindow;

        public MainWindowListener(JFrame mainWindow) {
            _mainWindow = mainWindow;
        }


        /**
         * Runs once: the listener removes itself, then moves the splash to a new impl owned by the
         * main window, keeping its position and plugin. The old splash is disposed before its
         * owner, the hidden window.
         */
        @Override
        public void windowOpened(WindowEvent e) {
            _mainWindow.removeWindowListener(this);
            synchronized (_instanceMonitor) {
                final JFrame owner = _hiddenWindow;
                _hiddenWindow = null;
                owner.setVisible(false);

                SplashScreenImpl.ISplashScreenPlugin plugin =
                    _splashScreen.getPlugin();

                SplashScreenImpl newSplashScreen =
                    new SplashScreenImpl(_mainWindow);

                final Point location = _splashScreen.getLocation();
                newSplashScreen.setLocation(location);
                newSplashScreen.setPlugin(plugin);
                newSplashScreen.display(true);

                OracleIdeLauncher.disposeSplashScreen();

                // cleanup the original splash screen, without the plugin it handed on.
                _splashScreen.setPlugin(null);
                _splashScreen.destroy();
                _splashScreen.dispose();

                // Clean-up the original splash screen window that is owned by the
                // hidden window.
                _splashScreen = null;
                owner.dispose();

                _splashScreen = newSplashScreen;
            }
        }


        @Override
        public void windowClosing(WindowEvent e) {
        }

        @Override
        public void windowClosed(WindowEvent e) {
        }

        @Override
        public void windowIconified(WindowEvent e) {
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
        }

        @Override
        public void windowActivated(WindowEvent e) {
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
        }
    }

    public interface IHiddenWindowFactory {
        public JFrame getHiddenWindow();
    }
}
