/*
 * Holds no state; addSerializer takes a class and a serializer object and stores neither.
 */
package oracle.spatial.util.jsonproc.module;

public class SimpleModule {
  public void addSerializer(Class type, Object serializer) {

  }
}
