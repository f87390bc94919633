/*
 * Names three tree expansion states: contracted, root expanded, expanded.
 */
package oracle.dbtools.raptor.metrics.facet;

public enum TreeExpansionType
{
	CONTRACTED, ROOT_EXPANDED, EXPANDED
}
