/*
 * Switches a StackPane between a placeholder and a panel built from a template, following the
 * selected property. On load, the listener stores the context. On open, it adds the placeholder to
 * the stack, shows the panel at once if already selected, and starts watching selection. On close,
 * it reshows the placeholder and stops watching. getInstance builds the panel on first need and
 * adds it hidden to the stack. Showing the panel enables its data stream, and hiding it disables
 * the stream only when stopOnDeselect is set. Load must come before the panel is built, since
 * getInstance reads the stored context.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;
import oracle.dbtools.raptor.metrics.panel.PanelTemplate;
import oracle.dbtools.raptor.metrics.panel.TemplateInstance;

public class OptionMonitor implements Monitor {

    protected class Listener implements InstanceListener {

        /**
         * Kept so onClose removes the same listener that onOpen added.
         */
        private ChangeListener<Boolean> selectionListener;

        @Override
        public void onLoad(Context context)
        {
            // Stored for getInstance, which needs it to find the stack when the panel is first
            // built.
            OptionMonitor.this.context = context;
        }

        @Override
        public void onOpen(Context context)
        {
            StackPane stack = context.getLinkedTarget(StackPane.class, OptionMonitor.this);
            // Built from the graphic and text as they stand at open time, so later changes to
            // those properties appear only at the next open.
            unselectedPane = createUnselectedPanel();
            stack.getChildren().add(unselectedPane);

            // Covers a monitor that opens already selected, since the listener below reacts only
            // to later changes.
            if (isSelected()) {
                TemplateInstance<Parent> inst = getInstance();
                if (inst != null) {
                    inst.getRootObject().setVisible(true);
                    inst.getContext().setDataStreamEnabled(true);
                    unselectedPane.setVisible(false);
                }
            }
            selectionListener = (o, v1, v2) -> {
                // getInstance may return null if the template yields no panel, in which case the
                // placeholder stays shown.
                if (!v2) {
                    TemplateInstance<Parent> inst = getInstance();
                    unselectedPane.setVisible(true);
                    if (inst != null) {
                        inst.getRootObject().setVisible(false);
                        // With stopOnDeselect false, the hidden panel keeps its data stream
                        // running.
                        if (isStopOnDeselect()) {
                            inst.getContext().setDataStreamEnabled(false);
                        }
                    }
                }
                else {
                    TemplateInstance<Parent> inst = getInstance();
                    if (inst != null) {
                        inst.getRootObject().setVisible(true);
                        unselectedPane.setVisible(false);
                        // Selecting always re-enables the stream, undoing any stop made on
                        // deselect.
                        inst.getContext().setDataStreamEnabled(true);
                    }
                }
            };
            selectedProperty.addListener(selectionListener);
        }

        @Override
        public void onClose(Context context)
        {
            // The placeholder is reshown and the selection listener added in onOpen removed; the
            // panel instance stays in place.
            unselectedPane.setVisible(true);
            selectedProperty.removeListener(selectionListener);
        }
    }




    public OptionMonitor() {
        init(new Listener());
    }

    /**
     * Built once by getInstance, then reused across selection changes and later opens.
     */
    private TemplateInstance<Parent> panelInstance;
    /**
     * The placeholder from the most recent open. The selection listener and onClose toggle its
     * visibility.
     */
    private Node unselectedPane;
    private Context context;

/**--- Selected --------------------------------------------------------------*/

    private final BooleanProperty selectedProperty = new SimpleBooleanProperty(this, "selector", false);
    public boolean isSelected() { return selectedProperty.get(); }
    public void setSelected(boolean selected) { selectedProperty.set(selected); }
    public BooleanProperty selectedProperty() { return selectedProperty; }




/**--- Panel Template --------------------------------------------------------*/

    private final ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty = new SimpleObjectProperty<PanelTemplate<Parent>>(this, "panelTemplate");
    public PanelTemplate<Parent> getPanelTemplate() { return panelTemplateProperty.get(); }
    public void setPanelTemplate(PanelTemplate<Parent> template) { panelTemplateProperty.set(template); }
    public ObjectProperty<PanelTemplate<Parent>> panelTemplateProperty() { return panelTemplateProperty; }




