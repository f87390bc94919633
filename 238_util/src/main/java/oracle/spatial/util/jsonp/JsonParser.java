/*
 * Parsing state lives in two stacks that always grow and shrink together: the kind of each open
 * container ('{' or '['), and what that container expects next. Each next() call looks at the top
 * pair to decide whether a key, ':', ',', value or closing bracket may come. value() pushes a new
 * pair on '{' or '['; end() pops the pair. peek() and read() share a one-character lookahead and
 * keep the line and column used in errors. The getters read the event and text left by the last
 * next().
 */
package oracle.spatial.util.jsonp;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Event-based JSON reader: next() steps through the text one event at a time (container starts and
 * ends, key names, values), and the getters read the value of the current event. Malformed text
 * throws JsonParsingException with the line and column where it was found. Field names may be left
 * unquoted (plain identifiers) when that is allowed.
 */
public class JsonParser {

  public enum Event {
    START_ARRAY, START_OBJECT, KEY_NAME, VALUE_STRING, VALUE_NUMBER, VALUE_TRUE, VALUE_FALSE, VALUE_NULL,
    END_OBJECT, END_ARRAY
  }

  /** Where the reader stands in the text, 1-based. */
  public static class JsonLocation {
    private final long line;
    private final long column;

    JsonLocation(long line, long column) {
      this.line = line;
      this.column = column;
    }

    public long getLineNumber() {
      return line;
    }

    public long getColumnNumber() {
      return column;
    }

    @Override
    public String toString() {
      return "line " + line + ", column " + column;
    }
  }

  public static class JsonParsingException extends RuntimeException {
    private final JsonLocation location;

    public JsonParsingException(String message, JsonLocation location) {
      super(message + " at " + location);
      this.location = location;
    }

    public JsonLocation getLocation() {
      return location;
    }
  }

  /** What a container expects next. */
  private static final int FIRST = 0, AFTER_KEY = 1, AFTER_VALUE = 2;

  private final Reader reader;
  /**
   * -2 means no character is held; -1 cannot serve, since Reader.read returns it at end of input.
   */
  private int peeked = -2;
  /**
   * Column starts at 0 so the first character read on a line is column 1; a newline resets it.
   */
  private long line = 1, column = 0;
  private final Deque<Character> containers = new ArrayDeque<Character>();
  private final Deque<Integer> states = new ArrayDeque<Integer>();
  /**
   * Set once the single top-level value has begun; from then on hasNext is true only while a
   * container is open.
   */
  private boolean started;
  private boolean allowUnquotedFieldNames;
  private Event event;
  private String text;

  public JsonParser(Reader reader) {
    this.reader = reader;
  }

  public void setAllowUnquotedFieldNames(boolean value) {
    allowUnquotedFieldNames = value;
  }

  public JsonLocation getLocation() {
    return new JsonLocation(line, column);
  }

  private JsonParsingException error(String message) {
    return new JsonParsingException(message, getLocation());
  }

  private int peek() {
    if (peeked == -2) {
      try {
        peeked = reader.read();
      } catch (IOException e) {
        throw error("cannot read: " + e.getMessage());
      }
    }
    return peeked;
  }

  private int read() {
    int c = peek();
    peeked = -2;
    // Position advances only when a character is consumed, never on peek, and end of input does
    // not move it.
    if (c == '\n') {
      line++;
      column = 0;
    } else if (c != -1) {
      column++;
    }
    return c;
  }

  private int skipWhitespace() {
    while (peek() == ' ' || peek() == '\t' || peek() == '\n' || peek() == '\r') {
      read();
    }
    return peek();
  }

  /** True while events remain: inside a container, or before the one top-level value. */
  public boolean hasNext() {
    if (!containers.isEmpty()) {
      return true;
    }
    // After the top-level value has closed, trailing whitespace is allowed but anything else
    // fails; "{} x" throws at the x.
    if (started && skipWhitespace() != -1) {
      throw error("unexpected content after JSON value");
    }
    return !started && skipWhitespace() != -1;
  }

  public Event next() {
    if (!hasNext()) {
      throw error("no more JSON events");
    }
    int c = skipWhitespace();
    if (containers.isEmpty()) {
      started = true;
      return value();
    }
    char container = containers.peek();
    int state = states.peek();
    if (container == '{') {
      // The whitespace before ':' was already skipped by next(); the whitespace after it is
      // skipped here.
      if (state == AFTER_KEY) {
        if (read() != ':') {
          throw error("':' expected");
        }
        skipWhitespace();
        return value();
      }
      // A '}' closes the object only in FIRST or AFTER_VALUE. After a ',' the key is read in the
      // same call, so "{"a":1,}" fails with "field name expected".
      if (c == '}' && (state == AFTER_VALUE || state == FIRST)) {
        read();
        return end(Event.END_OBJECT);
      }
      if (state == AFTER_VALUE) {
        if (read() != ',') {
          throw error("',' or '}' expected");
        }
        c = skipWhitespace();
      }
      text = key(c);
      setState(AFTER_KEY);
      return event = Event.KEY_NAME;
    }
    // In arrays a ',' is followed straight by value(), so "[1,]" fails there with "unexpected
    // character ']'".
    if (c == ']' && (state == AFTER_VALUE || state == FIRST)) {
      read();
      return end(Event.END_ARRAY);
    }
    if (state == AFTER_VALUE) {
      if (read() != ',') {
        throw error("',' or ']' expected");
      }
      skipWhitespace();
    }
    return value();
  }

