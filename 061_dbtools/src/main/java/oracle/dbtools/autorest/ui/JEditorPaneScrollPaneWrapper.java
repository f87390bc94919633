/*
 * Scroll pane that shows a given JEditorPane in its viewport and passes document, text, editable
 * and enabled calls through to it, so callers can treat the wrapper as the editor.
 */
package oracle.dbtools.autorest.ui;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

public class JEditorPaneScrollPaneWrapper extends JScrollPane {
	
	final JEditorPane editorPane;
	
    public JEditorPaneScrollPaneWrapper(JEditorPane editorPane) {
        this.editorPane = editorPane;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception
    {        
        getViewport().add( editorPane, null);
    }
    
    public Document getDocument()
    {
        return editorPane.getDocument();
    }
    
    public void setEditable(boolean editable)
    {
        editorPane.setEditable(editable);
    }

	public boolean isEditable() {
		return editorPane.isEditable();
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
