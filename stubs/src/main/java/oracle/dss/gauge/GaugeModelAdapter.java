/* Stand-in for the graph engine's (not in the tree; a renderer is not rebuilt) adapter of a model
   to a gauge's data; its callers only name the type. */
package oracle.dss.gauge;

public class GaugeModelAdapter {
}
