/* Stand-in for the IDE platform's ExtensionRegistry: the hooks extensions feed (one
   HashStructureHook per element name), their class loaders and their system directories. */
package oracle.ide;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionHook;

import oracle.ide.extension.HashStructureHook;

public class ExtensionRegistry extends javax.ide.extension.ExtensionRegistry {
  private static final ExtensionRegistry INSTANCE = new ExtensionRegistry();
  private final Map<ElementName, ExtensionHook> hooks = new HashMap<>();
  /** Every extension is on the host's class path: the host is the one extension here. */
  private final javax.ide.extension.Extension host = new javax.ide.extension.Extension("ide-host");

  public static ExtensionRegistry getExtensionRegistry() {
    return INSTANCE;
  }

  /** The host has one role, the default one, always active. */
  public static final class Role {
    public String getId() {
      return "default";
    }
  }

  public static final class RoleManager {
    private final Role active = new Role();

    public Role getActiveRole() {
      return active;
    }
  }

  private final RoleManager roles = new RoleManager();

  public RoleManager getRoleManager() {
    return roles;
  }

  public synchronized ExtensionHook getHook(ElementName name) {
    return hooks.computeIfAbsent(name,
        n -> oracle.ide.config.SettingsUIHook.ELEMENT.equals(n) ? new oracle.ide.config.SettingsUIHook()
            : oracle.ide.controller.ContextMenuListenersHook.ELEMENT.equals(n) ? new oracle.ide.controller.ContextMenuListenersHook() : new HashStructureHook());
  }

  /** The extension whose classes the loader loads: the host's, for its own loader. */
  public javax.ide.extension.Extension findExtensionByClassLoader(ClassLoader loader) {
    for (ClassLoader l = ExtensionRegistry.class.getClassLoader(); l != null; l = l.getParent()) {
      if (l == loader) {
        return host;
      }
    }
    return null;
  }

  /** Puts the hook of an extension's own class under its element name (before any is asked for). */
  public synchronized void registerHook(ElementName name, ExtensionHook hook) {
    hooks.putIfAbsent(name, hook);
  }

  /** The extension with this id: every extension runs in the host here, so the host's. */
  public javax.ide.extension.Extension findExtension(String id) {
    return host;
  }

  /** Whether the extension's addins are loaded; the host loads every one when it starts. */
  public boolean isFullyLoaded(javax.ide.extension.Extension extension) {
    return extension == host;
  }

  /** Every extension is on the host's class path here, so they share its loader. */
  public ClassLoader getClassLoader(String extensionId) {
    return ExtensionRegistry.class.getClassLoader();
  }

  /** The directory (as a URL) where the extension keeps its files. */
  public URL getSystemDirectory(String extensionId) {
    File dir = new File(Ide.getSystemDirectory(), extensionId == null ? "ide" : extensionId);
    dir.mkdirs();
    return oracle.ide.net.URLFactory.newDirURL(dir); // the platform's form, not encoded (a space stays a space)
  }
}
