package oracle.dbtools.worksheet.extension;

import java.net.URL;

import oracle.ide.db.model.SqlNode;

/**
 * The node of a worksheet's file (a SQL script), with the connection the worksheet runs it on.
 */
public class WorksheetNode extends SqlNode {
    private String m_connectionName;

    public WorksheetNode() {
    }

    public WorksheetNode(URL url) {
        super(url);
    }

    public void setConnectionName(String name) {
        m_connectionName = name;
    }
}
