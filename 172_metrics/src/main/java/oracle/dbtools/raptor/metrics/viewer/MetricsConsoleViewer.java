/*
 * Swing panel that embeds a JavaFX scene showing the metrics console, with one instance shared
 * through getInstance. start and stop each post their work to the FX application thread. start
 * builds the scene once and registers the console's listener list with DXService, and stop
 * unregisters that same list. Because runLater executes in posting order, a stop runs after any
 * start posted before it.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.BoxLayout;

import oracle.dbtools.raptor.metrics.console.ConsoleModel;
import oracle.dbtools.raptor.metrics.console.ConsolePane;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;

/**
 * Console view for FMDE
 */
public class MetricsConsoleViewer extends AbstractPanelAdapter
{
    private static MetricsConsoleViewer viewer = null;

    /**
     * volatile because the Swing side creates the panel while the FX thread later sets its scene.
     */
    private volatile JFXPanel fxPanel;

    private ConsolePane consolePane;
    private ConsoleModel consoleModel;
    private Scene scene;
    private DXListenerList listeners;
    private boolean uiInitialized;

    /**
     * synchronized, so concurrent first calls create only one viewer.
     */
    public static synchronized MetricsConsoleViewer getInstance()
    {
        if(viewer == null)
            viewer = new MetricsConsoleViewer();

        return viewer;
    }

    private MetricsConsoleViewer()
    {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        fxPanel = new JFXPanel();
        add(fxPanel);
    }

    /**
     * Start the console updates
     */
    public void start()
    {
        // initUI must run first here, because it creates the listener list that is then
        // registered.
        Platform.runLater(() ->
                          {
                              try
                              {
                                  initUI();
                                  DXService.registerListeners(listeners);
                              }
                              catch(RuntimeException e)
                              {
                                  Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE,"error creating FX viewer UI", e);
                              }
                          }
                         );
    }

    /**
     * Stop the console updates
     */
    public void stop()
    {
        Platform.runLater(() ->
                          {
                              try
                              {
                                  // Unregisters the list that initUI created; on the FX thread
                                  // this runs after any earlier start.
                                  DXService.unregisterListeners(listeners);
                              }
                              catch(RuntimeException e)
                              {
                                  Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE,"error creating FX viewer UI", e);
                              }
                          }
                         );
    }
    private void initUI()
    {
        // Guards against rebuilding on every start, so the model, pane and listener list stay the
        // same across show and hide cycles, and stop unregisters the very list that start
        // registered.
        if(!uiInitialized)
        {
            consoleModel = new ConsoleModel();
            consolePane = new ConsolePane(consoleModel);
            listeners = new DXListenerList();
            consoleModel.addActivityListener(listeners);
            scene = new Scene(consolePane);
            fxPanel.setScene(scene);

            uiInitialized = true;
        }
    }
}
