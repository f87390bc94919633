/* Stand-in for the IDE platform compiler's Storage: where a compiled source is kept, with
   properties set by whoever compiles it. */
package oracle.ojc.interfaces;

public interface Storage {
  Object getProperty(String key);
}
