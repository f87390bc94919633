package oracle.dbtools.http.dispatch.hooks;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.errors.ServletResponseException;

public abstract class DispatchHookBase implements DispatchHook {
  
  protected DispatchHookBase() {
    super();
  }
  
  /**
   * Adapts a throwable to a servlet response exception.
   * If the throwable IS a servlet response exception, it
   * is returned as-is, otherwise the throwable is wrapped
   * in a {@link DispatchHookException} which is thrown.
   * 
   * @param cause a throwable
   * @return a servlet response exception
   */
  protected final ServletResponseException adapt(Throwable cause) {
    // Only a ServletResponseException is ever returned; any other cause makes this method throw,
    // so the return value is never a wrapper.
    if (cause instanceof ServletResponseException) {
      return (ServletResponseException) cause;
    }
    throw new DispatchHookException(this,cause);
  }
  
  protected final DispatchScore score(HttpServletRequest request) {
    DispatchScore score = (DispatchScore) request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
    // Throws NullPointerException when the dispatch score attribute was not set, so subclasses can
    // rely on a non-null score.
    return Objects.requireNonNull(score);
  }
  
}
