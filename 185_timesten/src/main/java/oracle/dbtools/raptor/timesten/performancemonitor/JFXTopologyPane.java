/*
 * Hosts a JavaFX TopologyInfoSplitPane inside a Swing panel and exposes it through
 * getTopologyPane. Construction follows the same order as the other JavaFX host panels: store the
 * connection, build the scene on the FX thread, disable implicit exit, then re-register a static
 * hook that exits the JavaFX platform on IDE shutdown. A resize listener keeps the split pane
 * sized to the panel.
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
import oracle.dbtools.raptor.timesten.performancemonitor.distribution.TopologyInfoSplitPane;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;

public class JFXTopologyPane extends JFXPanel {
    private static final long serialVersionUID = 1L;
    private Connection connection;
    private TopologyInfoSplitPane pane;
    private ShutdownHook fxShutdownHook;
    /**
     * Declared in a static context, so every topology pane registers the same hook object and the
     * hook holds no reference to any pane.
     */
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

    public JFXTopologyPane(Connection connection){
        this.connection = connection;
        init();
        Platform.setImplicitExit(false);
        fxShutdownHook = FX_SHUTDOWN_HOOK;
        ExitCommand.removeShutdownHook(fxShutdownHook);
        ExitCommand.addShutdownHook(fxShutdownHook);
    }

    private void init(){
        if (Platform.isFxApplicationThread()) {
            setUpFx();
        }else{
            Platform.runLater(new Runnable() {
                public void run() {
                    setUpFx();
                }
            });
        }
        addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent e) {
                // Runs the size change on the FX thread; min, max and preferred are set alike so
                // the split pane tracks the panel exactly.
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
    
    private void setUpFx(){
        Scene scene = new Scene(new Group());
        String styleSheet = getClass().getResource("ottPerformanceStyle.css").toExternalForm();
        scene.getStylesheets().add(styleSheet);
        SummaryDataProvider provider = new SummaryDataProvider(connection);
        // The connection goes to both the provider and the split pane, so both work against the
        // same JDBC connection.
        pane = new TopologyInfoSplitPane(connection, provider);
        ((Group)scene.getRoot()).getChildren().add(pane);
        setScene(scene); 
    }
    
    /**
     * Returns null until setUpFx has run, which can be after the constructor returns when it was
     * called off the FX thread.
     */
    public TopologyInfoSplitPane getTopologyPane(){
        return this.pane;
    }

}
