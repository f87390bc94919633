package oracle.dbtools.worksheet;

import java.util.ArrayList;

import oracle.ide.log.AbstractLogPage;

/**
 * An editor of text that others write into: its whole text can be replaced or added to, it
 * takes action providers of their own, and it logs to a log page.
 */
public interface TextView {
  void replaceText(String text);

  /** Adds text at the end. */
  void appendText(String text);

  /** Adds these providers' actions to the editor's. */
  @SuppressWarnings("rawtypes")
  void addActionProvider(ArrayList<ActionProvider> providers);

  /** The log page the editor writes its messages to. */
  AbstractLogPage getLogPage();
}
