/*
 * Hosts a JavaFX GridSummaryPane, fed by a SummaryDataProvider built on the given JDBC connection,
 * inside a Swing panel. The constructor stores the connection, starts scene building on the JavaFX
 * thread, turns off implicit exit and registers the class-wide hook that exits the JavaFX
 * platform. A resize listener keeps the grid sized to the panel.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.Connection;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;

import oracle.dbtools.raptor.timesten.performancemonitor.data.SummaryDataProvider;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

public class JFXPerformanceMonitorPane extends JFXPanel {
    private static final long serialVersionUID = 1L;
    private Connection connection;
    private GridSummaryPane pane;
    private ShutdownHook fxShutdownHook;
    // One hook is shared by all panes so that it is registered once and holds no pane.
    private static final ShutdownHook FX_SHUTDOWN_HOOK = new ShutdownHook(){
        public boolean canShutdown() {
            return true;
        }

        public void shutdown() {
            Platform.runLater(new Runnable() {
                public void run() {
                    Platform.exit();
                }
            });
        }
    };

    public JFXPerformanceMonitorPane(Connection connection) {
        this.connection = connection;
        init();
        // Keeps JavaFX running when its windows close; the hook ends it when the IDE exits.
        Platform.setImplicitExit(false);
        fxShutdownHook = FX_SHUTDOWN_HOOK;
        // Each construction removes and re-adds the same static hook object rather than
        // registering a new one.
        ExitCommand.removeShutdownHook(fxShutdownHook);
        ExitCommand.addShutdownHook(fxShutdownHook);
    }

    private void init() {
        if (Platform.isFxApplicationThread()) {
            setUpFx();
        } else {
            // Queued when called off the FX thread, so pane and the scene are assigned only after
            // this runnable runs.
            Platform.runLater(new Runnable() {
                public void run() {
                    setUpFx();
                }
            });
        }
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // Min, max and preferred are all set to the panel's width and height so layout
                // cannot grow or shrink the grid beyond it.
                Platform.runLater(new Runnable() {
                    public void run() {
                        pane.setMinSize(e.getComponent().getWidth(), e.getComponent().getHeight());
                        pane.setMaxSize(e.getComponent().getWidth(), e.getComponent().getHeight());
                        pane.setPrefSize(e.getComponent().getWidth(), e.getComponent().getHeight());
                    }
                });
            }
        });
    }


    private void setUpFx() {
        Scene scene = new Scene(new Group());
        String styleSheet = getClass().getResource("ottPerformanceStyle.css").toExternalForm();
        scene.getStylesheets().add(styleSheet);
        SummaryDataProvider provider = new SummaryDataProvider(connection);
        // The grid receives this panel along with the provider, giving it a reference back to its
        // Swing host.
        pane = new GridSummaryPane(this, provider);
        ((Group)scene.getRoot()).getChildren().add(pane);
        setScene(scene);
    }
    
    public void refreshPane(){
        if(Platform.isFxApplicationThread()){
            
        }
    }
}
