/* Stand-in for the IDE platform's CompareModel: the result of comparing or merging texts. */
package oracle.javatools.compare;

public interface CompareModel {
  /** The places where the two sides changed the same lines differently. */
  int getConflictCount();
}
