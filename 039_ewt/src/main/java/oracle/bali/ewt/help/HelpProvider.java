package oracle.bali.ewt.help;

import java.awt.Component;

/**
 * Shows the help for a component; registered on a component (or as the
 * default) through <code>HelpUtils</code>.
 *
 * @see HelpUtils
 */
public interface HelpProvider
{
  /**
   * Shows the help for <code>component</code>.
   *
   * @throws HelpUnavailableException when there is no help to show
   */
  public void showHelp(Component component)
    throws HelpUnavailableException;
}