/**--- Stop On Deselect ------------------------------------------------------*/

    private final BooleanProperty stopOnDeselectProperty = new SimpleBooleanProperty(this, "stopOnDeselect", false);
    public boolean isStopOnDeselect() { return stopOnDeselectProperty.get(); }
    public void setStopOnDeselect(boolean stop) { stopOnDeselectProperty.set(stop); }
    public BooleanProperty stopOnDeselectProperty() { return stopOnDeselectProperty; }




/**--- Unselected Graphic ----------------------------------------------------*/

    private final ObjectProperty<Node> unselectedGraphicProperty = new SimpleObjectProperty<Node>(this, "unselectedGraphic");
    public Node getUnselectedGraphic() { return unselectedGraphicProperty.get(); }
    public void setUnselectedGraphic(Node graphic) { unselectedGraphicProperty.set(graphic); }
    public ObjectProperty<Node> unselectedGraphicProperty() { return unselectedGraphicProperty; }




/**--- Unselected Text -------------------------------------------------------*/

    private final StringProperty unselectedTextProperty = new SimpleStringProperty(this, "unselectedText", "");
    public String getUnselectedText() { return unselectedTextProperty.get(); }
    public void setUnselectedText(String text) { unselectedTextProperty.set(text); }
    public StringProperty unselectedTextProperty() { return unselectedTextProperty; }





/**--- Augmentor Interface ---------------------------------------------------*/

    @Override
    public List<DataObject<?>> getDataObjects(Context context)
    {
        // The monitor owns no data objects of its own. It only enables or disables the stream of
        // the panel instance's context.
        return Collections.emptyList();
    }

    @Override
    public Class<?> getBindToClass() { return StackPane.class; }




/**--- Helper Methods --------------------------------------------------------*/

    private Node createUnselectedPanel()
    {
        GridPane pane = new GridPane();
        pane.setVgap(5);
        // Three equal columns and two half-height rows. Only the middle column is used: the
        // graphic sits at the bottom of the top row and the label at the top of the bottom row, so
        // the two meet at the vertical centre.
        for (int i = 0; i < 3; ++i) {
            ColumnConstraints cc = new ColumnConstraints();
            cc.setPercentWidth(100d / 3);
            pane.getColumnConstraints().add(cc);
        }
        for (int i = 0; i < 2; ++i) {
            RowConstraints rc = new RowConstraints();
            rc.setPercentHeight(50);
            pane.getRowConstraints().add(rc);
        }
        Node selImage = getUnselectedGraphic();
        if (selImage != null) {
            GridPane.setValignment(selImage, VPos.BOTTOM);
            GridPane.setHalignment(selImage, HPos.CENTER);
            pane.add(selImage, 1, 0);
        }
        String selText = getUnselectedText();
        if (selText != null) {
            Label lab = new Label(selText);
            lab.getStyleClass().add("unselected-label");
            // Letting the label fill its cell makes TOP_CENTER centre the text across the whole
            // column.
            lab.setMaxWidth(Double.MAX_VALUE);
            lab.setAlignment(Pos.TOP_CENTER);
            GridPane.setValignment(lab, VPos.TOP);
            GridPane.setHalignment(lab, HPos.CENTER);
            pane.add(lab, 1, 1);
        }
        return pane;
    }

    private TemplateInstance<Parent> getInstance()
    {
        // A null panel from the template is not cached, so the template is asked again on the next
        // call.
        if (panelInstance == null) {
            panelInstance = getPanelTemplate().newPanel();
            if (panelInstance != null) {
                Node pane = panelInstance.getRootObject();
                // Added hidden; callers make it visible and hide the placeholder when selection
                // calls for it.
                pane.setVisible(false);
                context.getLinkedTarget(StackPane.class, this).getChildren().add(pane);
            }
        }
        return panelInstance;
    }

}
