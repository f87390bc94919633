/*
 * Selects how far TreeMonitor expands a tree when it is first built.
 */
package oracle.dbtools.raptor.metrics.panel;

public enum TreeExpansionType {
	CONTRACTED,
	ROOT_EXPANDED,
	EXPANDED
}
