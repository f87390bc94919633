/*
 * Acts as the JLine line parser for the SQL console: it splits typed input into words for
 * completion and decides whether the input is a finished command or needs more lines. Each parse
 * call builds a fresh LineParser, which tokenizes the text with ParseUtil, groups tokens into
 * words, records which word holds the cursor, then runs the completeness checks. Incomplete input
 * is signalled by throwing EOFError so JLine keeps reading; in the SECONDARY_PROMPT context the
 * error carries a numbered prompt built from the shared Buffer. The buffer, widgets and script
 * context are supplied through chained setters, and buffer and widgets are null-checked wherever
 * they are used.
 */
package oracle.dbtools.raptor.console.impl;

import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.reader.Buffer;
import org.jline.reader.CompletingParsedLine;
import org.jline.reader.EOFError;
import org.jline.reader.Parser;
import org.jline.utils.Log;

/**
 * Line parser.
 * 
 */
public class SqlclParser implements Parser {
  /**
   * Read only by getSecondaryPrompt; while it is null that prompt is just "more".
   */
  private Buffer buffer;
  private SqlclWidgets widgets;
  private ScriptRunnerContext scriptRunnerContext;
  /**
   * When true, a trailing '-' joins the next line: the hyphen is dropped from words and input
   * ending in it is reported incomplete.
   */
  private boolean lineContinuationEnabled = true;

  /**
   * Returns this so the three setters can be chained when the parser is built.
   */
  public SqlclParser jLineBuffer(Buffer buffer) {
    this.buffer = buffer;
    return this;
  }

  public SqlclParser scriptRunnerContext(ScriptRunnerContext scriptRunnerContext) {
    this.scriptRunnerContext = scriptRunnerContext;
    return this;
  }

  public SqlclParser widgets(SqlclWidgets widgets) {
    this.widgets = widgets;
    return this;
  }

  @Override
  public boolean isEscapeChar(char ch) {
    // Returning false means no character escapes another; escape below likewise hands candidates
    // back unchanged.
    return false;
  }

  void setLineContinuationEnabled(boolean lineContinuationEnabled) {
    this.lineContinuationEnabled = lineContinuationEnabled;
  }

  boolean isLineContinuationEnabled() {
    return lineContinuationEnabled;
  }

  @Override
  public CompletingParsedLine parse(String line, int cursor, ParseContext context) {
    // A new LineParser per call keeps word state from leaking between calls; only the outer fields
    // are shared.
    LineParser lineParser = new LineParser(line, cursor, context);
    if (!lineParser.isComplete()) {
      if (context == ParseContext.SECONDARY_PROMPT) {
        // Only the SECONDARY_PROMPT context passes the numbered prompt along with the error.
        throw new EOFError(-1, -1, "continutation required", lineParser.getSecondaryPrompt());
      } else {
        throw new EOFError(-1, -1, "continutation required");
      }
    }
    return lineParser.getParsedLine();
  }

  /**
   * One-shot helper: the constructor does all the work and the results stay in its fields.
   */
  private class LineParser {
    private final String line;
    private final int cursor;
    private final ParseContext context;
    private final boolean complete;
    private final CompletingParsedLine parsedLine;
    private final List<String> words = new LinkedList<>();
    private int wordCursor = 0;
    /**
     * Stays -1 when the cursor lies outside every word, in which case word() returns "".
     */
    private int wordIndex = -1;
    private int rawWordCursor = 0;
    private int rawWordLength = 0;

    LineParser(String line, int cursor, ParseContext context) {
      this.line = line;
      this.cursor = cursor;
      this.context = context;
      try {
        this.complete = parse();
        parsedLine = createParsedLine();
      } catch (RuntimeException ex) {
        // Failures are logged and rethrown, so the caller still sees the exception.
        Log.error("parser", ex);
        throw ex;
      }
    }

    boolean isComplete() {
      return complete;
    }

    CompletingParsedLine getParsedLine() {
      return parsedLine;
    }

