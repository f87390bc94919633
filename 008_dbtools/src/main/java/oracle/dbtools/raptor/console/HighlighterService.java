/*
 * Styles console text by input type. styleText applies a single type's style, and highlightText
 * styles a whole piece of text. Foreground and background colour (one of the eight TerminalColor
 * values), bold, underline and inverse can be read, set or reset for each type, and reset() takes
 * no argument. setEnabled switches highlighting on or off.
 */
package oracle.dbtools.raptor.console;

public interface HighlighterService {
  enum InputType {
    DEFAULT,
    COMMENT,
    STRING,
    NUMBER,
    PUNCTUATION,
    KEYWORD,
    IDENTIFIER,
    ERROR,

    // Used to combine multiple InputTypes
    COMPOSITE
  }

  enum TerminalColor {
    RED,
    BLUE,
    BLACK,
    CYAN,
    GREEN,
    MAGENTA,
    WHITE,
    YELLOW
  }

  String styleText(InputType inputType,String text);

  String highlightText(String text);

  boolean isEnabled();

  void setEnabled(boolean enabled);

  TerminalColor getForegroundColor(InputType inputType);

  TerminalColor getBackgroundColor(InputType inputType);

  boolean isBold(InputType inputType);

  boolean isUnderline(InputType inputType);

  boolean isInverse(InputType inputType);

  void setForegroundColor(InputType inputType,TerminalColor foregroundColor);

  void setBackgroundColor(InputType inputType,TerminalColor backgroundColor);

  void setBold(InputType inputType,boolean enabled);

  void setUnderline(InputType inputType,boolean enabled);

  void setInverse(InputType inputType,boolean enabled);

  void resetForegroundColor(InputType inputType);

  void resetBackgroundColor(InputType inputType);

  void resetBold(InputType inputType);

  void resetUnderline(InputType inputType);

  void resetInverse(InputType inputType);

  void reset(InputType inputType);

  void reset();
}
