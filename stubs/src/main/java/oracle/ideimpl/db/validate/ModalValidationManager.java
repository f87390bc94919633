/* Stand-in for the IDE platform's ModalValidationManager: the validation manager of a modal
   editor dialog. */
package oracle.ideimpl.db.validate;

import oracle.bali.ewt.dialog.JEWTDialog;

public class ModalValidationManager extends DBValidationManager {
  private final JEWTDialog dialog;

  public ModalValidationManager(JEWTDialog dialog) {
    this.dialog = dialog;
  }
}
