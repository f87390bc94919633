package oracle.dbtools.raptor.utils.templates;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.common.utils.Version;

import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * The template groups of a code generator, one per database release: the group file
 * <code>PATH/BASE.stg</code> serves every release, and <code>PATH/BASE_N.stg</code> (N a major
 * release, e.g. DBMS_REDACT_12.stg) the releases from N on. A release takes the group of the
 * highest N not above it, else the base group.
 */
public class TemplateSupport {
  private static final int FIRST_RELEASE = 8;
  private static final int LAST_RELEASE = 40;

  private final String path;
  private final String baseName;
  private final ClassLoader loader;
  private final TreeMap<Integer, STGroup> groups = new TreeMap<Integer, STGroup>();

  protected TemplateSupport(String path, String baseName, ClassLoader loader) {
    this.path = path.endsWith("/") ? path : path + "/";
    this.baseName = baseName;
    this.loader = loader;
  }

  /** Loads the group files of the base and of each release found. */
  protected synchronized void initVersions() {
    groups.clear();
    load(0, baseName + ".stg");
    for (int major = FIRST_RELEASE; major <= LAST_RELEASE; major++) {
      load(major, baseName + "_" + major + ".stg");
    }
  }

  private void load(int major, String file) {
    URL url = loader.getResource(path + file);
    if (url != null) {
      STGroup group = new STGroupFile(url, "UTF-8", '<', '>');
      group.load();
      groups.put(major, group);
    }
  }

  /** The group of the release (null for the base group), or null if there is none. */
  protected synchronized STGroup findTemplateGroup(Version version) {
    int major = version == null || version.toIntArray().length == 0 ? 0 : version.toIntArray()[0];
    Map.Entry<Integer, STGroup> e = groups.floorEntry(major);
    return e != null ? e.getValue() : null;
  }
}
