/*
 * Lays out console history entries either as a numbered listing or as a replayable script. The
 * caller passes each item to filter, calls prepare for the kept items, and then calls writeHeader,
 * writeRow for each item and writeFooter. prepare records the widest occurrence count and stores
 * each item's duration text, and writeRow in LIST_DURATION mode needs that stored text for its
 * item. Those maxima only grow, so they carry over if one instance formats several listings.
 */
package oracle.dbtools.raptor.console;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DefaultFormatter implements Formatter {
  public enum Mode {
    SCRIPT,
    LIST_SUMMARY,
    LIST_FULL_LINE,
    LIST_OCCURANCES,
    LIST_DURATION
  }

  public static class Builder {
    private Mode mode = Mode.LIST_SUMMARY;
    /**
     * Boxed so that null means "not set". In that case isShowFails falls back to the context's
     * isSelectFailsDefault.
     */
    private Boolean showFails = null;
    private boolean showSessionOnly = false;
    private String searchTerm = null;

    public Builder mode(Mode mode) {
      this.mode = mode;
      return this;
    }

    public Builder showFails(boolean showFails) {
      this.showFails = showFails;
      return this;
    }

    public Builder showSessionOnly(boolean showSessionOnly) {
      this.showSessionOnly = showSessionOnly;
      return this;
    }

    public Builder searchTerm(String searchTerm) {
      this.searchTerm = searchTerm;
      return this;
    }

    public Formatter build() {
      return new DefaultFormatter(
        mode,
        showFails,
        showSessionOnly,
        searchTerm
      );
    }
  }

  private final Mode mode;
  private final boolean showSessionOnly;
  private final Boolean showFails;
  private final String searchTerm;

  private int maxNumberOfOccurances = 0;
  private int maxFormattedDurationLength = 0;
  private final Map<HistoryItem,String> formattedDurations =
    new HashMap<HistoryItem,String>();

  private DefaultFormatter(
    Mode mode,Boolean showFails,boolean showSessionOnly,String searchTerm
  ) {
    this.mode = mode;
    this.showFails = showFails;
    this.showSessionOnly = showSessionOnly;
    this.searchTerm = searchTerm;
  }

  /**
   * Pending items are always dropped. Error items are dropped unless fails are shown, and with
   * showSessionOnly only current-session items pass. A non-empty searchTerm must occur in the
   * line, matched case-sensitively.
   */
  @Override
  public boolean filter(Context context,HistoryItem item) {
    // Always remove status PENDING from output
    if (
      item.status() == HistoryItem.Status.PENDING
      || (!isShowFails(context) && item.status() == HistoryItem.Status.ERROR)
    ) {
      return false;
    } else if (showSessionOnly && !item.isCurrentSession()) {
      return false;
    } else if (
      searchTerm != null && !searchTerm.isEmpty()
      && !item.line().contains(searchTerm)
    ) {
      return false;
    }

    return true;
  }

  @Override
  public void prepare(Context context,HistoryItem item) {
    if (item.getNumberOfOccurances() > maxNumberOfOccurances) {
      maxNumberOfOccurances = item.getNumberOfOccurances();
    }
    String formattedDuration = getFormattedDuration(item.getDurationMillis());
    formattedDurations.put(item,formattedDuration);
    if (formattedDuration.length() > maxFormattedDurationLength) {
      maxFormattedDurationLength = formattedDuration.length();
    }
  }

  @Override
  public void writeHeader(Context context) {}

  @Override
  public void writeRow(Context context,int rowIndex,HistoryItem item) {
    final int rowStartIndex = context.length();
    if (mode != Mode.SCRIPT) {
      context.append(String.format("%3d  ",rowIndex));
    }

    if (mode == Mode.LIST_OCCURANCES) {
      // Figure out the number format we need to display the number of
      // occurrences of this line
      String format;
      // For example, a maximum of 42 picks "%2d", so a count of 7 prints as "( 7) " and lines up
      // with "(42) ". Counts of 1000 or more use plain "%d" with no padding.
      if (maxNumberOfOccurances >= 0 && maxNumberOfOccurances < 10) {
        format = "%d";
      } else if (maxNumberOfOccurances >= 10 && maxNumberOfOccurances < 100) {
        format = "%2d";
      } else if (
        maxNumberOfOccurances >= 100 && maxNumberOfOccurances < 1000
      ) {
        format = "%3d";
      } else {
        format = "%d";
      }

      context.append(
        MessageFormat.format(
          "({0}) ",
          String.format(format,item.getNumberOfOccurances())
        )
      );
    }

    if (mode == Mode.LIST_DURATION) {
      String formattedDuration = formattedDurations.get(item);
      // Right-aligns durations to the widest one. With a widest of "01:05.250" (9 chars), "03.500"
      // gets 3 leading spaces.
      int padSize = maxFormattedDurationLength - formattedDuration.length();
      String durationPad = getPadding(padSize);

      context.append('(');
      context.append(durationPad);
      context.append(formattedDuration);
      context.append(") ");
    }

    if (mode == Mode.SCRIPT || mode == Mode.LIST_FULL_LINE) {
      final int rowOffset = context.length() - rowStartIndex;
      String continuationPad = null;
      if (mode == Mode.LIST_FULL_LINE) {
        StringBuilder continuationBuffer = new StringBuilder();
        // rowOffset is the prefix width already written, normally 5 for "%3d  ". Continuation
        // lines therefore get 2 spaces plus ">  ", so their text starts under the first line's
        // text.
        continuationBuffer.append(getPadding(rowOffset - 3));
        continuationBuffer.append(">  ");
        continuationPad = continuationBuffer.toString();
      }

      boolean firstLine = true;
      // Ends up holding the last character of the last non-blank line. '\0' means no such line was
      // found.
      char terminator = '\0';
      for (String bufferLine: item.getMultiline()) {
        if (firstLine) {
          firstLine = false;
        } else {
          context.append('\n');
          if (mode == Mode.LIST_FULL_LINE) {
            context.append(continuationPad);
          }
        }
        context.append(context.highlightText(bufferLine));

        if (mode == Mode.SCRIPT) {
          String trimmedBufferLine = bufferLine.trim();
          if (trimmedBufferLine.length() > 0) {
            terminator =
              trimmedBufferLine.charAt(trimmedBufferLine.length() - 1);
          }
        }
      }

      if (mode == Mode.SCRIPT) {
        // In script output, an entry whose last non-blank line ends in ';' is followed by a line
        // holding "/" and then a blank line. Any other entry gets only the blank line.
        switch (terminator) {
          case ';':
            context.append("\n/\n\n");
            break;
          default:
            context.append("\n\n");
        }
      } else {
        context.append("\n\n");
      }
    } else {
      // The one-line layouts flatten the entry by turning newlines into spaces and dropping
      // carriage returns, then cut the text to the terminal width.
      String line = item.line().replace("\n"," ").replace("\r","");
      if (line.length() >= context.getTerminalWidth()) {
        line = line.substring(0,context.getTerminalWidth());
      }
      context.append(context.highlightText(line));
      context.append('\n');
    }
  }

  @Override
  public void writeFooter(Context context) {}

  /**
   * Hours wrap at 24. Hours and minutes appear only when non-zero, seconds always appear, and
   * milliseconds appear only when some remain. For example, 3,723,004 ms gives "01:02:03.004" and
   * 2000 ms gives "02.". Zero or negative input gives "".
   */
  private String getFormattedDuration(long durationMillis) {
    StringBuilder buffer = new StringBuilder();
    if (durationMillis > 0) {
      long hrs = (durationMillis / (1000 * 60 * 60)) % 24;
      if (hrs > 0) {
        durationMillis -= (hrs * 1000 * 60 * 60);
        buffer.append(String.format("%02d",hrs)).append(':');
      }
      long mins = (durationMillis / (1000 * 60)) % 60;
      if (mins > 0) {
        durationMillis -= (mins * 1000 * 60);
        buffer.append(String.format("%02d",mins)).append(':');
      }
      long secs = (durationMillis / 1000) % 60;
      durationMillis -= (secs * 1000);
      buffer.append(String.format("%02d",secs)).append('.');
      if (durationMillis > 0) {
        buffer.append(String.format("%03d",durationMillis));
      }
    }
    return buffer.toString();
  }

  /**
   * A negative length makes the array allocation throw NegativeArraySizeException.
   */
  private String getPadding(int length) {
    char[] padChars = new char[length];
    Arrays.fill(padChars,' ');
    return new String(padChars);
  }

  private boolean isShowFails(Context context) {
    return showFails != null ? showFails.booleanValue()
                             : context.isSelectFailsDefault();
  }
}
