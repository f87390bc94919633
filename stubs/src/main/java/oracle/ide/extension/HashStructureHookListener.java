/* Stand-in for the IDE platform's HashStructureHookListener. */
package oracle.ide.extension;

public interface HashStructureHookListener {
  void elementVisited(HashStructureHookEvent e);

  void listenerAttached(HashStructureHookEvent e);
}
