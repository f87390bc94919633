package oracle.dbtools.raptor;

import java.net.URL;

import oracle.ide.view.View;

/**
 * Opens SQL in an editor of the SQL tools (the worksheet), on a connection.
 */
public interface ISQLEditor {
    /** A new editor holding text. */
    View openNewEditor(String text, String connName);

    /** A new editor of the file at url. */
    View openNewEditor(URL url, String connName);

    /** Shows the autotrace statistics of the editor's last statement. */
    void showAutotraceStats(String sourceConnection, View editor);
}
