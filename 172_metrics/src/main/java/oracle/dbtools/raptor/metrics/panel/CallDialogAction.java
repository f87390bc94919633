package oracle.dbtools.raptor.metrics.panel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;

/**
 * Opens a modal dialog that hosts a separate MetricsPanel loaded from the fxml property.
 */
public class CallDialogAction  extends AbstractAction {
    private final StringProperty fxmlProperty = new SimpleStringProperty();
    private final StringProperty titleProperty = new SimpleStringProperty();
    private final StringProperty headerTextProperty = new SimpleStringProperty();
    
    public CallDialogAction() {
    }
    
     public String getFxml() {
        return fxmlProperty.get();
    }

    public void setFxml(String fxml) {
        fxmlProperty.set(fxml);
    }

    public StringProperty fxmlProperty() {
        return fxmlProperty;
    }
    
    public String getTitle() {
        return titleProperty.get();
    }

    public void setTitle(String title) {
        titleProperty.set(title);
    }

    public StringProperty titleProperty() {
        return titleProperty;
    }
    
    public String getHeaderText() {
        return headerTextProperty.get();
    }

    public void setHeaderText(String headerText) {
        headerTextProperty.set(headerText);
    }

    public StringProperty headerTextProperty() {
        return headerTextProperty;
    }
    
    /**
     * Set in onInit; handle cannot run before init, because every panel path comes from this
     * context.
     */
    private Context context;

    @Override
    public void handle(Event event) {
        try {
            Dialog dialog = new Dialog();
            dialog.setTitle(getTitle());
            dialog.setHeaderText(getHeaderText());
            // TODO: other configuration???
            
            // Create the panel.
            MetricsPanel panel = MetricsPanel.newBuilder(context.getClassLoader(), context.getPathResolver().getTemplatePath(), getFxml())
                    .connectionName(context.getConnectionName())
                    .css(context.getCss())
                    .bundleBaseName(context.getBundleBaseName())
                    .build();
            
            // Ensure the css is hooked up to the dialog.
            // TODO: When we start supporting different locations for css such as supplemental/page css directories then this will need updating.
            String css = context.getPathResolver().process(context.getCss());
            // getResource returns null when the stylesheet is not found, and the resulting
            // exception is logged and rethrown below.
            String url = context.getClassLoader().getResource(css).toExternalForm();
            DialogPane pane = dialog.getDialogPane();
            pane.getStylesheets().add(url);
            
            // Allow the dialog buttons to wire themselves up to the dialog.
            for (DialogButton button : context.getFacets(DialogButton.class, panel.getRoot().getProperties())) {
                button.onCreateDialog(dialog);
            }
            
            // Content is set after the buttons are wired, and before showing.
            pane.setContent(panel);
            
            // Start the panel when the dialog is showing and close it when the dialog is hiding so that nothing keeps running after close.
            dialog.setOnShowing((x) -> panel.start());
            dialog.setOnHiding((x) -> panel.close());
            // Blocks until the dialog closes; the hiding handler closes the panel first.
            dialog.showAndWait();
        } catch (RuntimeException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error opening dialog", e);
            // Rethrown after logging so the caller still sees the failure.
            throw e;
        }
    }
    
    @Override
    protected void onInit(Context context) {
        this.context = context;
    }
}
