package oracle.bali.ewt.help;

import java.awt.Component;

/**
 * Thrown when no help can be shown for a component.
 */
public class HelpUnavailableException extends Exception
{
  public HelpUnavailableException(Component component, String message)
  {
    super(message);
    _component = component;
  }

  /**
   * @return the component help was asked for, or null
   */
  public Component getComponent()
  {
    return _component;
  }

  private final transient Component _component;
}
