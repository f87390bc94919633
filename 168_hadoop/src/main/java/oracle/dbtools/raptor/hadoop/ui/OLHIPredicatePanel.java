/*
 * Reuses OSCHIPredicatePanel unchanged except for the where field's tooltip, which it takes from
 * the OLH_WHERE_TOOLTIP resource string.
 */
package oracle.dbtools.raptor.hadoop.ui;

import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;

public class OLHIPredicatePanel extends OSCHIPredicatePanel implements IRaptorTaskListener {

	private static final long serialVersionUID = 1L;
	
	public OLHIPredicatePanel(ExtractObject eo, String where, boolean verticalDisplay) {
		super(eo, where, verticalDisplay);
	}

	@Override
	protected String getObjectWhereToolTip() {
		return HadoopWizArb.getString("OLH_WHERE_TOOLTIP");
	}
}
