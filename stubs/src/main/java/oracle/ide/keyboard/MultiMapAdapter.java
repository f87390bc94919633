/* Stand-in for the IDE platform's MultiMapAdapter: puts a key context's bindings (and the global
   ones) into a component's input map, each bound to its command id. */
package oracle.ide.keyboard;

public final class MultiMapAdapter {
  private MultiMapAdapter() {
  }

  public static MultiInputMap getLocalMap(KeyStrokeOptions options, KeyStrokeContext context) {
    MultiInputMap m = new MultiInputMap();
    fillLocalMap(m, options, context);
    return m;
  }

  public static void fillLocalMap(MultiInputMap m, KeyStrokeOptions options, KeyStrokeContext context) {
    m.clear();
    fill(m, options.getGlobalKeyMap());
    fill(m, options.getLocalKeyMap(context));
  }

  private static void fill(MultiInputMap m, KeyStrokeMap map) {
    if (map != null) {
      for (KeyStrokes k : map.keySet()) {
        if (k.size() == 1) {
          m.put(k.getFirstKeyStroke(), map.get(k));
        }
      }
    }
  }
}
