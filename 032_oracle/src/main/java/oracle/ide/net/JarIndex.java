/*
 * Reads a JAR's manifest once and keeps it in a process-wide cache keyed by the interned URLKey of
 * the JAR's URL. uncache drops that entry, so the next getInstance reads the file again.
 */
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * What is known of one JAR file (its manifest), cached per JAR file URL.
 */
public final class JarIndex {
  private static final Map<URLKey, JarIndex> CACHE = new ConcurrentHashMap<>();
  private final Manifest manifest;

  private JarIndex(URL jarFile) throws IOException {
    File f;
    try {
      // A URL that cannot become a URI, or that new File rejects, falls back to its raw path,
      // which keeps any percent escapes.
      f = new File(jarFile.toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      f = new File(jarFile.getPath());
    }
    try (JarFile jar = new JarFile(f)) {
      // getManifest returns null for a JAR with no manifest, and getManifestMainAttribute then
      // answers null.
      manifest = jar.getManifest();
    }
  }

  public static JarIndex getInstance(URL jarFile) throws IOException {
    URLKey key = URLKey.getInstance(jarFile).intern();
    JarIndex idx = CACHE.get(key);
    if (idx == null) {
      idx = new JarIndex(jarFile);
      CACHE.put(key, idx);
    }
    return idx;
  }

  public static void uncache(URL jarFile) {
    // Only the cache entry is removed; a JarIndex already handed out keeps the manifest it read.
    CACHE.remove(URLKey.getInstance(jarFile));
  }

  /** Main-Class when getMainClass is true, else Class-Path; null when absent. */
  public String getManifestMainAttribute(boolean getMainClass) {
    if (manifest == null) {
      return null;
    }
    return manifest.getMainAttributes().getValue(getMainClass ? Attributes.Name.MAIN_CLASS : Attributes.Name.CLASS_PATH);
  }
}
