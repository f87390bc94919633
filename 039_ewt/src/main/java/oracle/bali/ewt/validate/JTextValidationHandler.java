/*
 * Keeps validation running for text components. Registering a validation component hooks one
 * shared listener onto its JTextComponent and that component's document, and the listener re-runs
 * validation on edits and on focus loss. A ValidationManager links each text component to its
 * validation component, and a document property points back from the document to its text
 * component, because document events carry only the document. When the component swaps documents,
 * the listener moves both the back-pointer and itself to the new document, and unregisterComponent
 * undoes these steps for a registered component.
 */
package oracle.bali.ewt.validate;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import oracle.bali.share.collection.StringKey;

/**
 * If a JTextComponent is associated with a validation component, this
 * helper is able to manage the validation functionality.
 * <p>
 * Validation runs when the text changes and when the component loses
 * focus.
 */
public class JTextValidationHandler
{
  //========================================================================
  // Constructor
  //========================================================================
  public JTextValidationHandler()
  {
    super();
    
    // One listener instance serves every registered component and finds the right one from the
    // event source.
    _listener  = new Listener();
    _compList  = new ArrayList();
    _manager   = new ValidationManager();
  }


  //========================================================================
  // Public Methods
  //========================================================================
  
  /**
   * Associate a ValidationComponent with the JTextComponent
   * that determines its general "valid" status.
   * <p>
   * @param vComp Component carrying validation information on the text field
   */
  public void registerComponent(ValidationComponent vComp)
  {
    if (vComp == null)
      return;
      
    Component comp = vComp.getComponent();

    // Only text components can be handled; any other target is rejected with
    // IllegalArgumentException.
    if (!(comp instanceof JTextComponent))
      throw new IllegalArgumentException();

    JTextComponent textComp = (JTextComponent)comp;
    // The list records which components were registered so unregisterComponent detaches only
    // those; registering the same one twice adds two entries.
    _compList.add(textComp);
    _putValidationComponent(textComp, vComp);

    Document doc = textComp.getDocument();
    if (doc != null)
    {
      // The back-pointer lets _textChanged find the text component from a DocumentEvent.
      doc.putProperty(_SOURCE_COMP_KEY, textComp);
      doc.addDocumentListener(_listener);
    }

    textComp.addPropertyChangeListener(_listener);
    textComp.addFocusListener(_listener);
  }
  
  /**
   * Disassociate the ValidationComponent associated with this 
   * JTextComponent.
   * <p>
   * @param vComp Component carrying validation information on the text field
   */
  public void unregisterComponent(ValidationComponent vComp)
  {
    if (vComp == null)
      return;
   
    Component comp = vComp.getComponent();

    if (!(comp instanceof JTextComponent))
      throw new IllegalArgumentException();

    JTextComponent textComp = (JTextComponent)comp;

    // ArrayList.remove drops one matching entry and returns false if none matched, in which case
    // nothing is detached.
    if (_compList.remove(textComp))
    {
      // Passing null makes ValidationManager clear the link.
      _putValidationComponent(textComp, null);
      Document doc = textComp.getDocument();
      if (doc != null)
      {
        doc.putProperty(_SOURCE_COMP_KEY, null);
        doc.removeDocumentListener(_listener);
      }

      textComp.removePropertyChangeListener(_listener);
      textComp.removeFocusListener(_listener);
    }
  }

  //========================================================================
  // private Methods
  //========================================================================
  
  private void _putValidationComponent(Component comp, ValidationComponent vComp)
  {
    _manager.putValidationComponent(comp, vComp);
  }


  private ValidationComponent _getValidationComponent(Component comp)
  {
    return _manager.getValidationComponent(comp);
  }

  //========================================================================
  // Listener
  //========================================================================

  private class Listener
    implements PropertyChangeListener, FocusListener, DocumentListener
  {
    public void propertyChange(PropertyChangeEvent event)
    {
      // move the source component link and the listener to the new document
      if ("document".equals(event.getPropertyName()))
      {
        Document oldDoc = (Document)event.getOldValue();
        JTextComponent textComp = null;

        if (oldDoc != null)
        {
          // Carries the source component over from the old document; if the old document was null,
          // the new one receives a null source and its edits find no validation component.
          textComp = (JTextComponent)oldDoc.getProperty(_SOURCE_COMP_KEY);
          oldDoc.putProperty(_SOURCE_COMP_KEY, null);
          oldDoc.removeDocumentListener(this);
        }
        
        Document newDoc = (Document)event.getNewValue();

        if (newDoc != null)
        {
          newDoc.putProperty(_SOURCE_COMP_KEY, textComp);
          newDoc.addDocumentListener(this);
        }
      }
    }


    public void focusGained(FocusEvent fe)
    {
      // nothing to do
    }


    /**
     * Runs the default validators, then those registered for focus changes, on the component that
     * lost focus.
     */
    public void focusLost(FocusEvent fe)
    {
      ValidationComponent vComp = _getValidationComponent(fe.getComponent());

      if (vComp != null)
      {
        vComp.validateComponent(ValidationComponent.DEFAULT_VALIDATOR);
        vComp.validateComponent(ValidationComponent.FOCUS_CHANGE_VALIDATOR);
      }
    }


    public void changedUpdate(DocumentEvent event)
    {
      _textChanged(event);
    }
    
    public void insertUpdate(DocumentEvent event)
    {
      _textChanged(event);
    }

    public void removeUpdate(DocumentEvent event)
    {
      _textChanged(event);
    }

    /**
     * Every document change, whether insert, remove or attribute change, runs the default
     * validators and then the model-change ones. With AbstractValidationComponent, each context
     * first removes the messages from its previous run, so repeated edits do not pile up messages.
     */
    private void _textChanged(DocumentEvent event)
    {
      Component comp = (Component)event.getDocument().getProperty(_SOURCE_COMP_KEY);     
      ValidationComponent vComp = _getValidationComponent(comp);

      if (vComp != null)
      {
        vComp.validateComponent(ValidationComponent.DEFAULT_VALIDATOR);
        vComp.validateComponent(ValidationComponent.MODEL_CHANGE_VALIDATOR);
      }
    }
  }


  //========================================================================
  // instance data
  //========================================================================
  
  private static final JTextValidationHandler[] _HANDLER = new JTextValidationHandler[4];

  
  private static final Object _SOURCE_COMP_KEY = new StringKey("_EWTValidationTextComp");

  private Listener _listener;
  private ArrayList _compList;
  private ValidationManager _manager;

  private boolean _focusLostValidate;
  private boolean _textChangeValidate   = true;
}