    /**
     * Build the secondary prompt: the line number, padded, followed by a
     * marker if the buffer cursor is on that line.
     * 
     * @return String
     */
    String getSecondaryPrompt() {
      if (buffer == null) {
        return "more";
      }
      String bufferContent = buffer.toString();
      int bufferLength = bufferContent.length();

      // The cursor is clamped to the buffer length and taken as the start of the line being
      // prompted for.
      int lineStart = (cursor > bufferLength) ? bufferLength : cursor;
      int cursorPointer = buffer.cursor();

      // Lines are counted from one by the newlines before lineStart; e.g. buffer "select *\nfrom
      // t" with cursor 9 has one newline at index 8, so lineNo is 2, lineEnd is 15, and a buffer
      // cursor of 12 gives "   2* ".
      int lineNo = 1;
      for (int c = 0; c < lineStart; c++) {
        if (bufferContent.charAt(c) == '\n') {
          lineNo++;
        }
      }
      int lineEnd = bufferLength;
      for (int c = lineStart; c < bufferLength; c++) {
        if (bufferContent.charAt(c) == '\n') {
          lineEnd = c;
          break;
        }
      }
      boolean lineIsCurrent = lineStart <= cursorPointer && cursorPointer <= lineEnd;

      // The padding right-aligns numbers of up to three digits; the star marks the line holding
      // the buffer cursor.
      return (lineNo < 10 ? "   " : lineNo < 100 ? "  " : " ") + lineNo + (lineIsCurrent ? "* " : "  ");
    }

    private boolean parse() {
      if (line != null) {
        // Tokenize given line to detect type of current line word :
        // 1. Identify start of valid words :
        // 1.1. alphanumeric sequence with special characters;
        // 1.2. one of @, @@, /;
        // 1.3. /* ... */ comment
        // 2. Identify in-line command (end-of-the-line token)
        // 3. Identify partial (unclosed) word, if any
        List<LexerToken> tokens = ParseUtil.tokenize(line);
        StringBuilder wordBuffer = new StringBuilder();
        int tokenCount = tokens.size();
        int wordBegin = 0;
        int wordEnd = 0;
        boolean blockEnd = false;
        for (int w = 0; w < tokenCount; w++) {
          LexerToken token = tokens.get(w);
          // A whitespace token ends the word collected so far.
          if (token.content.trim().isEmpty()) {
            // Start new word
            resetWordBuffer(wordBuffer, wordBegin, wordEnd, w < tokenCount - 1 ? tokens.get(w + 1).begin : rightTrimmedLength(line) + 1);
          } else {
            int endBlockTokenBegin = endBlockTokenBegin(token);
            // blockEnd is reassigned for every non-blank token, so after the loop it tells only
            // whether the last one was a lone '/' or block terminator.
            if (blockEnd = (endBlockTokenBegin >= 0)) {
              // The terminator's word is widened to span from the start of its line to the end of
              // the input.
              wordBegin = endBlockTokenBegin;
              wordEnd = line.length();
              wordBuffer.append('\n').append(token.content);
            } else {
              if (wordBuffer.length() == 0) {
                wordBegin = token.begin;
              }
              wordEnd = token.end;
              // A continuation hyphen still moves wordEnd, so the cursor can fall on it, but its
              // text is left out of the word.
              if (!isLineContinuationToken(token)) {
                wordBuffer.append(token.content);
                // Line comments keep their line end so the collected word reflects where the
                // comment stops.
                if (token.type == Token.LINE_COMMENT) {
                  wordBuffer.append('\n');
                }
              }
            }
          }
        }
        // Flushes the last word, which no whitespace token followed.
        resetWordBuffer(wordBuffer, wordBegin, wordEnd, rightTrimmedLength(line) + 1);

        // Final check of complete or incomplete line
        if (words.size() > 0 && context != ParseContext.COMPLETE && context != ParseContext.SPLIT_LINE) {
          String lastWord = words.get(words.size() - 1);
          if (lastWord.isEmpty() && words.size() > 1) {
            lastWord = words.get(words.size() - 2);
          }
          // In the secondary prompt context any input with words is treated as still incomplete.
          if (context == ParseContext.SECONDARY_PROMPT) {
            return false;
          }
          // While the run-immediately widget is active input is never held back; otherwise input
          // waits for more when its last token is INCOMPLETE, it ends in a hyphen, the last word
          // opens an unclosed quote, or a block still lacks its terminator. isPartialBlock runs
          // last and only if the others are false, which matters because it may add a word.
          if ((widgets == null || !widgets.isRunImmediately()) && (tokens.get(tokens.size() - 1).type == Token.INCOMPLETE
                  || isContinuedLine() || isUnclosedQuoted(lastWord) || isPartialBlock(blockEnd, lastWord))) {
            return false;
          }
        }
        // Reached only for complete input, so widgets hear only about lines that will actually
        // run.
        if (widgets != null && context == ParseContext.ACCEPT_LINE) {
          widgets.onLineAccepted();
        }
      }
      return true;
    }

