/*
 * Wraps one HBox holding a label, a choice box and a button, and reports that box's sizes as its
 * own. The three controls are created once in the field initializers and exposed through read-only
 * properties, so callers configure them rather than swap them; the text and graphic accessors
 * forward straight to the controls' own properties, so bindings act on the controls directly.
 */
package oracle.dbtools.raptor.metrics.control;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * Panel that has a label, a choice-box of values, and a button, laid out in a row.
 */
public class ChoiceAction<T> extends Region {

   private final HBox hbox;

   /**
    * Each property holds a control made here and never reassigned in this class; it is handed out
    * only as a ReadOnlyObjectProperty.
    */
   private final ObjectProperty<Label> labelProperty = new SimpleObjectProperty<Label>(new Label());
   private final ObjectProperty<ChoiceBox<T>> choiceBoxProperty = new SimpleObjectProperty<ChoiceBox<T>>(new ChoiceBox<T>());
   private final ObjectProperty<Button> buttonProperty = new SimpleObjectProperty<Button>(new Button());

   /**
    * Creates the label, choice-box and button inside a horizontal box.
    */
   public ChoiceAction() {
      hbox = new HBox();
      // Style class so stylesheets can target the inner row apart from this region.
      hbox.getStyleClass().add("hbox");

      // A maximum of Double.MAX_VALUE lets the label stretch to the full row height; a minimum of
      // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so it never shrinks below its
      // preferred size.
      getLabel().setMaxHeight(Double.MAX_VALUE);
      getLabel().setMinHeight(Double.NEGATIVE_INFINITY);
      getLabel().setMinWidth(Double.NEGATIVE_INFINITY);

      getChoiceBox().setMaxHeight(Double.MAX_VALUE);
      getChoiceBox().setMinHeight(Double.NEGATIVE_INFINITY);
      getChoiceBox().setMinWidth(Double.NEGATIVE_INFINITY);

      // The button gets the same minimum rule but no unbounded maximum height, so it keeps its
      // default maximum instead of filling the row.
      getButton().setMinHeight(Double.NEGATIVE_INFINITY);
      getButton().setMinWidth(Double.NEGATIVE_INFINITY);

      hbox.getChildren().addAll(getLabel(), getChoiceBox(), getButton());
      getChildren().add(hbox);
   }


   public String getLabelText() {
      return getLabel().getText();
   }

   public void setLabelText(String value) {
      getLabel().setText(value);
   }

   public StringProperty labelTextProperty() {
      return getLabel().textProperty();
   }


   public String getButtonText() {
      return getButton().getText();
   }

   public void setButtonText(String value) {
      getButton().setText(value);
   }

   public StringProperty buttonTextProperty() {
      return getButton().textProperty();
   }


   public Node getButtonGraphic() {
      return getButton().getGraphic();
   }

   public void setButtonGraphic(Node value) {
      getButton().setGraphic(value);
   }

   public ObjectProperty<Node> buttonGraphicProperty() {
      return getButton().graphicProperty();
   }


   public Label getLabel() {
      return labelProperty.get();
   }

   public ReadOnlyObjectProperty<Label> labelProperty() {
      return labelProperty;
   }


   public ChoiceBox<T> getChoiceBox() {
      return choiceBoxProperty.get();
   }

   public ReadOnlyObjectProperty<ChoiceBox<T>> choiceBoxProperty() {
      return choiceBoxProperty;
   }


   public Button getButton() {
      return buttonProperty.get();
   }

   public ReadOnlyObjectProperty<Button> buttonProperty() {
      return buttonProperty;
   }


   /**
    * Every size query is forwarded to the HBox with -1, meaning no constraint in the other
    * dimension, so the width or height passed in is ignored.
    */
   protected double computeMaxHeight(double height) {
      return hbox.maxHeight(-1);
   }

   protected double computeMaxWidth(double width) {
      return hbox.maxWidth(-1);
   }

   protected double computePrefHeight(double width) {
      return hbox.prefHeight(-1);
   }

   protected double computePrefWidth(double height) {
      return hbox.prefWidth(-1);
   }

   protected double computeMinHeight(double width) {
      return hbox.minHeight(-1);
   }

   protected double computeMinWidth(double height) {
      return hbox.minWidth(-1);
   }


   protected void layoutChildren() {
      // Gives the HBox the whole region, aligned left and top, with no baseline offset.
      layoutInArea(hbox, 0, 0, getWidth(), getHeight(), 0, HPos.LEFT, VPos.TOP);
   }

}
