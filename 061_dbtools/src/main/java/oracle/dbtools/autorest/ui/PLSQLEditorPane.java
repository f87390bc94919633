/*
 * Scroll pane holding an IDE editor pane built by EditorFactory, with a line-number gutter and
 * highlighting plugins installed and a document tied to an optional language file name. Text,
 * document, editable and enabled calls are forwarded to that inner editor.
 */
package oracle.dbtools.autorest.ui;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

public class PLSQLEditorPane extends JScrollPane {

    /**
     * Starts as a plain JEditorPane that jbInit replaces; if building the IDE editor throws, this
     * plain pane stays in place, never added to the viewport, and the forwarding methods act on
     * it.
     */
    private JEditorPane editorPane = new JEditorPane();
    private String languageFileName = null;

    public PLSQLEditorPane(String languageFileName) {
        this.languageFileName = languageFileName;

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BasicEditorPane createEditorPane() {
        BasicEditorPane edPane = EditorFactory.createIdeEditorPane();
    	
        // Without a language file name the document is created with BasicDocument's default
        // constructor.
        edPane.setDocument(languageFileName != null ? new BasicDocument(languageFileName) : new BasicDocument());
		LineGutterPlugin linePlugin = new LineGutterPlugin();
        HighlightEditorPlugin highlightPlugin = new HighlightEditorPlugin();
        edPane.installPlugin(linePlugin);
        edPane.installPlugin(highlightPlugin);
        
        
        // A null preferred size makes Swing compute the size from the editor's content instead of
        // a fixed value.
        edPane.setPreferredSize(null);
        return edPane;
    }

    private void jbInit() throws Exception {
    	editorPane = createEditorPane();
        editorPane.setName("editorPane");
        getViewport().add( editorPane, null);
    }

    public Document getDocument() {
        return editorPane.getDocument();
    }

    public void setEditable(boolean editable) {
        editorPane.setEditable(editable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editorPane.setEnabled(enabled);
    }

    public void setText(String text) {
    	editorPane.setText(text);
    }

    public String getText() {
        return editorPane.getText();
    }
}