    /**
     * Add currently collected word characters in {@code wordBuffer} to the
     * known set of valid words. Adjust current word index.
     * @param wordBuffer
     * @param wordBegin
     * @param wordEnd
     * @param nextWordBegin
     */
    private void resetWordBuffer(StringBuilder wordBuffer, int wordBegin, int wordEnd, int nextWordBegin) {
      // A first word starting with @, @@ or ! is split into that symbol and the rest, and
      // wordBegin moves past the symbol; e.g. "@@run.sql" with cursor 5 yields words "@@" and
      // "run.sql", wordIndex 1, wordCursor 3 and rawWordLength 7.
      int length = wordBuffer.length();
      if (length > 0) {
        boolean firstWord = words.isEmpty();
        if (firstWord && wordBuffer.charAt(0) == '@') {
          if (length > 1 && wordBuffer.charAt(1) == '@') {
            words.add("@@");
            if (length > 2) {
              words.add(wordBuffer.substring(2));
              wordBegin += 2;
            }
          } else {
            words.add("@");
            if (length > 1) {
              words.add(wordBuffer.substring(1));
              wordBegin += 1;
            }
          }
        } else if (firstWord && wordBuffer.charAt(0) == '!') {
          words.add("!");
          if (length > 1) {
            words.add(wordBuffer.substring(1));
            wordBegin += 1;
          }
        } else {
          words.add(wordBuffer.toString());
        }
        // Only the first word whose span holds the cursor is recorded; a cursor right at a word's
        // end counts as inside it.
        if (wordIndex < 0 && cursor >= wordBegin && cursor <= wordEnd) {
          wordIndex = words.size() - 1;
          wordCursor = (cursor < wordBegin) ? 0 : cursor - wordBegin;
          rawWordCursor = wordCursor;
          rawWordLength = wordEnd - wordBegin;
        }
        // Empties the buffer so the next word starts fresh.
        wordBuffer.setLength(0);
      }
    }

    /**
     * Treats "-" as a continuation only when nothing but spaces, tabs or carriage returns follows
     * it before a newline or the end of input.
     */
    private boolean isLineContinuationToken(LexerToken token) {
      if (context == ParseContext.COMPLETE) {
        // COMPLETE context requests t be interpreted as regular word character
        return false;
      }
      if (!lineContinuationEnabled) {
        // continuation explicitly disabled
        return false;
      }
      if (token.content.equals("-")) {
        int lineLength = line.length();
        for (int next = token.end; next < lineLength; next++) {
          char ch = line.charAt(next);
          if (ch == '\n') {
            return true;
          }
          if (ch != ' ' && ch != '\t' && ch != '\r') {
            return false;
          }
        }
        return true;
      }
      return false;
    }

    /**
     * Returns where the line holding a '/' or block terminator starts when only blanks come before
     * it on that line and nothing but blanks follows to the end of the whole input, otherwise -1;
     * e.g. in "end;\n/" the token at 5 gives 5.
     */
    int endBlockTokenBegin(LexerToken token) {
      if (token.content.equals("/") || token.content.equals(getBlockTerminator())) {
        int lineLength = line.length();
        for (int next = token.end; next < lineLength; next++) {
          char ch = line.charAt(next);
          if (ch != ' ' && ch != '\t' && ch != '\r') {
            return -1;
          }
        }
        for (int prev = token.begin - 1; prev >= 0; prev--) {
          char ch = line.charAt(prev);
          if (ch == '\n') {
            return prev + 1;
          }
          if (ch != ' ' && ch != '\t' && ch != '\r') {
            return -1;
          }
        }
        return 0;
      }
      return -1;
    }

