/* Stand-in for the IDE platform's search event: the text searched for, in which category, which
   way, and the progress the listener reports its search on. */
package oracle.javatools.ui.search;

import java.util.EventObject;

public class SearchEvent extends EventObject {
  public enum Direction { FORWARD, BACKWARD }

  private final String text;
  private final SearchCategory category;
  private final Direction direction;
  private final SearchProgress progress;

  public SearchEvent(Object source, String text, SearchCategory category, Direction direction, SearchProgress progress) {
    super(source);
    this.text = text;
    this.category = category;
    this.direction = direction;
    this.progress = progress;
  }

  public String getSearchText() { return text; }
  public SearchCategory getSearchCategory() { return category; }
  public Direction getDirection() { return direction; }
  public SearchProgress getSearchProgress() { return progress; }
}
