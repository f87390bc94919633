package oracle.dbtools.worksheet.commands.scriptrunner;

import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.commands.scriptrunner.api.IScriptConsumer;
import oracle.dbtools.worksheet.commands.scriptrunner.task.ITabListener;
import oracle.dbtools.worksheet.commands.scriptrunner.task.consumer.DefaultScriptConsumer;

/**
 * Makes the consumers a worksheet's script runs write their output to: each run gets a script
 * output panel of its own, under the worksheet's name for script output.
 */
public class ConsumerManager {
    private final WorksheetContext m_context;
    private final ITabListener m_listener;

    public ConsumerManager(WorksheetContext context, ITabListener listener) {
        m_context = context;
        m_listener = listener;
    }

    /** A consumer whose panel is titled name. */
    public IScriptConsumer createConsumer(String name) {
        return new DefaultScriptConsumer(name, m_context, m_listener);
    }
}
