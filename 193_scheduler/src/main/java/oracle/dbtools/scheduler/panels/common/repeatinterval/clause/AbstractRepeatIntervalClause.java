package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.component.ClausePanel;
import javax.swing.JPanel;
import java.util.Properties;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;

/**
 * A clause whose model is registered with the repeat interval model; it is its own syntax handler
 * and writes the model after its tag.
 */
public abstract class AbstractRepeatIntervalClause implements RepeatIntervalClause, ClauseSyntaxHandler {
    protected final RepeatIntervalModel rim;
    protected final ClauseModel model;

    protected AbstractRepeatIntervalClause(RepeatIntervalModel rim, ClauseModel model) {
        this.rim = rim;
        this.model = model;
        rim.registerClauseModel(model);
    }

    @Override
    public ClauseType getClauseType() {
        return model.getClauseType();
    }

    @Override
    public ClauseModel getClauseModel() {
        return model;
    }

    @Override
    public ClauseSyntaxHandler getSyntaxHandler() {
        return this;
    }

    @Override
    public JPanel getPanel() {
        return getPanel(null);
    }

    /** A new panel each time (a panel stands in one place): the clause's values as typed. */
    @Override
    public JPanel getPanel(Properties pageProperties) {
        return new ClausePanel(pageProperties, this, null);
    }

    @Override
    public StringBuilder buildClause(StringBuilder sb, String prefix) {
        return model.buildClause(sb, prefix);
    }

    /** An error in the clause's text. */
    protected RepeatIntervalParseException syntaxError(String text) {
        return new RepeatIntervalParseException(null, "REPEAT_INTERVAL_EXCEPTION_ERROR", getClauseType().getClauseHeader() + text);
    }
}
