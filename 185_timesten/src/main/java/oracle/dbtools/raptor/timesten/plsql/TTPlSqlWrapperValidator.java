package oracle.dbtools.raptor.timesten.plsql;

import oracle.dbtools.raptor.runner.PlSqlRunnerPanel;
import oracle.dbtools.raptor.timesten.Messages;

/** TimesTen runs a PL/SQL unit from an anonymous block only: the block must start with DECLARE or BEGIN. */
public class TTPlSqlWrapperValidator implements PlSqlRunnerPanel.WrapperValidator {
    public String validate(String block) {
        String s = block == null ? "" : block.trim().toUpperCase(); //$NON-NLS-1$
        return s.startsWith("DECLARE") || s.startsWith("BEGIN") ? null : Messages.getString("TimesTen.plsql.notAnonymousBlock"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
