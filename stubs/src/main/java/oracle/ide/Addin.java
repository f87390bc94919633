/* Stand-in for the IDE platform's Addin: an extension's entry point, created by the host
   (oracle.ide.IdeHost) and started with initialize(). */
package oracle.ide;

public interface Addin {
  void initialize();
}
