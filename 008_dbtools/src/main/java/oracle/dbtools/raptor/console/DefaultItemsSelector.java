package oracle.dbtools.raptor.console;

/**
 * Chooses the history items that a listing numbers: never a pending one, a failed one only when
 * failed statements are shown, so that "history N" recalls the item listed as N.
 */
public class DefaultItemsSelector {

  public static class Builder {
    /** Null means "not set": the history's own setting (SET HISTORY FAILS) decides. */
    private Boolean selectFails = null;

    public Builder selectFails(boolean selectFails) {
      this.selectFails = selectFails;
      return this;
    }

    public DefaultItemsSelector build() {
      return new DefaultItemsSelector(selectFails);
    }
  }

  private final Boolean selectFails;

  private DefaultItemsSelector(Boolean selectFails) {
    this.selectFails = selectFails;
  }

  /**
   * @param selectFailsDefault the history's setting, used when the selector sets none
   */
  public boolean select(HistoryItem item,boolean selectFailsDefault) {
    if (item.status() == HistoryItem.Status.PENDING) {
      return false;
    }
    boolean fails = selectFails != null ? selectFails.booleanValue() : selectFailsDefault;
    return fails || item.status() != HistoryItem.Status.ERROR;
  }
}
