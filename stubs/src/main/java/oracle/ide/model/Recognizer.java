/* Stand-in for the IDE platform's Recognizer: chooses the node class for a URL. */
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class Recognizer {
  private static final List<Recognizer> RECOGNIZERS = new ArrayList<>();

  public abstract Class<? extends Node> recognize(URL url);

  public static synchronized void registerLowPriorityRecognizer(Recognizer r) {
    RECOGNIZERS.add(r);
  }

  private static final java.util.Map<String, Class<? extends Node>> EXTENSIONS = new java.util.HashMap<>();
  private static final java.util.Map<Class<?>, List<Class<?>>> CONVERSIONS = new java.util.HashMap<>();
  private static final java.util.Map<Class<?>, DocumentInfo> INFOS = new java.util.HashMap<>();

  /** Files whose name ends with the extension (".pls") are nodes of the class. */
  public static synchronized void mapExtensionToClass(String extension, Class<? extends Node> c) {
    EXTENSIONS.put(extension.toLowerCase(), c);
  }

  /** Nodes of the class count as nodes of the other type too, for the actions of that type. */
  public static synchronized void registerConversion(Class<?> from, Class<?> to) {
    CONVERSIONS.computeIfAbsent(from, k -> new ArrayList<>()).add(to);
  }

  public static synchronized void registerDocumentInfo(Class<?> c, DocumentInfo info) {
    INFOS.put(c, info);
  }

  /** The node class for the URL: the class of its extension, else the first (low priority) recognizer's answer, else a text node. */
  public static synchronized Class<? extends Node> recognizeURL(URL url) {
    String path = url == null ? "" : url.getPath().toLowerCase();
    int dot = path.lastIndexOf('.');
    Class<? extends Node> c = dot < 0 ? null : EXTENSIONS.get(path.substring(dot));
    for (int i = 0; c == null && i < RECOGNIZERS.size(); i++) {
      c = RECOGNIZERS.get(i).recognize(url);
    }
    return c != null ? c : TextNode.class;
  }
}
