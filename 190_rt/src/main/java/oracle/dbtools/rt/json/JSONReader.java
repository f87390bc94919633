/*
 * Wraps a Jackson streaming parser in a lazy iterator of events. When build is called, it folds
 * those events recursively into JSONObject and JSONArray nodes whose members are JSONValue
 * wrappers. read comes first and build second; events are taken one at a time, so the document is
 * parsed only as far as build consumes it.
 */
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
      // One token is read ahead when the iterator is made, so a document that breaks at its first
      // token fails in read. hasNext only tests that lookahead.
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
          // The current token becomes an event before the parser moves on, so a break in the
          // following token surfaces as an UncheckedIOException from this call.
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
      // Integers and fractions alike become BigDecimal. Tokens not listed, such as VALUE_NULL,
      // become NULL events.
      return new JSONEvent(JSONEvent.Type.NUMERIC_VALUE, parser.getDecimalValue());
    case VALUE_TRUE:
    case VALUE_FALSE:
      return new JSONEvent(JSONEvent.Type.BOOLEAN_VALUE, parser.getBooleanValue());
    default:
      return new JSONEvent(JSONEvent.Type.NULL_VALUE, null);
    }
  }

  /** Reads the document's events into memory: its top-level object or array. */
  public static JSONNode build(Iterator<JSONEvent> events) throws IOException {
    if (!events.hasNext()) {
      throw new IOException("Empty JSON document");
    }
    Object value = value(events.next(), events).value();
    // A top-level scalar such as 42 reads as a NUMBER value, not a node, and is refused.
    if (!(value instanceof JSONNode)) {
      throw new IOException("Not a JSON object or array");
    }
    return (JSONNode) value;
  }

  private static JSONValue<?> value(JSONEvent event, Iterator<JSONEvent> events) throws IOException {
    switch (event.type()) {
    case START_OBJECT: {
      JSONObject object = new JSONObject();
      // In an object, each loop event is a property name and the event after it starts its value.
      // So the document {"a":[1]} puts under a an array holding 1. A repeated name replaces the
      // earlier value, keeping the first one's place.
      for (JSONEvent e = next(events); e.type() != JSONEvent.Type.END_OBJECT; e = next(events)) {
        object.put(e.propertyName(), value(next(events), events));
      }
      return new JSONValue<JSONNode>(JSONValue.Type.NODE, object);
    }
    case START_ARRAY: {
      JSONArray array = new JSONArray();
      for (JSONEvent e = next(events); e.type() != JSONEvent.Type.END_ARRAY; e = next(events)) {
        array.add(value(e, events));
      }
      return new JSONValue<JSONNode>(JSONValue.Type.NODE, array);
    }
    case STRING_VALUE:
      return new JSONValue<String>(JSONValue.Type.STRING, event.stringValue());
    case NUMERIC_VALUE:
      return new JSONValue<Object>(JSONValue.Type.NUMBER, event.numberValue());
    case BOOLEAN_VALUE:
      return new JSONValue<Boolean>(JSONValue.Type.BOOLEAN, event.booleanValue());
    case NULL_VALUE:
      return new JSONValue<Object>(JSONValue.Type.NULL, null);
    default:
      // An END event, or a property name, where a value should start ends reading with an
      // IOException.
      throw new IOException("Unexpected JSON event: " + event);
    }
  }

  private static JSONEvent next(Iterator<JSONEvent> events) throws IOException {
    // Running out of events inside an object or array is reported as an IOException rather than
    // NoSuchElementException.
    if (!events.hasNext()) {
      throw new IOException("Unexpected end of JSON document");
    }
    return events.next();
  }
}
