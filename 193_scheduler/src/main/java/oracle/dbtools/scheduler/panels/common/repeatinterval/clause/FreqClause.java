/*
 * Holds the FREQ clause as one Frequency value. Text reaches the model through initialise, which
 * trims it, maps it to a frequency and sets it; text that maps to nothing throws and leaves the
 * model as it was. The panel offers the predefined frequencies in a drop-down that sets the same
 * model.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.component.ClausePanel;
import javax.swing.JPanel;
import java.util.Locale;
import java.util.Properties;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Frequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.PreDefinedFrequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.UnaryClauseModel;

/** FREQ: how often the interval repeats, one of the predefined frequencies. */
public class FreqClause extends AbstractRepeatIntervalClause {

    public FreqClause(RepeatIntervalModel rim) {
        // The model is registered under FREQ with the shared repeat interval model, so panels
        // listening there refresh on its changes.
        super(rim, new UnaryClauseModel<Frequency>(Frequency.class, ClauseType.FREQ, rim));
    }

    @SuppressWarnings("unchecked")
    public UnaryClauseModel<Frequency> getFrequencyModel() {
        // The cast holds because the constructor is the only place the model is given, for this
        // class and its subclasses.
        return (UnaryClauseModel<Frequency>) model;
    }

    /** The predefined frequencies to choose from. */
    @Override
    public JPanel getPanel(Properties pageProperties) {
        return new ClausePanel(pageProperties, this, PreDefinedFrequency.values());
    }

    public JPanel getPreDefinedSimplePanel() {
        // Null properties become an empty set in PropertyBasedPanel.
        return getPanel(null);
    }

    @Override
    public void initialise(String body) throws RepeatIntervalParseException {
        getFrequencyModel().set(parseFrequency(body.trim()));
    }

    protected Frequency parseFrequency(String text) throws RepeatIntervalParseException {
        try {
            // Locale.ROOT keeps the upper-casing the same under any default locale, so "minutely"
            // always matches MINUTELY.
            return PreDefinedFrequency.valueOf(text.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw syntaxError(text);
        }
    }
}