  /**
   * Replaces the top state in place; the stack depth stays equal to the container depth.
   */
  private void setState(int state) {
    states.pop();
    states.push(state);
  }

  private Event end(Event e) {
    containers.pop();
    states.pop();
    text = null;
    return event = e;
  }

  private String key(int c) {
    if (c == '"') {
      return string();
    }
    if (allowUnquotedFieldNames && (Character.isLetter(c) || c == '_' || c == '$')) {
      StringBuilder sb = new StringBuilder();
      while (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '$') {
        sb.append((char) read());
      }
      return sb.toString();
    }
    throw error("field name expected");
  }

  /** Reads the value starting at the current character; the enclosing container then wants ','. */
  private Event value() {
    // The enclosing container is marked AFTER_VALUE before any nested container is pushed. Once
    // "[{}" closes its object, the array therefore wants ',' or ']'.
    if (!states.isEmpty()) {
      setState(AFTER_VALUE);
    }
    int c = peek();
    text = null;
    switch (c) {
      case '{':
      case '[':
        read();
        containers.push((char) c);
        states.push(FIRST);
        return event = c == '{' ? Event.START_OBJECT : Event.START_ARRAY;
      case '"':
        text = string();
        return event = Event.VALUE_STRING;
      case 't':
        literal("true");
        return event = Event.VALUE_TRUE;
      case 'f':
        literal("false");
        return event = Event.VALUE_FALSE;
      case 'n':
        literal("null");
        return event = Event.VALUE_NULL;
      default:
        // Only '-' or a digit can start a number, so values such as "+1" or ".5" are rejected as
        // unexpected characters.
        if (c == '-' || (c >= '0' && c <= '9')) {
          text = number();
          return event = Event.VALUE_NUMBER;
        }
        throw error(c == -1 ? "unexpected end of JSON" : "unexpected character '" + (char) c + "'");
    }
  }

  private void literal(String word) {
    for (int i = 0; i < word.length(); i++) {
      if (read() != word.charAt(i)) {
        throw error("'" + word + "' expected");
      }
    }
  }

  private String number() {
    StringBuilder sb = new StringBuilder();
    // Collects every character that may appear in a number and only then checks the whole with
    // BigDecimal; "1-2" is gathered as one token and rejected as a bad number.
    while (peek() == '-' || peek() == '+' || peek() == '.' || peek() == 'e' || peek() == 'E'
      || (peek() >= '0' && peek() <= '9')) {
      sb.append((char) read());
    }
    String s = sb.toString();
    try {
      new BigDecimal(s);
    } catch (NumberFormatException e) {
      throw error("bad number '" + s + "'");
    }
    return s;
  }

  private String string() {
    // Consumes the opening quote, which the caller has only peeked.
    read();
    StringBuilder sb = new StringBuilder();
    while (true) {
      int c = read();
      if (c == -1) {
        throw error("unterminated string");
      }
      if (c == '"') {
        return sb.toString();
      }
      if (c != '\\') {
        sb.append((char) c);
        continue;
      }
      c = read();
      switch (c) {
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 't': sb.append('\t'); break;
        case 'u':
          int u = 0;
          for (int i = 0; i < 4; i++) {
            int d = Character.digit(read(), 16);
            if (d < 0) {
              throw error("bad \\u escape");
            }
            u = u * 16 + d;
          }
          // Each escape yields one char, so a surrogate pair written as two escapes is rebuilt by
          // the two appends in turn.
          sb.append((char) u);
          break;
        case '"': case '\\': case '/':
          sb.append((char) c);
          break;
        default:
          throw error("bad escape");
      }
    }
  }

  /** The text of the current key name, string or number. */
  public String getString() {
    // Null after container events and literals; only key names, strings and numbers set it.
    return text;
  }

  public boolean isIntegralNumber() {
    // Judged from the text alone: "10" is integral, while "1.0" and "1e2" are not, although their
    // values are whole.
    return event == Event.VALUE_NUMBER && text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
  }

  public boolean getBoolean() {
    if (event == Event.VALUE_TRUE || event == Event.VALUE_FALSE) {
      return event == Event.VALUE_TRUE;
    }
    throw error("not a boolean value");
  }

  private BigDecimal decimal() {
    if (event != Event.VALUE_NUMBER) {
      throw error("not a number value");
    }
    return new BigDecimal(text);
  }

  public double getDouble() {
    return decimal().doubleValue();
  }

  public int getInt() {
    // BigDecimal.intValue drops any fraction and keeps only the low 32 bits, so 2.9 gives 2 and
    // larger numbers wrap.
    return decimal().intValue();
  }

  public long getLong() {
    return decimal().longValue();
  }
}
