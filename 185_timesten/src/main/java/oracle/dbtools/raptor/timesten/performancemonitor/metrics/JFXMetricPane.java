/*
 * Embeds a JavaFX MetricPane, built from a JDBC connection, inside a Swing component and keeps its
 * size matched to the panel. The constructor runs init, turns off implicit FX exit, and registers
 * one static shutdown hook shared by every panel, which ends the FX platform when the IDE exits.
 * init builds the scene on the FX application thread, either directly or through
 * Platform.runLater. It also forwards Swing resize events to that thread, so the pane field is
 * only read and written there.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.metrics;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.Connection;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;

import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

public class JFXMetricPane extends JFXPanel {

  

    private static final long serialVersionUID = 1L;
    private MetricPane pane;
    private Connection conn;
  
    private ObservableList<TopSQLCmdBean> topSQL;
    /**
     * Static so that the first panel's hook is the only one added to ExitCommand.
     */
    private static ShutdownHook fxShutdownHook;
    private DashboardSummaryInfo info;
    public JFXMetricPane(Connection conn) {
        this.conn=conn;
        setUpPane();
    }
    private void setUpPane() {
  
        init();
        
        // Keeps the FX runtime alive after its last window closes, so closing one metrics editor
        // does not stop FX for later panels; the shutdown hook ends it instead.
        Platform.setImplicitExit(false);

        ShutdownHook hook = new ShutdownHook() {

            @Override
            public boolean canShutdown() {
                // Never blocks IDE exit.
                return true;
            }

            @Override
            public void shutdown() {
                // Platform.exit is queued on the FX thread rather than called from the IDE's exit
                // thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        Platform.exit();
                        
                    }
                });
           
            }


        };
        // The hook is registered once and shared by all panels.
        if (fxShutdownHook == null) {
            fxShutdownHook = hook;
            ExitCommand.addShutdownHook(fxShutdownHook);
        }

    }
    private void init() {
        if (Platform.isFxApplicationThread()) {
            setUpFx();
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    setUpFx();
                }
            });
        }
        // A listener is added each time init runs, which happens once per constructed panel.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // runLater tasks run in the order they were queued, so the setUpFx task queued
                // earlier in init has already set pane before any resize task runs.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                            // A Group gives resizable children their preferred size, so setting
                            // min, max and pref to the panel size, such as 800 by 600, makes the
                            // pane exactly fill the Swing panel.
                            pane.setMinSize(e.getComponent().getWidth(), e.getComponent().getHeight());
                            pane.setMaxSize(e.getComponent().getWidth(), e.getComponent().getHeight());
                            pane.setPrefSize(e.getComponent().getWidth(), e.getComponent().getHeight());   
                    }
                });
            }
        });
    }
    
    /**
     * Must run on the FX thread; the Group root holds the new MetricPane, and setScene attaches
     * the scene to this Swing panel.
     */
    private void setUpFx() {
        Scene scene = new Scene(new Group());
        
        pane = new MetricPane(conn);        
        ((Group)scene.getRoot()).getChildren().add(pane);
        setScene(scene);       
    }

}
