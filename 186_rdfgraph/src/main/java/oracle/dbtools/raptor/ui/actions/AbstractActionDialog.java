package oracle.dbtools.raptor.ui.actions;

/**
 * An action dialog that a subclass completes (its base, for dialogs that wrap {@code launch()}).
 */
public abstract class AbstractActionDialog extends ActionDialog {
}
