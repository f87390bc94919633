package oracle.dbtools.raptor.dbdiff.ui;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.raptor.export.wizard.ExportDdlOptionsPanel;

/** The DDL options of a compare: those of an export, with Ignore Schema offered. */
public class DbDiffDdlOptionsPanel extends ExportDdlOptionsPanel {
	public DbDiffDdlOptionsPanel(DDLFormat format) {
		super(format);
	}
}
