package oracle.dbtools.raptor.metrics.action;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.DialogPane;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.metrics.facet.MetricsPanel;
import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DialogPanelObject;
import oracle.dbtools.raptor.metrics.panel.NamedValues;
import oracle.ide.Ide;

/**
 * Action implementation to open FXML dialog, whose content, usually buttons are defined by optional button consumer.
 */
public class CallDialogAction extends AbstractContextObject implements Action {

    /** FXML resource to be loaded */
    private final StringProperty fxmlProperty = new SimpleStringProperty();
    
    /** Dialog title */
    private final StringProperty titleProperty = new SimpleStringProperty();
    
    /** The current context to this action */
    private Context context;
    
    /**
     * Return the FXML resouce.
     * 
     * 
     * @return The FXML resource
     */
    public String getFxml() {
        return fxmlProperty.get();
    }

    /**
     * Set the FXML resource.
     * 
     * @param fxml The FXML resource
     */
    public void setFxml(String fxml) {
        this.fxmlProperty.set(fxml);
    }

    /**
     * Return the FXML resource property.
     * 
     * 
     * @return The FXML resource property
     */
    public StringProperty fxmlProperty() {
        return fxmlProperty;
    }

    /**
     * Return the dialog title.
     * 
     * 
     * @return The dialog title
     */
    public String getTitle() {
        return titleProperty.get();
    }
    
    /**
     * Set the dialog title property.
     * 
     * @param title The dialog title
     */
    public void setTitle(String title) {
        this.titleProperty.set(title);
    }
    
    /**
     * Return the dialog title property.
     * 
     * 
     * @return The dialog title property
     */
    public StringProperty titleProperty() {
        return titleProperty;
    }
    
    @Override
    public Boolean call(NamedValues values) {
        boolean result = false;
        
        try {
            // Only failures thrown while queuing are caught; errors inside the later UI callbacks
            // are not logged here, and true is returned once the work is queued.
            showDialog();
            result = true;
        } catch ( RuntimeException e ) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "error opening dialog", e);
        }
        
        return result;
    }
    
    @Override
    protected void onInit(Context context) {
        this.context = context;
    }

    /**
     * Show the FXML resource in a dialog
     */
    private void showDialog() {
        // Dialog and panel are built on the Swing thread, the FX content on the JavaFX thread,
        // then display goes back to Swing; each step runs after the previous one has completed.
        SwingUtilities.invokeLater(() -> {
            
            JDialog dialog = new JDialog(Ide.getMainWindow(), true);
            JFXPanel fxPanel = new JFXPanel();
            
            // initialise on JavaFX thread
            Platform.runLater(() -> {
                
                // create root panel
                final DialogPane dialogPane = new DialogPane();
                
                // create view and translator
                final MetricsPanel panel = MetricsPanel.newBuilder(context.getClassLoader(), context.getPathResolver().getTemplatePath(), getFxml())
                        .connectionName(context.getConnectionName())
                        .css(context.getCss())
                        .bundleBaseName(context.getBundleBaseName()).build();
                
                // add CSS support
                String cssPath = context.getPathResolver().process(context.getCss());
                // getResource returns null when the CSS path is not on the class loader, which
                // throws on the FX thread.
                String cssUrl = context.getClassLoader().getResource(cssPath).toExternalForm();
                dialogPane.getStylesheets().add(cssUrl);
                
                // initialise content
                panel.start();

                // add buttons and handlers
                Iterable<DialogButton> buttons = context.getFacet(DialogPanelObject.class, panel.getRoot().getProperties()).getButtons(DialogButton.class);
                // Each button adds its button type to the pane, so buttons must be attached before
                // the pane is placed in the scene.
                for ( DialogButton i : buttons ) {
                    i.onCreateDialog(dialog, dialogPane);
                }
                
                // add to view
                dialogPane.setContent(panel);
                fxPanel.setScene(new Scene(dialogPane));
    
                // do ui work on swing thread
                SwingUtilities.invokeLater(() -> {
                    // configure layout and display
                    fxPanel.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentResized(ComponentEvent event) {
                            // resize dialog pane from Swing component
                            // this implicitly updates all internal components
                            Platform.runLater(() -> setContentSize(dialogPane, fxPanel));
                        }
                    });
                    
                    dialog.setTitle(getTitle());
                    dialog.setContentPane(fxPanel);
                    dialog.pack();
                    dialog.setLocationRelativeTo(Ide.getMainWindow());
                    // The dialog is modal, so this blocks the Swing event handler until a button
                    // hides it.
                    dialog.setVisible(true);
                        
                });
            });
        });
    }
    
    /**
     * Set content size from the {@link JFXPanel} within its parent {@link JDialog}.
     * 
     * @param dialogPane The dialog pane
     * @param fxPanel The JavaFX panel
     */
    private void setContentSize(DialogPane dialogPane, JFXPanel fxPanel) {
        // Pane min, max and preferred size are all fixed to the panel's current size, e.g. a
        // 600x400 panel yields a 600x400 pane.
        dialogPane.setMinWidth(fxPanel.getWidth());
        dialogPane.setMinHeight(fxPanel.getHeight());
        dialogPane.setMaxWidth(fxPanel.getWidth());
        dialogPane.setMaxHeight(fxPanel.getHeight());
        dialogPane.setPrefWidth(fxPanel.getWidth());
        dialogPane.setPrefHeight(fxPanel.getHeight());
    }

}
