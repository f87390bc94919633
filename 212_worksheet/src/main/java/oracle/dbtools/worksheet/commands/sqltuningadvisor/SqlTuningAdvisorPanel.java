package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.awt.BorderLayout;

import oracle.dbtools.worksheet.commands.autotrace.AbstractPanel;

/**
 * The result tab of the SQL tuning advisor: its tool bar (pin, status) over the advisor's
 * findings.
 */
@SuppressWarnings("serial")
public class SqlTuningAdvisorPanel extends AbstractPanel {
	public SqlTuningAdvisorPanel(String id, boolean isTuningAdvisor) {
		super(id, SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.SqlTuningAdvisorPanel_NAME));
		setLayout(new BorderLayout());
		initToolbar();
	}
}
