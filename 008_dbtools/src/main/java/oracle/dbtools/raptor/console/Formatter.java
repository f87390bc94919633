package oracle.dbtools.raptor.console;

/**
 * Writes the items of the history as text: the history service hands every item to filter, then
 * each kept item to prepare, then writes the header, one row a kept item (numbered from 1) and the
 * footer into the context.
 */
public interface Formatter {

  /** Where the rows are written, with what the console knows of the terminal and the history. */
  interface Context {
    /** The number of characters written so far. */
    int length();

    Context append(String text);

    Context append(char c);

    /** The text styled by the console's highlighter (unchanged when highlighting is off). */
    String highlightText(String text);

    int getTerminalWidth();

    /** Whether failed statements are shown when the formatter does not say. */
    boolean isSelectFailsDefault();
  }

  boolean filter(Context context,HistoryItem item);

  void prepare(Context context,HistoryItem item);

  void writeHeader(Context context);

  void writeRow(Context context,int rowIndex,HistoryItem item);

  void writeFooter(Context context);
}
