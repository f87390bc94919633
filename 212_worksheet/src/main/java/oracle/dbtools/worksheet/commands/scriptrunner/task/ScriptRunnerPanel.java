package oracle.dbtools.worksheet.commands.scriptrunner.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.worksheet.WorksheetContext;

/**
 * The script output panel a script consumer fills; its tab listeners are told when its tab closes.
 */
@SuppressWarnings("serial")
public class ScriptRunnerPanel extends RunScriptPanel {
    private final List<ITabListener> m_listeners = new CopyOnWriteArrayList<ITabListener>();

    public ScriptRunnerPanel(String id, WorksheetContext context) {
        super(id, context);
    }

    public void addTabListener(ITabListener listener) {
        if (listener != null) {
            m_listeners.add(listener);
        }
    }

    @Override
    public void tabClosed() {
        for (ITabListener l : m_listeners) {
            l.tabClosed(this);
        }
    }
}
