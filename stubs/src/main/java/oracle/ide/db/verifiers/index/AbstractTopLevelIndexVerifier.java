/* Stand-in for the IDE platform's verifier of an index editor's object (a library names it; the
   stand-in's editors run no verifiers). */
package oracle.ide.db.verifiers.index;

public abstract class AbstractTopLevelIndexVerifier {
}
