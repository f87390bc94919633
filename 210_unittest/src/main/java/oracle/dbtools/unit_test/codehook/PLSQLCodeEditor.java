package oracle.dbtools.unit_test.codehook;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

/**
 * 
 * This is provided to assist in creating a PL/SQL code editor.
 * 
 * To instantiate, use the following code:
 * 
 * PLSQLCodeEditor ce = new PLSQLCodeEditor();
 * 
 * // this will load an editor panel
 * JComponent sqlText = ce.createEditorPanel();
 * 
 */

public class PLSQLCodeEditor {
   
   /**
    * Created lazily by getCodeArea and then reused, so every panel built by this instance wraps
    * the same pane and shares its text.
    */
   private BasicEditorPane _codeArea;

   
   /*
    * Generate a new panel to display the text editor
    */
   public JComponent createEditorPanel() {
      return createEditorPanel(null);
   }
   
   /*
    * Generate a new panel to display the text editor
    */
   public JComponent createEditorPanel(KeyListener keyListener) {
      JPanel editorPanel;
      
      // create the PL/SQL editor pane
      BasicEditorPane codeArea = getCodeArea();
      
      // preserve the document text
      String oldCode = codeArea.getText();

      // create the editor layout and configuration
      editorPanel = new JPanel( new GridBagLayout() );

      // create the document configuration
      codeArea.setDocument( new BasicDocument( "foo.plsql" ) );
      // Must come after setDocument; setting text first would write it into the document that is
      // about to be discarded.
      codeArea.setText( oldCode );
      
      // load the 'plugins' for the editor
      LineGutterPlugin linePlugin = new LineGutterPlugin();
      // Each call installs a fresh pair of plugins on the same shared pane, so calling
      // createEditorPanel repeatedly adds them again.
      HighlightEditorPlugin plugin = new HighlightEditorPlugin();
      codeArea.installPlugin( linePlugin );
      codeArea.installPlugin( plugin );
      
      // set the static maximum size to 600x600
      codeArea.setMaximumSize( 
            new Dimension( 600,  600 ) );

      // add the keylistener, if available
      if ( keyListener != null ) {
         // Each call with a non-null listener adds it again; the same listener passed twice
         // receives every key event twice.
         codeArea.addKeyListener(keyListener);
      }

      // add the component to the panel
      editorPanel.add( codeArea, 
            new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, 
                  GridBagConstraints.NORTHWEST, 
                  GridBagConstraints.BOTH, 
                  new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      
      // create the scroller
      JScrollPane scroller = new JScrollPane( editorPanel, 
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
      
      // Preferred size 400x300 applies to the scroller, while the pane itself is capped at
      // 600x600.
      scroller.setPreferredSize(new Dimension(400,300));

      // return the new scroller
      return scroller;
   }
   
   /*
    * Get the text from the PLSQL code editor
    */
   public String getCode() {
      return getCodeArea().getText();
   }

   /*
    * Set the text of the PLSQL code editor
    */
   public void setCode( String code ) {
      getCodeArea().setText( code );
   }
   
   /*
    * Return whether the PLSQL code editor is read-only
    */
   public boolean isReadOnly() {
      // Read-only state is modelled by focusability alone; the pane's editable flag is never
      // consulted, so this reports only what setReadOnly set.
      boolean isReadOnly = !getCodeArea().isFocusable();
      return isReadOnly;
   }
   
   /**
    * Set whether the PLSQL code editor is read-only
    * @param readOnly  'true' if the editor should be read-only, otherwise 'false'
    */
   public void setReadOnly( boolean readOnly ) {
      // Taking focus away stops keyboard input reaching the pane; text can still change through
      // setCode.
      getCodeArea().setFocusable( !readOnly );
   }

   /*
    * Get the reference to the editor, be instantiating it if necessary
    */
   private BasicEditorPane getCodeArea() {
      // Lazy creation means the getters and setters work even before any panel is built.
      if (null == _codeArea) {
         _codeArea = EditorFactory.createStandaloneEditorPane();
      }
      return _codeArea;
   }

}
