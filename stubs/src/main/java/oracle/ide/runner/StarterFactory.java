/* Stand-in for the IDE platform's StarterFactory: what starts runs of the nodes of a type (the
   runner holds one per node type). */
package oracle.ide.runner;

public interface StarterFactory {
}
