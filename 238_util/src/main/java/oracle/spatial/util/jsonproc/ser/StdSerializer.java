/*
 * Abstract generic serializer base: the constructor discards its Class argument, and unless
 * overridden, serialize writes nothing to the generator.
 */
package oracle.spatial.util.jsonproc.ser;

import java.io.IOException;

import oracle.spatial.util.jsonproc.JsonGenerator;
import oracle.spatial.util.jsonproc.JsonProcessingException;
import oracle.spatial.util.jsonproc.SerializerProvider;
import oracle.spatial.util.jsonproc.UnrecognizedPropertyException;

public abstract class StdSerializer<T> {
  public StdSerializer(Class<T> t) {
    //null operation
  }

  /**
   * The value parameter shares type T with the constructor's Class<T>, so the compiler keeps them
   * consistent.
   */
  public void serialize(
      T value,
      JsonGenerator gen,
      SerializerProvider provider
  ) throws IOException, JsonProcessingException, UnrecognizedPropertyException {

  }
}
