/* Stand-in for the IDE platform's SearchEvent: a search asked for in a search field (its text,
   category and direction). */
package oracle.javatools.ui.search;

import java.util.EventObject;

public class SearchEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public enum Direction { FORWARD, BACKWARD }

  private final String text;
  private final transient SearchCategory category;
  private final Direction direction;

  public SearchEvent(Object source, String text, SearchCategory category, Direction direction) {
    super(source);
    this.text = text;
    this.category = category;
    this.direction = direction;
  }

  public String getSearchText() {
    return text;
  }

  public SearchCategory getSearchCategory() {
    return category;
  }

  public Direction getDirection() {
    return direction;
  }
}
