package oracle.dbtools.dispatch;

/**
 * The outcome of {@link DispatchableChooser#choose}: the chosen item and its score. When nothing
 * matched, the score is {@link DispatchScore#CANNOT_DISPATCH} and the item is null.
 *
 * @param <T> the type of request
 */
public final class ChosenDispatcher<T> {
  private final DispatchScore score;
  private final Dispatchable<T> dispatcher;

  public ChosenDispatcher(final DispatchScore score, final Dispatchable<T> dispatcher) {
    this.score = score;
    this.dispatcher = dispatcher;
  }

  public DispatchScore score() {
    return score;
  }

  public Dispatchable<T> dispatcher() {
    return dispatcher;
  }

  @Override
  public String toString() {
    return "ChosenDispatcher [score=" + score + ", dispatcher=" + dispatcher + "]";
  }
}
