/*
 * Base for actions that ask the user for a file through a JavaFX save dialog parented to the
 * window of the panel's root node. The nested Listener stores the context on load. getScene and
 * selectFile need that context, and they need a root object that is a Node. selectFile turns the
 * accepted extensions into one named filter and then adds an all-files filter after it.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import java.io.File;
import java.util.List;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.FileChooser;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * JavaFx file-selection action. The user selects a file through a system dialog.
 *
 */
public abstract class AbstractFileSelectionAction implements Action {

  protected abstract class Listener implements InstanceListener {
    @Override
    public void onLoad(Context context) {
      AbstractFileSelectionAction.this.context = context;
    }
  }

  private Context context;

  protected AbstractFileSelectionAction() {
  }

  protected Scene getScene() {
    return ((Node) context.getRootObject()).getScene();
  }

  protected File selectFile(String title, String filterDescription, Set<String> knownExtensions, List<String> extensions) {
    StringBuilder builder = new StringBuilder();
    FileChooser chooser = new FileChooser();

    for (String extension : extensions) {
      appendFormatName(chooser, builder, knownExtensions, extension);
    }

    chooser.setTitle(title);
    if (builder.length() > 0) {
      chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(filterDescription, builder.toString().split(", ")));
    }
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(MetricsResources.getString("METRICS_ALL_FILES_FILTER_NAME"), "*.*"));

    // Returns the chosen file, or null when the dialog is cancelled.
    return chooser.showSaveDialog(getScene().getWindow());
  }

  private void appendFormatName(FileChooser chooser, StringBuilder builder, Set<String> knownExtensions, String extension) {
    // An extension is accepted when knownExtensions is null or holds it as given or in upper case.
    // With knownExtensions {"CSV"} and extensions [csv, xml], only csv is kept: the filter becomes
    // "*.csv" and the initial name "*.CSV". Only the first accepted extension sets the initial
    // name.
    if ((knownExtensions == null) || knownExtensions.contains(extension) || knownExtensions.contains(extension.toUpperCase())) {
      if (builder.length() > 0) {
        builder.append(", ");
      }
      builder.append("*.");
      builder.append(extension);

      if (chooser.getInitialFileName() == null) {
        if ((knownExtensions == null) || knownExtensions.contains(extension)) {
          chooser.setInitialFileName("*." + extension);
        } else if (knownExtensions.contains(extension.toUpperCase())) {
          chooser.setInitialFileName("*." + extension.toUpperCase());
        }
      }
    }
  }

}
