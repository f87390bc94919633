package oracle.dbtools.dispatch;

/**
 * A score of a match that ranks first by the type of the resource matched; a score of another kind
 * ranks equal, leaving the order to the subclass.
 */
public abstract class DispatchScoreBase implements DispatchScore {
  protected DispatchScoreBase(final DispatchableResourceType type) {
    this.type = type;
  }

  public DispatchableResourceType type() {
    return type;
  }

  @Override
  public int compareTo(final DispatchScore o) {
    if (!o.isMatch()) {
      return 1;
    }
    if (o instanceof DispatchScoreBase) {
      return DispatchableResourceType.compare(type, ((DispatchScoreBase) o).type);
    }
    return 0;
  }

  private final DispatchableResourceType type;
}
