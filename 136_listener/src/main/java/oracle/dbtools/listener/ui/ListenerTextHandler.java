package oracle.dbtools.listener.ui;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/*
 * ListenerTextHandler listens to the DocumentEvent which is used by JTextField, JTextArea, 
 * JTextPane components by default. This handler will highlight the background with the
 * highlight color while the value matches the global setting value (or both are empty),
 * and restore the original background once the value differs.
 * 
 */
public class ListenerTextHandler implements DocumentListener {
  private JTextComponent _textComponent;
  private Color _origBGColor;
  private Color _globalBGColor;
  private String _globalValue;
  private boolean _isGlobalDisplay = true;
  
  public ListenerTextHandler(JTextComponent component, String value) {
    super();
    this._textComponent = component;
    // Copies the starting background so that highlighting can later restore it.
    this._origBGColor = new Color(component.getBackground().getRGB());
    this._globalBGColor = ListenerUIUtils.getHighlightBackgroundColor();
    // A null global value is stored as "" so that an empty field counts as matching it.
    this._globalValue = (value != null) ? value : "";
    
    // highlight component - in case of reset
    updateTextField(_textComponent.getText());
  }
    
  public void changedUpdate(DocumentEvent e) {
    try {
      if (checkHighlighter(e)) {
        updateTextField(e.getDocument().getText(0, e.getDocument().getLength()));
      }
    } catch (BadLocationException e1) {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
    }
  }

  public void insertUpdate(DocumentEvent e) {
    try {
      if (checkHighlighter(e)) {
        updateTextField(e.getDocument().getText(0, e.getDocument().getLength()));
      }      
    } catch (BadLocationException e1) {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
    }
  }

  public void removeUpdate(DocumentEvent e) {
    try {
      if (checkHighlighter(e)) {
        updateTextField(e.getDocument().getText(0, e.getDocument().getLength()));
      }
    } catch (BadLocationException e1) {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
    }
  }
  
  public void updateGlobalValue(String newGlobalValue) {
    // Null and "" count as the same global value, so switching between them does not cause a
    // repaint.
    String origValue = (_globalValue != null) ? _globalValue : "";
    String newValue = (newGlobalValue != null) ? newGlobalValue : "";
    if (!origValue.equals(newValue)) {
      this._globalValue = newValue;
      // update text field with new global value (if necessary)
      updateTextField(_textComponent.getText());
      _textComponent.revalidate();
      _textComponent.repaint();
    }
  }
  
  private void updateTextField(String value) {
    // check if field is the same as what was at global settings or if the they are both null or empty.
    if ((compareEmptyValue(value) || (value == _globalValue) || (value.equals(_globalValue))) == false) {
      if (_isGlobalDisplay) {
        _textComponent.setBackground(_origBGColor);
        _isGlobalDisplay = false;
      }
    } else {
      _textComponent.setBackground(_globalBGColor);
      _isGlobalDisplay = true;
    }   
  }
  
  private boolean compareEmptyValue(String value) {
    boolean isEmpty = false;
    if ((value == null) || (value.isEmpty()) ) {
      if ( (_globalValue == null) || (_globalValue.isEmpty()) ) {
        isEmpty = true;
      }
    } else {
      isEmpty = false;
    }
    return isEmpty;
  }
  
  private boolean checkHighlighter(DocumentEvent e) {
    try {
      if ((_isGlobalDisplay) || 
          ((_globalValue != null) && (e.getDocument().getLength() == _globalValue.length()) || compareEmptyValue(e.getDocument().getText(0, e.getDocument().getLength())))) {
        return true;
      }
    } catch (BadLocationException e1) {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
    }
    return false;
  }
}
