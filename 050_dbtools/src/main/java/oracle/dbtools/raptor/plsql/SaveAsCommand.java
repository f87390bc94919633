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
                java.util.logging.Logger.getLogger(SaveAsCommand.class.getName()).severe(e.getLocalizedMessage());
            }
        } else {
            super.doSaveAsImpl(p);
        }
    }
}
