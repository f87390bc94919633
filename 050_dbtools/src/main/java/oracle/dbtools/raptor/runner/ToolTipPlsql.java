package oracle.dbtools.raptor.runner;

import oracle.ide.runner.ToolTipExpressionProvider;

/**
 * The debugger's tooltip expressions for PL/SQL, handed to the debugger.
 */
public class ToolTipPlsql implements ToolTipExpressionProvider {
}
