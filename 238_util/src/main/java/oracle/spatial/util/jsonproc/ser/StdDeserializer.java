/*
 * Abstract generic deserializer base: the constructor ignores its class argument, and unless
 * overridden, deserialize returns the parser it was given.
 */
package oracle.spatial.util.jsonproc.ser;

import java.io.IOException;

import oracle.spatial.util.jsonproc.DeserializationContext;
import oracle.spatial.util.jsonproc.JsonParser;
import oracle.spatial.util.jsonproc.JsonProcessingException;
import oracle.spatial.util.jsonproc.UnrecognizedPropertyException;

public abstract class StdDeserializer<T> {
  public StdDeserializer (Class valueClass) {
    //null operation
  }
  /**
   * Subclasses that override this may throw any of the three declared checked exceptions.
   */
  public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException, UnrecognizedPropertyException {
    return p; //null operation
  }
}
