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

  /** The node class for the URL: the first recognizer's answer, else a text node. */
  public static synchronized Class<? extends Node> recognizeURL(URL url) {
    for (Recognizer r : RECOGNIZERS) {
      Class<? extends Node> c = r.recognize(url);
      if (c != null) {
        return c;
      }
    }
    return TextNode.class;
  }
}
