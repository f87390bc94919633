/*
 * Pairs a JavaFX Button with the TypedButtonType that classifies it.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.control.Button;

public interface TypedButton
{
    public Button getButton();
    public TypedButtonType getType();
}
