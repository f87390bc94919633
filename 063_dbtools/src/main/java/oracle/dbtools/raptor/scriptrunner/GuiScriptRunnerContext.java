package oracle.dbtools.raptor.scriptrunner;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The script runner context of a worksheet (the script runs in the IDE, its output goes to the
 * worksheet's panels).
 */
public class GuiScriptRunnerContext extends ScriptRunnerContext {
}
