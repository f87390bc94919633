/*
 * Picks, for one request, the dispatcher that reports the highest matching score. choose asks each
 * dispatcher, in iteration order, for a score, drops null and non-matching scores, and keeps the
 * best so far by compareTo. The result is always a ChosenDispatcher, never null.
 */
package oracle.dbtools.dispatch;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Used to choose which dispatcher to call.
 */
public class DispatchableChooser<T>  {

  private final Iterable<? extends Dispatchable<T>> dispatchers;
  private final Log log;
 
  /**
   * Constructor to create this chooser.
   * 
   * @param log The log to report choices to.
   * @param dispatchers The dispatchers to use.
   */
  public DispatchableChooser(Log log, Iterable<? extends Dispatchable<T>> dispatchers){
    this.log = log;
    this.dispatchers = dispatchers;
  }
  
  public ChosenDispatcher<T> choose(final T request){
    List<DispatchScore> candidates = new ArrayList<DispatchScore>();
    Dispatchable<T> candidate = null;
    // Because the search starts from CANNOT_DISPATCH, the first matching score wins only if its
    // own compareTo ranks it above that sentinel.
    DispatchScore score = DispatchScore.CANNOT_DISPATCH;
    ChosenDispatcher<T> chosen = null;
    for (Dispatchable<T> dispatcher : dispatchers){
      final DispatchScore weighting = dispatcher.canDispatch(request);
      // A null score is treated like no match.
      if (weighting != null){
        final boolean match = weighting.isMatch();
        if (match){
          candidates.add(weighting);
          // Only a strictly greater score replaces the current one, so on a tie the dispatcher
          // seen first stays chosen.
          if (weighting.compareTo(score) > 0){
            log.fine("Choosing: " + dispatcher.getClass().getName()
                                  + " as current candidate with score: " + weighting);
            candidate = dispatcher;
            score = weighting;
          }
        }
      }
    }
    // With no match, the result carries CANNOT_DISPATCH and a null dispatcher.
    if (candidate == null)
      chosen = new ChosenDispatcher<T>(DispatchScore.CANNOT_DISPATCH, null);
    else
      chosen = new ChosenDispatcher<T>(score, candidate);

    return chosen;
  }
  
  
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Dispatchables [dispatchers=");
    builder.append(dispatchers);
    builder.append("]");
    return builder.toString();
  }


  
}
