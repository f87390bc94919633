/* Stand-in for the IDE platform's versioning API: runs an operation when its dialog is OKed;
   invalid options or a failure keep the dialog open (the failure is shown). */
package oracle.jdeveloper.vcs.spi;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Map;

import oracle.bali.ewt.dialog.JEWTDialog;

public abstract class VCSDialogCommitter implements VetoableChangeListener {
  private final VCSOptionsCustomizer customizer;

  protected VCSDialogCommitter(VCSOptionsCustomizer customizer) {
    this.customizer = customizer;
  }

  /** Runs the operation with the dialog's options; false keeps the dialog open. */
  protected abstract boolean doCommitOperation(Map options) throws Exception;

  public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
    if (!JEWTDialog.isDialogClosingEvent(e) || !Boolean.TRUE.equals(e.getNewValue())) {
      return;
    }
    Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
    boolean done;
    try {
      if (customizer != null) {
        customizer.validateOptions();
      }
      done = doCommitOperation(customizer == null ? new java.util.HashMap<>() : customizer.getOptions());
    } catch (VCSException ve) { // an invalid option under its title, or a failure with its causes
      new VCSExceptionHandler(ve.getTitle() == null ? "Versioning" : ve.getTitle()).handleException(ve, parent);
      done = false;
    } catch (Exception ex) {
      new VCSExceptionHandler("Versioning").handleException(ex, parent);
      done = false;
    }
    if (!done) {
      throw new PropertyVetoException("not committed", e);
    }
  }
}
