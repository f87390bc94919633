/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) hook that rewrites
   the tooltip the graph made for the part under the mouse. */
package oracle.dss.graph;

import oracle.dss.dataView.ComponentHandle;

public interface CustomToolTipCallback {
  /** @return the tooltip to show in place of tip (the graph's own) for the part of handle */
  String getToolTipText(String tip, ComponentHandle handle);
}
