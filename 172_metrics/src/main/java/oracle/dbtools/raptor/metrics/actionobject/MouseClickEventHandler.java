/*
 * Filters mouse events against a configured pattern before handing them on to the inherited
 * processing. setProperties compares the event's button, its click count and each modifier and
 * button-down flag with this handler's properties, and stops at the first mismatch. Only when
 * every check passes is super.setProperties called, and its result becomes the return value. All
 * criteria are JavaFX properties, so they can be set or bound from markup. The defaults accept a
 * single primary-button click with every modifier and button-down flag false.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class MouseClickEventHandler extends AbstractEventHandler<MouseEvent> {

  /**
   * PRIMARY, SECONDARY and MIDDLE each require that exact MouseButton, while ANY accepts any
   * button other than MouseButton.NONE.
   */
  public enum Button { PRIMARY, SECONDARY, MIDDLE, ANY };
  /**
   * ONE and TWO require a click count of exactly 1 or 2; ANY has no case in setProperties, so the
   * count is not checked at all.
   */
  public enum Clicks { ONE, TWO, ANY };
  
  /*==================
  /
  / "button" property
  /
  */
  private final ObjectProperty<Button> buttonProperty = new SimpleObjectProperty<Button>(this, "button", Button.PRIMARY);
  public Button getButton() { return buttonProperty.get(); }
  public void setButton(Button button) { buttonProperty.set(button); }
  public ObjectProperty<Button> buttonProperty() { return buttonProperty; }
  
  /*===========================
  /
  / "clicks" property
  /
  */
  private final ObjectProperty<Clicks> clicksProperty = new SimpleObjectProperty<Clicks>(this, "clicks", Clicks.ONE);
  public Clicks getClicks() { return clicksProperty.get(); }
  public void setClicks(Clicks clicks) { clicksProperty.set(clicks); }
  public ObjectProperty<Clicks> clicksProperty() { return clicksProperty; }
  
  /*===========================
  /
  / "altDown" property
  /
  */
  private final BooleanProperty altDownProperty = new SimpleBooleanProperty(this, "altDown", false);
  /**
   * Each flag below is compared for equality, not merely required, so with altDown false a click
   * made while Alt is held is rejected.
   */
  public boolean isAltDown() { return altDownProperty.get(); }
  public void setAltDown(boolean down) { altDownProperty.set(down); }
  public BooleanProperty altDownProperty() { return altDownProperty; }
  
  /*===========================
  /
  / "controlDown" property
  /
  */
  private final BooleanProperty controlDownProperty = new SimpleBooleanProperty(this, "controlDown", false);
  public boolean isControlDown() { return controlDownProperty.get(); }
  public void setControlDown(boolean down) { controlDownProperty.set(down); }
  public BooleanProperty controlDownProperty() { return controlDownProperty; }
  
  /*===========================
  /
  / "shiftDown" property
  /
  */
  private final BooleanProperty shiftDownProperty = new SimpleBooleanProperty(this, "shiftDown", false);
  public boolean isShiftDown() { return shiftDownProperty.get(); }
  public void setShiftDown(boolean down) { shiftDownProperty.set(down); }
  public BooleanProperty shiftDownProperty() { return shiftDownProperty; }
  
  /*===========================
  /
  / "middleButtonDown" property
  /
  */
  private final BooleanProperty middleButtonDownProperty = new SimpleBooleanProperty(this, "middleButtonDown", false);
  public boolean isMiddleButtonDown() { return middleButtonDownProperty.get(); }
  public void setMiddleButtonDown(boolean down) { middleButtonDownProperty.set(down); }
  public BooleanProperty middleButtonDownProperty() { return middleButtonDownProperty; }
  
  /*===========================
  /
  / "primaryButtonDown" property
  /
  */
  private final BooleanProperty primaryButtonDownProperty = new SimpleBooleanProperty(this, "primaryButtonDown", false);
  public boolean isPrimaryButtonDown() { return primaryButtonDownProperty.get(); }
  public void setPrimaryButtonDown(boolean down) { primaryButtonDownProperty.set(down); }
  public BooleanProperty primaryButtonDownProperty() { return primaryButtonDownProperty; }
  
  /*===========================
  /
  / "secondaryButtonDown" property
  /
  */
  private final BooleanProperty secondaryButtonDownProperty = new SimpleBooleanProperty(this, "secondaryButtonDown", false);
  public boolean isSecondaryButtonDown() { return secondaryButtonDownProperty.get(); }
  public void setSecondaryButtonDown(boolean down) { secondaryButtonDownProperty.set(down); }
  public BooleanProperty secondaryButtonDownProperty() { return secondaryButtonDownProperty; }
  
  /**
   * Returns false at the first failed check without calling the superclass. With the defaults, a
   * primary double-click has click count 2, fails the ONE test and stops there.
   */
  @Override
  protected boolean setProperties(MouseEvent event) {
    
    // verify the mouse button
    boolean match;
    MouseButton but = event.getButton();
    // The button property must not be null, since switching on a null enum throws
    // NullPointerException.
    switch(getButton()) {
      case PRIMARY:   match = (but == MouseButton.PRIMARY);   break;
      case SECONDARY: match = (but == MouseButton.SECONDARY); break;
      case MIDDLE:    match = (but == MouseButton.MIDDLE);    break;
      case ANY:       match = (but != MouseButton.NONE);      break;
      // This case cannot be reached with the four current constants; a new Button constant without
      // its own case here would reject every event.
      default:        match = false;
    }
    
    // verify the number of clicks
    if(match) {
      int clicks = event.getClickCount();
      switch(getClicks()) {
        case ONE:       match = (clicks == 1); break;
        // There is no default here, so Clicks.ANY falls through and leaves match true; a triple
        // click with count 3 passes.
        case TWO:       match = (clicks == 2); break;
      }
    }
    
    // verify alt mask
    if(match) match = isAltDown() == event.isAltDown();
    
    // verify control mask
    if(match) match = isControlDown() == event.isControlDown();
    
    // verify shift mask
    if(match) match = isShiftDown() == event.isShiftDown();
    
    // verify primary button mask
    if(match) match = isPrimaryButtonDown() == event.isPrimaryButtonDown();
    
    // verify middle button mask
    if(match) match = isMiddleButtonDown() == event.isMiddleButtonDown();
    
    // verify secondary button mask
    if(match) match = isSecondaryButtonDown() == event.isSecondaryButtonDown();
    
    // if all conditions have been met, process the event
    if(match) match = super.setProperties(event);
    
    // True only if every check passed and the superclass also accepted the event.
    return match;
  }
  
}
