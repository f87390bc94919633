/*
 * Defines the terminal console that the script runner reads from. It reads commands and raw input,
 * each with an optional prompt, a mask character and buffer text, and it exposes history,
 * highlighting and status bar sub-services. It also manages key maps, the editor mode, the bell,
 * paged output and screen clearing. Consoles are made through builder(), where the caller sets
 * name, streams, script runner context and buffer before build(). The default methods adapt this
 * interface to the script runner's reader and editor-mode contracts by handing off to the abstract
 * members.
 */
package oracle.dbtools.raptor.console;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.SortedMap;

import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.console.impl.SqlclConsole;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.console.EditorModeController;
import oracle.dbtools.raptor.newscriptrunner.console.IConsoleReader;

public interface ConsoleService extends Closeable, EditorModeController, IConsoleReader {
  interface Builder {
    Builder name(String name);

    Builder streams(InputStream in,OutputStream out);

    Builder scriptRunnerContext(
      ScriptRunnerContext scriptRunnerContext
    );

    Builder sqlclBuffer(IBuffer browserpageBuffer);

    ConsoleService build();
  }

  /**
   * Each call returns a new SqlclConsole.SqlclConsoleBuilder, so every console made through this
   * method is that implementation.
   */
  static Builder builder() {
    return new SqlclConsole.SqlclConsoleBuilder();
  }
  /**
   * One entry read from the console, available as the raw line, the completed line, its separate
   * lines and its words. onComplete receives the completed line together with a duration and an
   * error flag.
   */
  interface Command {
    String line();

    String completedLine();

    List<String> multiLine();

    List<String> words();

    void onComplete(String completedLine,long duration,boolean error);
  }

    // Console Input
  Command readCommand();

  Command readCommand(Character mask);

  Command readCommand(String prompt);

  Command readCommand(String prompt,Character mask);

  Command readCommand(String prompt,String browserpageBuffer);

  Command readCommand(
    String prompt,Character mask,String browserpageBuffer
  );

    String readInput();

    String readInput(Character mask);

  String readInput(String prompt);

  String readInput(String prompt,Character mask);

  String readInput(String prompt,String browserpageBuffer);

  String readInput(
    String prompt,Character mask,String browserpageBuffer
  );

  /**
   * Both readSingleLine overloads pass the same prompt and mask straight to readInput, so they
   * behave the same as those calls.
   */
  default String readSingleLine(String prompt) {
    return readInput(prompt);
  }

  default String readSingleLine(String prompt,Character mask) {
    return readInput(prompt,mask);
  }

  boolean interactive();

  String readPiped();


    // Feature Set
    HistoryService getHistoryService();

    HighlighterService getHighlighterService();

    StatusBarService getStatusBarService();

  void setInterruptHandler(Runnable interruptHandler);

    void registerStatusBarComponent(StatusBarComponent component);

    // Console Operations
  boolean clearScreen();

  boolean clearScreen(ClearScreenPosition position);

  void pause(boolean showHelp);

  boolean canPause();

  /** The script runner's name for pause: the terminal is paused (true) or resumed (false). */
  @Override
  default void pauseReader(boolean pause) {
    pause(pause);
  }

  int getWidth();

  int getHeight();

  Editor getDefaultEditor();

  void setDefaultEditor(Editor editor);

  /**
   * Any default editor other than EMACS, null included, is reported as "vi".
   */
  default String getEditorMode() {
    return getDefaultEditor() == Editor.EMACS ? "emacs" : "vi";
  }

  /**
   * Matching ignores case, so "VI" or "Emacs" are accepted. Any other value, null included, throws
   * IllegalArgumentException and leaves the editor unchanged.
   */
  default void setEditorMode(String editorMode) {
    if ("emacs".equalsIgnoreCase(editorMode)) {
      setDefaultEditor(Editor.EMACS);
    } else if ("vi".equalsIgnoreCase(editorMode)) {
      setDefaultEditor(Editor.VI);
    } else {
      throw new IllegalArgumentException("Unsupported editor mode: " + editorMode);
    }
  }

  ClearScreenPosition getDefaultClearScreenPosition();

  void setDefaultClearScreenPosition(
    ClearScreenPosition clearScreenPosition
  );

  SortedMap<String,String> getKeyMapHelp(KeyMapType keyMapType);

  SortedMap<String,String> getWidgetHelp();

  boolean hasWidget(String widgetName);

  String normalizeKeySequence(String keySequence);

  // Display the given key sequence with control key names using ^ rather than C-
  String formatKeySequence(String keySequence);

  String detectKeySequence();

  String getBoundWidget(KeyMapType keyMapType,String keySequence);

  boolean bindKey(
    KeyMapType keyMapType,String keySequence,String widgetName
  );

  String unbindKey(KeyMapType keyMapType,String keySequence);

  SortedMap<String,String> getKeyBindings(KeyMapType keyMapType);

  void resetKeyMap(KeyMapType keyMapType);

  void resetAllKeyMaps();

  BellStyle getBellStyle();

  void setBellStyle(BellStyle bellStyle);

  boolean isEventExpansionDisabled();

  void setEventExpansionDisabled(boolean eventExpansionDisabled);

  void writePaginated(String title,String content);

  void writePaginated(String title,String content,int pageSize);

  void setLineNumbers(boolean lineNumbers);

  boolean getLineNumbers();

  boolean setAutosuggestion(boolean mode);

  boolean getAutoSuggestions();

  enum BellStyle {
    OFF,
    VISIBLE,
    AUDIBLE
  }

  /**
   * Selects which key map the help, bind, unbind, lookup and reset methods act on.
   */
  enum KeyMapType {
    EMACS,
    VI_COMMAND,
    VI_INSERT,
    VISUAL
  }

  enum ClearScreenPosition {
    TOP,
    BOTTOM
  }

  enum Editor {
        EMACS,
        VI
    }
}
