/*
 * Declares what Topology needs from a grid element: its group, its mark and applied flags,
 * addability and name matching.
 */
package oracle.dbtools.raptor.timesten.grid.topology;

public interface TopologyElement
{
  int getDataSpaceGroup();
  int getReplicaSet();
  boolean isAppliedInTopology();
  boolean isMarkedToBeAdded();
  boolean isMarkedToBeRemoved();
  boolean hasRS();
  boolean hasDSG();
  boolean isAddableToTopology();
  boolean isSameElement(String name);
  String getFailStateMessage();  
  boolean isRemovableAfterApply();  
}
