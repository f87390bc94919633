/*
 * Supplies a distributed topology laid out by replica-set and data-space-group positions: for each
 * position pair, a cell's strings and element id, plus a total element count.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.distribution;

public interface TopologyInformer {
	String [] getReplicaSets();
	String [] getDataSpaceGroups();
	String [] getElement (int replicaSetIndex, int dataSpaceGroupIndex);
	int      getElementCount();
	Integer  getElementId (int replicaSetIndex, int dataSpaceGroupIndex);
}
