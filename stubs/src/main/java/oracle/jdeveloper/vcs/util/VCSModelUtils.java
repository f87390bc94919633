/* Stand-in for the IDE platform's versioning API: between the IDE's nodes and the files they stand for. */
package oracle.jdeveloper.vcs.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFilter;

public final class VCSModelUtils {
  private VCSModelUtils() {
  }

  public static Collection<URL> convertNodesToURLs(Collection nodes) {
    List<URL> urls = new ArrayList<>();
    for (Object o : nodes) {
      if (o instanceof Locatable && ((Locatable) o).getURL() != null) {
        urls.add(((Locatable) o).getURL());
      } else if (o instanceof URL) {
        urls.add((URL) o);
      }
    }
    return urls;
  }

  public static Collection<URL> convertNodesToURLs(Locatable[] locatables) {
    return convertNodesToURLs(java.util.Arrays.asList(locatables));
  }

  public static URL getLocatableURL(Node node) {
    return node == null ? null : node.getURL();
  }

  /** The IDE's nodes of the URLs, made where there are none yet. */
  public static Locatable[] findOrCreateNodes(Collection<URL> urls) throws Exception {
    List<Locatable> out = new ArrayList<>();
    for (URL url : urls) {
      out.add(NodeFactory.findOrCreate(url));
    }
    return out.toArray(new Locatable[0]);
  }

  /** The nodes the IDE has made whose URL the filter accepts. */
  public static Node[] findCachedNodes(URLFilter filter) {
    List<Node> out = new ArrayList<>();
    for (Node n : NodeFactory.getCachedNodes()) {
      if (n.getURL() != null && filter.accept(n.getURL())) {
        out.add(n);
      }
    }
    return out.toArray(new Node[0]);
  }

  /** Makes open nodes of the URLs show their files again. */
  public static void refresh(URL[] urls) {
    for (URL url : urls) {
      Node n = NodeFactory.find(url);
      if (n != null && n.isOpen() && !n.isDirty()) {
        try {
          n.close();
          n.open();
        } catch (java.io.IOException e) {
          // the file is gone
        }
      }
    }
  }
}
