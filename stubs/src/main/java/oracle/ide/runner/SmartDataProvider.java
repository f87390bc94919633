/* Stand-in for the IDE platform's debugger smart data provider: the expressions worth showing
   for a line of a source being debugged. */
package oracle.ide.runner;

public interface SmartDataProvider {
}
