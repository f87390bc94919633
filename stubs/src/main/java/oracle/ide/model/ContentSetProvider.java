/* Stand-in for the IDE platform's ContentSetProvider: fills the content set of its key; the host
   registers the providers its manifests name. */
package oracle.ide.model;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.Context;
import oracle.ide.panels.Navigable;

public abstract class ContentSetProvider {
  private static final Map<String, ContentSetProvider> PROVIDERS = new LinkedHashMap<>();
  private final String key;
  private final String label;

  protected ContentSetProvider(String key, String label) {
    this.key = key;
    this.label = label;
  }

  public String getContentSetKey() { return key; }
  public String getLabel() { return label; }

  public abstract Navigable getNavigable();

  public abstract void initContentSet(ContentSet contentSet, URL url, Context context);

  public static synchronized void registerContentSetProvider(ContentSetProvider p) {
    PROVIDERS.put(p.key, p);
  }

  static synchronized ContentSetProvider find(String key) {
    return PROVIDERS.get(key);
  }
}
