package oracle.dbtools.raptor.controls.query;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.adbs.querybuilder.QueryBuilder;

import oracle.javatools.editor.BasicEditorPane;

import org.jdesktop.jxlayer.JXLayer;

/**
 * The worksheet's query builder tab: the worksheet GUI creates it over its editor and hands it to
 * the actions through the worksheet context. It hosts the query builder over the editor's SQL, on
 * the worksheet's connection.
 */
@SuppressWarnings("serial")
public class QueryBuilderEditPanel extends JPanel {
    private final JXLayer<JComponent> m_layer;
    private String m_connection;

    public QueryBuilderEditPanel(BasicEditorPane editor) {
        m_layer = new JXLayer<JComponent>(new QueryBuilder(editor));
    }

    /** The tab's component; its view is the query builder. */
    public JXLayer<JComponent> getGUI() {
        return m_layer;
    }

    /** The connection the query builder reads the tables of. */
    public void setConnection(String connName) {
        m_connection = connName;
    }

    public String getConnection() {
        return m_connection;
    }

    public void dispose() {
        m_layer.removeAll();
    }
}
