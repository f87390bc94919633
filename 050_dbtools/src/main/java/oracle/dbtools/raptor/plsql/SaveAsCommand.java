package oracle.dbtools.raptor.plsql;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;

/**
 * Save As for database source: a node opened from a database URL keeps its URL (it stays the
 * database object); its text is written to the chosen file. Every other node is saved as the IDE
 * saves it.
 */
public class SaveAsCommand extends oracle.ide.cmd.SaveAsCommand {

    protected void doSaveAsImpl(Node p) {
        if (p instanceof DatabaseSourceNode && DBURLFormatHelper.isDBURL(p.getURL())) {
            try (OutputStream out = URLFileSystem.openOutputStream(getTargetURL())) {
                out.write(((DatabaseSourceNode) p).getTextBuffer().getString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // said as the host's Save As says it (it was only logged: nothing written, nothing shown)
                javax.swing.JOptionPane.showMessageDialog(oracle.ide.Ide.getMainWindow(), e.getMessage(), "Save As",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        } else {
            super.doSaveAsImpl(p);
        }
    }
}
