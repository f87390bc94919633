package oracle.dbtools.rt.json;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * Reads a JSON document as the events of its tokens, in document order.
 */
public final class JSONReader {
  private static final JsonFactory FACTORY = new JsonFactory();

  private JSONReader() {
  }

  /** The events of the document; a malformed document fails with an {@link UncheckedIOException} where it breaks. */
  public static Iterator<JSONEvent> read(Reader reader) throws IOException {
    final JsonParser parser = FACTORY.createParser(reader);
    return new Iterator<JSONEvent>() {
      private JsonToken next = parser.nextToken();

      @Override
      public boolean hasNext() {
        return next != null;
      }

      @Override
      public JSONEvent next() {
        if (next == null) {
          throw new NoSuchElementException();
        }
        try {
          JSONEvent event = event(next, parser);
          next = parser.nextToken();
          return event;
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    };
  }

  private static JSONEvent event(JsonToken token, JsonParser parser) throws IOException {
    switch (token) {
    case START_OBJECT:
      return new JSONEvent(JSONEvent.Type.START_OBJECT, null);
    case END_OBJECT:
      return new JSONEvent(JSONEvent.Type.END_OBJECT, null);
    case START_ARRAY:
      return new JSONEvent(JSONEvent.Type.START_ARRAY, null);
    case END_ARRAY:
      return new JSONEvent(JSONEvent.Type.END_ARRAY, null);
    case FIELD_NAME:
      return new JSONEvent(JSONEvent.Type.PROPERTY_NAME, parser.getCurrentName());
    case VALUE_STRING:
      return new JSONEvent(JSONEvent.Type.STRING_VALUE, parser.getText());
    case VALUE_NUMBER_INT:
    case VALUE_NUMBER_FLOAT:
      return new JSONEvent(JSONEvent.Type.NUMERIC_VALUE, parser.getDecimalValue());
    case VALUE_TRUE:
    case VALUE_FALSE:
      return new JSONEvent(JSONEvent.Type.BOOLEAN_VALUE, parser.getBooleanValue());
    default:
      return new JSONEvent(JSONEvent.Type.NULL_VALUE, null);
    }
  }
}
