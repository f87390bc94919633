/*
 * Routes IDE command actions to the MetricsDisplay shown in the current editor, if there is one.
 * Both methods look up that display again on each call and turn the action's command id into a
 * command name. They then either invoke the command or enable the action according to isDisabled.
 * With no such display or no command name they return false and leave the action alone.
 */
package oracle.dbtools.raptor.metrics.viewer;

import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Controller for displays that show data from an FMDE file
 */
public class MetricsDisplayController implements Controller
{
    public MetricsDisplayController()
    {
    }

    @Override
    public boolean handleEvent(IdeAction ideAction, Context context)
    {
        final MetricsDisplay display = findDisplay();
        if(display != null)
        {
            final String commandName = Ide.findCmdName(ideAction.getCommandId());
            if(commandName != null)
            {
                display.invoke(commandName);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean update(IdeAction ideAction, Context context)
    {
        final MetricsDisplay display = findDisplay();
        if(display != null)
        {
            // Called on every update, but setupAccelerators does its work only on the first call
            // that finds an accelerators resource set.
            display.setupAccelerators();

            final String commandName = Ide.findCmdName(ideAction.getCommandId());
            if(commandName != null)
            {
                ideAction.setEnabled(!display.isDisabled(commandName));
                return true;
            }
        }
        return false;
    }

    private MetricsDisplay findDisplay()
    {
        MetricsDisplay found = null;

        final Editor editor = EditorManager.getEditorManager().getCurrentEditor();
        // Only an XMLBasedEditor whose main UI is a MetricsDisplay counts; any other editor gives
        // null.
        if((Object)editor instanceof XMLBasedEditor)
        {
            final XMLBasedEditor xmlEditor = (XMLBasedEditor)editor;
            final IDisplay display = xmlEditor.getMainUI();
            if(display instanceof MetricsDisplay)
                found = (MetricsDisplay)display;
        }

        return found;
    }
}
