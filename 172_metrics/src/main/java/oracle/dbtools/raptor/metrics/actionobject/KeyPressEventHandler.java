/*
 * Matches key-press events against a configured key code and the exact state of the Alt, Control
 * and Shift modifiers. It then passes matching events on to the inherited property setup.
 * setProperties returns whether the event matched. It checks the key first and each later step
 * only while every earlier check passed.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class KeyPressEventHandler extends AbstractEventHandler<KeyEvent>
{
    // key code
    private final ObjectProperty<KeyCode> keyCodeProperty = new SimpleObjectProperty<KeyCode>(this, "keyCode");
    public KeyCode getKeyCode() { return keyCodeProperty.get(); }
    public void setKeyCode(KeyCode code) { keyCodeProperty.set(code); }
    public ObjectProperty<KeyCode> keyCodeProperty() { return keyCodeProperty; }

    // alt down
    private final BooleanProperty altDownProperty = new SimpleBooleanProperty(this, "altDown", false);
    public boolean isAltDown() { return altDownProperty.get(); }
    public void setAltDown(boolean altDown) { altDownProperty.set(altDown); }
    public BooleanProperty altDownProperty() { return altDownProperty; }

    // control down
    private final BooleanProperty controlDownProperty = new SimpleBooleanProperty(this, "controlDown", false);
    public boolean isControlDown() { return controlDownProperty.get(); }
    public void setControlDown(boolean controlDown) { controlDownProperty.set(controlDown); }
    public BooleanProperty controlDownProperty() { return controlDownProperty; }

    // shift down
    private final BooleanProperty shiftDownProperty = new SimpleBooleanProperty(this, "shiftDown", false);
    public boolean isShiftDown() { return shiftDownProperty.get(); }
    public void setShiftDown(boolean shiftDown) { shiftDownProperty.set(shiftDown); }
    public BooleanProperty shiftDownProperty() { return shiftDownProperty; }

    @Override
    protected boolean setProperties(KeyEvent event)
    {
        // KeyCode is an enum, so == compares constants exactly.
        boolean matches = getKeyCode() == event.getCode();
        if(matches)
        {
            // Modifiers must match in both directions. With altDown false, Alt plus the key is
            // rejected. With altDown true, the plain key is rejected.
            matches = isAltDown() == event.isAltDown();
        }
        if(matches)
        {
            matches = isControlDown() == event.isControlDown();
        }
        if(matches)
        {
            matches = isShiftDown() == event.isShiftDown();
        }

        // set additional event properties specified by abstract class
        if(matches)
        {
            // The superclass step runs only for a full match, so rejected events never set its
            // properties.
            matches = super.setProperties(event);
        }

        return matches;
    }
}
