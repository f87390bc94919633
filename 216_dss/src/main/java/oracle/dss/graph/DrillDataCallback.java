package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

 /**
 * @exclude
 */
@Concealed
public class DrillDataCallback {
	protected CommonGraph m_commonGraph;

	public DrillDataCallback(CommonGraph graph) {
		m_commonGraph = graph;
	}

	/**
	 * Save drill state, only if no drill state has been saved yet.
	 */
	public void saveDrillState() {
		saveDrillState(false);
	}

	/**
	 * Save drill state. If forcedSaveState is true then the to-be-saved drill
	 * state will be overwritten; otherwise, it will be saved ONLY IF no drill
	 * state has been saved yet.
	 */
	public void saveDrillState(boolean forcedSaveState) {
		// Without force, a state saved earlier is kept, so repeated calls do not overwrite it.
		if (forcedSaveState || m_commonGraph.isDrillStateClear()) {
			m_commonGraph.saveDrillState();
		}
	}

	/**
	 * Returns whether the graph artifact is drillable by given artifact ID,
	 * series no and group no.
	 * 
	 * @param artifactID
	 *            The graphic artifact ID
	 * @param series
	 *            The series number
	 * @param group
	 *            The group number
	 */
	public boolean isDrillable(int artifactID, int series, int group) {
		// Both enabled and supported are needed; unlisted artifact IDs are never drillable.
		if (m_commonGraph.isDrillingEnabled()
				&& m_commonGraph.isDrillingSupported()) {
			boolean seriesAreRows = m_commonGraph.getPFJ().getSeriesAreRows();
			boolean drillState = false;
			switch (artifactID) {
			// Series labels
			case 14:
			case 274: {
				// Series labels are read on edge 1 when series are rows, otherwise on edge 0.
				int edge = (seriesAreRows ? 1 : 0);
				drillState = m_commonGraph.getDrillState(edge, series);
				break;
			}
			// Group labels
			case 270:
			case 296: {
				// Group labels use the edge opposite to the series edge.
				int edge = (seriesAreRows ? 0 : 1);
				drillState = m_commonGraph.getDrillState(edge, group);
				break;
			}
			}
			return drillState;
		}
		return false;
	}

	/**
	 * Returns whether drilling is enabled.
	 */
	public boolean isDrillingEnabled() {
		return m_commonGraph.isDrillingEnabled()
				&& m_commonGraph.isDrillingSupported();
	}

	/**
	 * Returns the drill up label (of given artifactID) or return null if no
	 * drill state info available.
	 * 
	 * @param artifactID
	 *            The graphic artifact ID
	 */
	public String getDrillUpLabel(int artifactID) {
		if (m_commonGraph.isDrillingEnabled()
				&& m_commonGraph.isDrillingSupported()) {
			String label = null;
			boolean seriesAreRows = m_commonGraph.getPFJ().getSeriesAreRows();
			// Unlisted artifact IDs give null even when drilling is on.
			switch (artifactID) {
			// Series labels
			case 14:
			case 274: {
				int edge = (seriesAreRows ? 1 : 0);
				label = m_commonGraph.getDrillUpLabel(edge);
				break;
			}
			// Group labels
			case 270:
			case 296: {
				int edge = (seriesAreRows ? 0 : 1);
				label = m_commonGraph.getDrillUpLabel(edge);
				break;
			}
			}
			return label;
		}
		return null;
	}
}
