/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) type of a view
   that draws on the desktop itself, as 216's ThickGraph extends it. */
package oracle.dss.dataView;

public interface ThickDataview {
}
