package oracle.dbtools.dispatch;

/**
 * An item that a request can be dispatched to; it scores how well it suits a request, so that
 * {@link DispatchableChooser} can pick the best one.
 *
 * @param <T> the type of request
 */
public interface Dispatchable<T> {
  /**
   * @param request the request to score
   * @return how well this item suits the request; {@link DispatchScore#CANNOT_DISPATCH} (or a
   *         score that is no match) when it cannot handle it
   */
  DispatchScore canDispatch(T request);
}
