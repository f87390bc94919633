package oracle.dbtools.worksheet.commands.scriptrunner.task;

import oracle.dbtools.worksheet.WorksheetTaskResultPanel;

/**
 * Told when the tab of a script output panel is closed.
 */
public interface ITabListener {
    void tabClosed(WorksheetTaskResultPanel panel);
}
