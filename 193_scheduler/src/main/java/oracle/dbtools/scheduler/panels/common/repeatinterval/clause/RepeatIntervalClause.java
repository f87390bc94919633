package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import javax.swing.JPanel;
import java.util.Properties;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;

/** One clause of the repeat interval editor: its type, its model and the handler of its syntax. */
public interface RepeatIntervalClause {
    ClauseType getClauseType();

    ClauseModel getClauseModel();

    ClauseSyntaxHandler getSyntaxHandler();

    /** The clause's panel in the editor. */
    JPanel getPanel();

    JPanel getPanel(Properties pageProperties);
}
