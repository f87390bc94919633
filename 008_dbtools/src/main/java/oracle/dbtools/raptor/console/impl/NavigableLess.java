/*
 * Extends JLine's Less pager so the next source it opens can start at a chosen line. setStartLine
 * stores the line, and openSource applies it once, after the parent has opened the source.
 */
package oracle.dbtools.raptor.console.impl;

import java.io.IOException;
import java.nio.file.Path;

import org.jline.builtins.Less;
import org.jline.terminal.Terminal;

/**
 * A terminal Less that can start on a given line number.
 */
public class NavigableLess extends Less {
    private int startLine = -1;

    public NavigableLess(Terminal terminal, Path currentDir) {
        super(terminal, currentDir);
    }

    public void setStartLine(int lineNumber) {
        this.startLine = lineNumber;
    }

    @Override
    protected void openSource() throws IOException {
        super.openSource();
        // Values of zero or below keep Less's own starting line. The reset means the line applies
        // only to the first source opened after setStartLine.
        if (startLine > 0) {
            firstLineToDisplay = startLine;
            startLine = -1;
        }
    }
}
