/*
 * Shows program source text in a scroll pane holding an IDE editor pane with a gutter plugin and a
 * highlight plugin installed. The constructor stores the language file name and then builds the
 * editor, which replaces the plain placeholder pane. Every accessor delegates to whichever pane is
 * current, so callers read and write text through this panel rather than through the inner editor.
 */
package oracle.dbtools.scheduler.panels.program;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

/**
 * DESCRIPTION:
 *   This class represents editor panel for the Oracle Scheduler's Program code.
 *
 */
public class ProgramEditorPanel
  extends JScrollPane
{

    /**
     * A plain pane is created at field initialization so the accessors never see null; if building
     * the IDE pane throws, this placeholder is kept.
     */
    private JEditorPane  editorPane   = new JEditorPane();
    private String       languageFileName = null;

    /**
   * Constructor.
   */
  public ProgramEditorPanel(String langFileName)
  {
    super();
    // Must be set before jbInit runs, because createEditorPane reads it to pick the document
    // constructor.
    this.languageFileName = langFileName;
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      // Failures are printed, not rethrown, so construction still succeeds with the placeholder
      // pane.
      e.printStackTrace();
    }
  }

  private BasicEditorPane createEditorPane()
  {
    BasicEditorPane editorPane = EditorFactory.createIdeEditorPane();

    BasicDocument document;
    // A null name gives a default BasicDocument with no language file.
    if (languageFileName != null)
      document = new BasicDocument(languageFileName);
    else
      document = new BasicDocument();
      
    editorPane.setDocument(document);

    LineGutterPlugin gutterPlugin = new LineGutterPlugin();
    HighlightEditorPlugin highPlugin = new HighlightEditorPlugin();
    editorPane.installPlugin(gutterPlugin);
    editorPane.installPlugin(highPlugin);

    // Passing null makes Swing compute the preferred size from the component's UI again instead of
    // using a fixed size.
    editorPane.setPreferredSize(null);    
    
    return editorPane;
  }

  /**
   * Initialize GUI components.
   * @throws Exception
   */
  private void jbInit()
    throws Exception
  {
      editorPane = createEditorPane();
    // Adding the pane to the viewport makes it the scrolled view.
    getViewport().add(editorPane, null);
  }

  public Document getDocument()
  {
    return editorPane.getDocument();
  }
  
  public void setEditable(boolean editable)
  {
    editorPane.setEditable(editable);
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    // Both the scroll pane and the inner editor are switched, so the disabled state also reaches
    // the text area.
    super.setEnabled(enabled);
    editorPane.setEnabled(enabled);
  }

  public void setText(String s)
  {
    editorPane.setText(s);
  }

  public String getText()
  {
    return editorPane.getText();
  }
}
