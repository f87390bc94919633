package oracle.dbtools.worksheet.commands.scriptrunner.api;

import oracle.dbtools.worksheet.WorksheetTaskResultPanel;

/**
 * Takes a script run's output, line by line as the run writes it, and shows it in its panel.
 */
public interface IScriptConsumer {
    /** The run starts writing (again). */
    void restart();

    /** One line of output; a line ending in the force print mark is shown at once. */
    void consumerItermediateResult(String chunk);

    /** The run has written all its output. */
    void finish();

    /** The panel the output shows in. */
    WorksheetTaskResultPanel getPanel();
}
