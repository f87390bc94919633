/*
 * Declares a single query: whether a node's row is spanned.
 */
package oracle.dbtools.raptor.controls.treetable;

public interface Expansible {
  boolean isSpanned();
}
