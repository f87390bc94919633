package oracle.spatial.util.jsonproc;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes JSON text to a writer: containers, field names and values, putting in the commas; with the
 * default pretty printer each member goes on its own line, indented two spaces a level.
 */
public class JsonGenerator implements AutoCloseable {
  private final Writer out;
  /** Per open container: whether it has a member yet. */
  private final Deque<Boolean> hasMember = new ArrayDeque<Boolean>();
  private boolean afterFieldName;
  private boolean pretty;

  public JsonGenerator(Writer out) {
    this.out = out;
  }

  public JsonGenerator useDefaultPrettyPrinter() {
    pretty = true;
    return this;
  }

  /** Separator and indentation before a member of the current container. */
  private void beforeValue() throws IOException {
    if (afterFieldName) {
      afterFieldName = false;
      return;
    }
    if (!hasMember.isEmpty()) {
      if (hasMember.pop()) {
        out.write(',');
      }
      hasMember.push(Boolean.TRUE);
      newline();
    }
  }

  private void newline() throws IOException {
    if (pretty) {
      out.write('\n');
      for (int i = 0; i < hasMember.size(); i++) {
        out.write("  ");
      }
    }
  }

  private void start(char c) throws IOException {
    beforeValue();
    out.write(c);
    hasMember.push(Boolean.FALSE);
  }

  private void end(char c) throws IOException {
    boolean any = hasMember.pop();
    if (any) {
      newline();
    }
    out.write(c);
  }

  public void writeStartObject() throws IOException {
    start('{');
  }

  public void writeEndObject() throws IOException {
    end('}');
  }

  public void writeStartArray() throws IOException {
    start('[');
  }

  public void writeEndArray() throws IOException {
    end(']');
  }

  public void writeFieldName(String name) throws IOException {
    beforeValue();
    StringBuilder sb = new StringBuilder();
    quote(sb, name);
    out.write(sb.toString());
    out.write(pretty ? " : " : ":");
    afterFieldName = true;
  }

  public void writeString(String value) throws IOException {
    beforeValue();
    StringBuilder sb = new StringBuilder();
    quote(sb, value);
    out.write(sb.toString());
  }

  /** Writes the text as it is, as one value. */
  public void writeRawValue(String json) throws IOException {
    beforeValue();
    out.write(json);
  }

  @Override
  public void close() throws IOException {
    out.flush();
  }

  /** Appends s as a JSON string literal. */
  static void quote(StringBuilder sb, String s) {
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    sb.append('"');
  }
}
