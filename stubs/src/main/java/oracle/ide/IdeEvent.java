/* Stand-in for the IDE platform's IdeEvent. */
package oracle.ide;

import java.util.EventObject;

public class IdeEvent extends EventObject {
  public IdeEvent(Object source) {
    super(source);
  }
}
