/* Stand-in for the IDE platform's ExtensionRegistry: the hooks extensions feed (one
   HashStructureHook per element name), their class loaders and their system directories. */
package oracle.ide;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionHook;

import oracle.ide.extension.HashStructureHook;

public class ExtensionRegistry extends javax.ide.extension.ExtensionRegistry {
  private static final ExtensionRegistry INSTANCE = new ExtensionRegistry();
  private final Map<ElementName, HashStructureHook> hooks = new HashMap<>();

  public static ExtensionRegistry getExtensionRegistry() {
    return INSTANCE;
  }

  public synchronized ExtensionHook getHook(ElementName name) {
    return hooks.computeIfAbsent(name, n -> new HashStructureHook());
  }

  /** Every extension is on the host's class path here, so they share its loader. */
  public ClassLoader getClassLoader(String extensionId) {
    return ExtensionRegistry.class.getClassLoader();
  }

  /** The directory (as a URL) where the extension keeps its files. */
  public URL getSystemDirectory(String extensionId) {
    File dir = new File(Ide.getSystemDirectory(), extensionId == null ? "ide" : extensionId);
    dir.mkdirs();
    try {
      return dir.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }
}
