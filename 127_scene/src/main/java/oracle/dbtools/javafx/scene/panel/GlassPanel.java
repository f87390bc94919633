/*
 * Overlay control whose layout comes from GlassPanel.fxml through CustomControl; showBusy toggles
 * the progress indicator injected from that file.
 */
package oracle.dbtools.javafx.scene.panel;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.BorderPane;

import oracle.dbtools.javafx.scene.CustomControl;

public class GlassPanel extends CustomControl {

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private BorderPane glassPanel;

    @FXML
    private ProgressIndicator busyIndicator;

    @FXML
    void initialize() {
        // This check runs only when assertions are enabled.
        assert glassPanel != null : "fx:id=\"glassPanel\" was not injected: check your FXML file 'GlassPanel.fxml'.";

    }

    /**
     * Changes visibility only, so the indicator stays managed and keeps its space in the layout.
     */
    public void showBusy(final boolean busy) {
        busyIndicator.setVisible(busy);
    }
}
