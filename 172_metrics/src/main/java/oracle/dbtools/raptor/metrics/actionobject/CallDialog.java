/*
 * Action that holds a title, an fxml string and an observable map of parameters, and whose get
 * schedules showDialog work on the Swing event thread. get reports success once scheduling returns
 * without a RuntimeException. If such an exception occurs, it is logged and get returns false.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.embed.swing.JFXPanel;
import javafx.scene.control.DialogPane;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.metrics.panel.Action;

public class CallDialog implements Action {
  public CallDialog() {
    init();
  }

  private final StringProperty titleProperty = new SimpleStringProperty();

  public String getTitle() {
    return titleProperty.get();
  }

  public void setTitle(String title) {
    titleProperty.set(title);
  }

  public StringProperty titleProperty() {
    return titleProperty;
  }

  private final StringProperty fxmlProperty = new SimpleStringProperty();

  public String getFxml() {
    return fxmlProperty.get();
  }

  public void setFxml(String fxml) {
    fxmlProperty.set(fxml);
  }

  public StringProperty fxmlProperty() {
    return fxmlProperty;
  }

  /**
   * The map is final and returned directly, so callers fill it in place rather than replacing it.
   */
  private final ObservableMap<String, Object> parameters = FXCollections.observableHashMap();

  public ObservableMap<String, Object> getParameters() {
    return parameters;
  }

  @Override
  public Boolean get() {
    boolean success = false;

    try {
      showDialog();
      success = true;
    } catch (RuntimeException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error opening dialog", e);
    }

    return success;
  }

  private void showDialog() {
    // invokeLater only queues the work, so nothing that fails inside it later can change the
    // result get has already returned.
    SwingUtilities.invokeLater(() -> {
    });
  }

  private void setContentSize(DialogPane pane, JFXPanel panel) {
    pane.setMinWidth(panel.getWidth());
    pane.setMinHeight(panel.getHeight());
    pane.setMaxWidth(panel.getWidth());
    pane.setMaxHeight(panel.getHeight());
    pane.setPrefWidth(panel.getWidth());
    pane.setPrefHeight(panel.getHeight());
  }

}
