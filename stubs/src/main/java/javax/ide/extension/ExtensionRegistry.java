/* Stand-in for the IDE extension API's ExtensionRegistry: finds the hook of an element name. */
package javax.ide.extension;

public abstract class ExtensionRegistry {
  public static ExtensionRegistry getExtensionRegistry() {
    return oracle.ide.ExtensionRegistry.getExtensionRegistry();
  }

  public abstract ExtensionHook getHook(ElementName name);

  /** The class loader of the extension with this id. */
  public abstract ClassLoader getClassLoader(String extensionId);
}
