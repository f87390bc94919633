/*
 * JavaFX event of type FORMAT that carries a list of numbers together with a formatted string that
 * handlers may replace through setFormatted.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class FormatEvent
    extends Event
{
  public static final EventType<FormatEvent> FORMAT = new EventType<>(ANY, "FORMAT");

  private final List<Number> values;
  private String formatted;

  public FormatEvent(List<Number> values)
  {
    super(FORMAT);
    this.values = values;
    // The default text is the first value as a double, so 3 gives "3.0"; an empty list throws
    // here.
    this.formatted = Double.toString(values.get(0).doubleValue());
  }

  public Number getValue(int index)
  {
    return values.get(index);
  }

  public void setFormatted(String formatted)
  {
    this.formatted = formatted;
  }

  public String getFormatted()
  {
    return formatted;
  }
}
