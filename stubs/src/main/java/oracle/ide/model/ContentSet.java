/* Stand-in for the IDE platform's ContentSet: the directories (a URL path) and include patterns
   of one kind of content, listed from the file system. */
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.URLPath;

public class ContentSet {
  private final String key;
  private final URLPath path = new URLPath();
  private final PatternFilters filters = new PatternFilters();

  public ContentSet(String key) {
    this.key = key;
  }

  public String getKey() { return key; }
  public URLPath getURLPath() { return path; }
  public PatternFilters getPatternFilters() { return filters; }

  /** The files and directories in relPath under each root that the patterns include and the filter accepts. */
  public List<URL> getFilesAndDirectories(String relPath, Object unused, URLFilter filter) {
    List<URL> out = new ArrayList<>();
    for (URL root : path.asList()) {
      URL dir = relPath == null || relPath.isEmpty() ? root : URLFactory.newDirURL(root, relPath);
      for (URL u : URLFileSystem.list(dir)) {
        String rel = URLFileSystem.toRelativeSpec(u, root);
        if (rel != null && filters.isIncluded(rel.endsWith("/") ? rel.substring(0, rel.length() - 1) : rel)
            && (filter == null || filter.accept(u))) {
          out.add(u);
        }
      }
    }
    return out;
  }
}
