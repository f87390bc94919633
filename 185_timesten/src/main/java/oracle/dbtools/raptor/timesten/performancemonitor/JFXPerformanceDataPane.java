/*
 * Hosts a JavaFX view inside a Swing panel, showing a PerformanceDataPane for one summary record
 * or a TopSQLPane for a top-SQL list, depending on which constructor ran. Each constructor stores
 * its input and calls setUpPane, which builds the scene on the JavaFX thread and adds a resize
 * listener that keeps the FX region matched to the panel. Instances share one IDE shutdown hook,
 * kept in a static field, that exits the JavaFX platform.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.sql.Connection;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.Region;

import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.dbtools.raptor.timesten.performancemonitor.data.TopSQLCmdBean;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

public class JFXPerformanceDataPane extends JFXPanel {
    private static final long serialVersionUID = 1L;
    private Region pane;
    private Connection conn;
    private ObservableList<TopSQLCmdBean> topSQL;
    private ShutdownHook fxShutdownHook;
    /**
     * Set by the first instance; later instances reuse it and return before registering, so only
     * one hook for this class is added.
     */
    private static ShutdownHook sharedFxShutdownHook;
    private DashboardSummaryInfo info;

    public JFXPerformanceDataPane(DashboardSummaryInfo info) {
        this.info = info;
        setUpPane();
    }

    public JFXPerformanceDataPane(ObservableList<TopSQLCmdBean> topSQL, Connection conn) {
        this.topSQL = topSQL;
        this.conn = conn;
        setUpPane();
    }



    private void setUpPane() {
        init();
        // Keeps the JavaFX runtime alive after its last window closes, since an exited runtime
        // cannot be restarted; the shutdown hook ends it instead.
        Platform.setImplicitExit(false);
        if (sharedFxShutdownHook != null) {
            fxShutdownHook = sharedFxShutdownHook;
            return;
        }
        fxShutdownHook = new ShutdownHook(){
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
        ExitCommand.removeShutdownHook(fxShutdownHook);
        sharedFxShutdownHook = fxShutdownHook;
        ExitCommand.addShutdownHook(fxShutdownHook);
    }

    private void init() {
        // Scene building must happen on the FX thread; when called from Swing it is queued, so
        // pane stays null until that runnable runs.
        if (Platform.isFxApplicationThread()) {
            setUpFx();
        } else {
            Platform.runLater(new Runnable() {
                public void run() {
                    setUpFx();
                }
            });
        }
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                // Posted to the FX thread because FX nodes may only be changed there; min, max and
                // preferred are all set, so a panel resized to 800x600 pins the region at exactly
                // 800x600.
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
        // With info set the summary pane is built; the top-SQL pane is used only when info is
        // null.
        if (info != null) {
            pane = new PerformanceDataPane(info);
        } else if (topSQL != null) {
            pane = new TopSQLPane(topSQL, conn);
        }
        ((Group)scene.getRoot()).getChildren().add(pane);
        setScene(scene);
    }
}
