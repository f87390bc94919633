/* Stand-in for the IDE platform's ApplicationContent: a workspace's content sets, each made and
   filled by its provider on first use. */
package oracle.ide.model;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.ide.Context;

public class ApplicationContent {
  private static final Map<Workspace, ApplicationContent> INSTANCES = new WeakHashMap<>();
  private final Workspace workspace;
  private final Map<String, ContentSet> sets = new HashMap<>();

  private ApplicationContent(Workspace w) {
    workspace = w;
  }

  public static synchronized ApplicationContent getInstance(Workspace w) {
    return INSTANCES.computeIfAbsent(w, ApplicationContent::new);
  }

  /** The content set of key, or null when no provider serves it. */
  public synchronized ContentSet getContentSet(String key) {
    ContentSet cs = sets.get(key);
    if (cs == null) {
      ContentSetProvider p = ContentSetProvider.find(key);
      if (p == null) {
        return null;
      }
      cs = new ContentSet(key);
      p.initContentSet(cs, workspace == null ? null : workspace.getURL(), new Context(workspace, null));
      sets.put(key, cs);
    }
    return cs;
  }
}
