/*
 * get returns true only when the subclass's isVerified check returns false.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import oracle.dbtools.raptor.metrics.panel.Action;

public abstract class AbstractVerificationAction implements Action {

  protected AbstractVerificationAction() {
  }

  @Override
  public Boolean get() {
    return !isVerified();
  }

  protected abstract boolean isVerified();

}
