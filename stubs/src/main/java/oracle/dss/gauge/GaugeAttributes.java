/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) names of a gauge's
   attributes, which 216's GaugeSetAttributes extends with those of a set of gauges. */
package oracle.dss.gauge;

public interface GaugeAttributes {
}
