/* Stand-in for the IDE platform's NodeFactory: one node per URL, of the class the recognizers
   choose. */
package oracle.ide.model;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NodeFactory {
  private static final Map<String, Node> NODES = new HashMap<>();

  public static synchronized Node find(URL url) {
    return url == null ? null : NODES.get(url.toExternalForm());
  }

  /** Forgets the node of the URL: the next findOrCreate makes a new one. */
  public static synchronized void uncache(URL url) {
    if (url != null) {
      NODES.remove(url.toExternalForm());
    }
  }

  /** The nodes made so far. */
  public static synchronized java.util.List<Node> getCachedNodes() {
    return new java.util.ArrayList<>(NODES.values());
  }

  public static Node findOrCreate(URL url) throws IllegalAccessException, InstantiationException {
    return findOrCreate(Recognizer.recognizeURL(url), url);
  }

  public static synchronized Node findOrCreate(Class<? extends Node> cls, URL url)
      throws IllegalAccessException, InstantiationException {
    Node n = find(url);
    if (n == null) {
      try {
        n = cls.getDeclaredConstructor().newInstance();
      } catch (NoSuchMethodException | java.lang.reflect.InvocationTargetException e) {
        InstantiationException ie = new InstantiationException(cls.getName());
        ie.initCause(e);
        throw ie;
      }
      n.setURL(url);
      NODES.put(url.toExternalForm(), n);
    }
    return n;
  }
}
