package oracle.dbtools.raptor.compiler;

import oracle.ide.model.Node;

/**
 * Where the results of compiling a unit go: the log page registered for the node compiled, its
 * errors and warnings (line and column of the unit's text), and lines of output.
 */
public interface CompilerStatusDisplay {
    void registerAsynchronousLogPage(Node node);

    void unRegisterAsynchronousLogPage();

    void error(int line, int column, int length, String message);

    void warning(int line, int column, int length, String message);

    void outputLog(String message);
}
