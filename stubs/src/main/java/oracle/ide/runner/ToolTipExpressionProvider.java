/* Stand-in for the IDE platform's debugger tooltip provider: the expression at a place of a source,
   whose value the debugger shows in a tooltip. */
package oracle.ide.runner;

public interface ToolTipExpressionProvider {
}
