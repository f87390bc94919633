package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.ui.panels.PredicatePanel;

/**
 * The where clause of the rows an external table load reads from its source table (the OSCH
 * wizard's predicate page; the OLH wizard's panel differs in its tool tip only).
 */
public class OSCHIPredicatePanel extends PredicatePanel {
	private static final long serialVersionUID = 1L;

	public OSCHIPredicatePanel(ExtractObject eo, String where, boolean verticalDisplay) {
		super(eo, where, verticalDisplay);
	}

	@Override
	protected String getObjectWhereToolTip() {
		return HadoopWizArb.getString("OSCH_WHERE_TOOLTIP");
	}
}