    /**
     * Looks only at the very end of the input and skips spaces, tabs and carriage returns but not
     * newlines, so "a -" is continued while "a -\n" is not.
     */
    private boolean isContinuedLine() {
      if (!lineContinuationEnabled) {
        return false;
      }
      int lastCharIndex = line.length() - 1;
      for (int index = lastCharIndex; index >= 0; index--) {
        char ch = line.charAt(index);
        if (ch == '-') {
          return true;
        }
        if (ch != ' ' && ch != '\t' && ch != '\r') {
          return false;
        }
      }
      return false;
    }

    /**
     * Checks just whether the word opens with a quote and has no second quote of that kind
     * anywhere after it.
     */
    private boolean isUnclosedQuoted(String lastWord) {
      boolean unclosedQuoted = false;
      if (lastWord.length() > 0) {
        char ch = lastWord.charAt(0);
        if (ch == '\'') {
          unclosedQuoted = lastWord.substring(1).indexOf('\'') < 0;
        } else if (ch == '"') {
          unclosedQuoted = lastWord.substring(1).indexOf('"') < 0;
        }
      }
      return unclosedQuoted;
    }

    /**
     * Uses Character.isWhitespace, so trailing newlines are trimmed as well as spaces.
     */
    private int rightTrimmedLength(String line) {
      int length = line.length();
      while (length > 0 && Character.isWhitespace(line.charAt(length - 1))) {
        length--;
      }
      return length;
    }

    /**
     * Check if block terminator is expected
     * 
     * @param blockEnd
     *          if the last token is a block terminator standing alone on its
     *          line
     * @param lastWord
     * @return true if block terminator is expected
     */
    private boolean isPartialBlock(boolean blockEnd, String lastWord) {
      boolean partial;
      if (blockEnd) {
        partial = false;
        // Block already terminated
      } else {
        partial = false;
        // Parse the last command of the line and decide from its type and
        // terminator whether more input is needed
        ISQLCommand cmd = ParseUtil.parseLast(line, scriptRunnerContext);
        if (cmd != null && cmd.getStmtType() != SQLCommand.StmtType.G_C_COMMENT
                && (cmd.getStmtType() != SQLCommand.StmtType.G_C_MULTILINECOMMENT || !lastWord.endsWith("*/"))) {
          if (cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SCRIPT && ("script".equals(lastWord) || line.indexOf('\n') >= 0)) {
            partial = true;
          } else if (cmd.getStmtType() == SQLCommand.StmtType.G_C_SQLPLUS || cmd.getStmtType() == SQLCommand.StmtType.G_C_USERDEFINED) {
            // SQL*Plus and user-defined commands need no terminator
          } else {
            if (cmd.getStmtType() == SQLCommand.StmtType.G_C_SQL && treatBlankLineAsBlockTerminator() && line.endsWith("\n")) {
              words.add("\n" + getBlockTerminator());
            } else {
              partial = (cmd.getStatementTerminator() == null || cmd.getStatementTerminator().isEmpty());
            }
          }
        }
      }
      return partial;
    }

    private boolean treatBlankLineAsBlockTerminator() {
      // Blank lines end a statement unless SQLBLANKLINES is on; with no context they always do.
      return scriptRunnerContext == null || !scriptRunnerContext.getBooleanProperty("SQLBLANKLINES", "on", "off", false);
    }

    private String getBlockTerminator() {
      // Falls back to '.' when there is no context.
      return String.valueOf(scriptRunnerContext != null
              ? scriptRunnerContext.getCharProperty("BLOCKTERMINATOR", '.') : '.');
    }

    private CompletingParsedLine createParsedLine() {
      // The returned object reads the LineParser fields directly and hands out the same words list
      // rather than a copy.
      return new CompletingParsedLine() {
        @Override
        public int wordCursor() {
          return wordCursor;
        }

        @Override
        public int wordIndex() {
          return wordIndex;
        }

        @Override
        public List<String> words() {
          return words;
        }

        @Override
        public String word() {
          return wordIndex >= 0 && wordIndex < words.size() ? words.get(wordIndex) : "";
        }

        @Override
        public int cursor() {
          return cursor;
        }

        @Override
        public String line() {
          return line;
        }

        @Override
        public CharSequence escape(CharSequence candidate, boolean complete) {
          return candidate;
        }

        @Override
        public int rawWordCursor() {
          return rawWordCursor;
        }

        @Override
        public int rawWordLength() {
          return rawWordLength;
        }
      };
    }
  }
}
