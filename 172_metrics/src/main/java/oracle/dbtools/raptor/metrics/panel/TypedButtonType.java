/*
 * Enumerates a fixed set of dialog button kinds, each bound one-to-one to the matching JavaFX
 * ButtonType constant, which getButtonType returns.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.control.ButtonType;

    public enum TypedButtonType
    {

        APPLY(ButtonType.APPLY),
        CANCEL(ButtonType.CANCEL),
        CLOSE(ButtonType.CLOSE),
        FINISH(ButtonType.FINISH),
        NO(ButtonType.NO),
        OK(ButtonType.OK),
        YES(ButtonType.YES);
        
        private final ButtonType buttonType;
        private TypedButtonType(ButtonType type)
        {
            buttonType = type;
        }
        
        public ButtonType getButtonType()
        {
            return buttonType;
        }
    }
