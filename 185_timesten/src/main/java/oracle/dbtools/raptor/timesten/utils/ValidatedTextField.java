package oracle.dbtools.raptor.timesten.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import oracle.ide.db.util.LiveValidationController;
import oracle.ide.panels.TraversalException;

/**
 * A text field that revalidates its text after typing pauses and reports the result through the
 * "valid" property and, optionally, a popup balloon. Subclasses supply the rule through validate.
 */
public abstract class ValidatedTextField extends JTextField {
      
  private boolean m_listening;
  private Timer m_timer;
  private LiveValidationController m_vController;
  private String m_error;
  private boolean valid = true;
  private boolean m_currentlyInvalid = false;
    
  /**
   * Identifies the property that is set to true when the field being edited
   * is valid or false when it is not.
   */
  public static final String VALID = "valid";
    
  private static final int DEFAULT_COLUMNS = 15;
  /**
   * Milliseconds of idle time after the last edit before validation runs.
   */
  private static final int DEFAULT_DELAY = 1500;
    
  /**
   * Default constructor for ValidatedTextField.
   * Constructs a validated text field using LiveValidationController to display
   * validation errors using a pop up information balloon.
   */
  public ValidatedTextField() {
    this(true);  // default to using LiveValidationController
  }
    
  /**
   * Constructor for ValidatedTextField.
   * Constructs a ValidatedTextField and provides a constructor argument to
   * specify whether live validation feedback should be provided using a pop up
   * balloon.
   * @param useController Whether a LiveValidationController should be used.
   */
  public ValidatedTextField(boolean useController) {
    super();
    m_error = null;
    int columns = DEFAULT_COLUMNS;
    setColumns(columns);
    Document document = getDocument();
    document.addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          commitName();
        }
        public void removeUpdate(DocumentEvent e) {
          commitName();
        }
        public void changedUpdate(DocumentEvent e) {
          commitName();
        }
      }
    );
    addAncestorListener(new LocalAncestorListener());
    if(useController) {
      m_vController = new LiveValidationController(this);
    } 

  }
    
  /**
   * Performs final validation of the name.
   */
  public void commitName() {
    // Edits made before the first setText, or after a successful commit, are ignored. Once the
    // field is known to be invalid, each keystroke revalidates at once so the error clears as soon
    // as it is fixed.
    if (m_listening) {
      if (m_currentlyInvalid) {
        showNameError(commitIdentifier());
      }
      getTimer().restart();
    }
  }
    
  /**
   * Sets the text for this component.
   * @param text The specified text.
   */
  public void setText(String text) {
    super.setText(text);
    // Validation only starts once text has been set, so building the field does not raise errors
    // on its initial empty content.
    m_listening = true;
  }
    
  /**
   * Performs final validation of the identifier.
   * @throws TraversalException Thrown if a validation error occurs.
   */
  public void commit () throws TraversalException {
    String error = commitIdentifier();
    if (error != null) {
      // A failed commit keeps listening, so later edits still revalidate.
      throw new TraversalException(error);
    }
    // After a successful commit, edits no longer trigger validation until setText is called again.
    m_listening = false;
  }
    
  /**
   * Returns the timer.
   * @return The Timer used to control the display of validation error messages.
   */
  protected Timer getTimer() {
    if (m_timer == null) {
      ActionListener listener = new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            showNameError(commitIdentifier());
          }
        };
      m_timer = new Timer(DEFAULT_DELAY, listener);
      // Single shot: each edit restarts the countdown, so validation runs once, DEFAULT_DELAY
      // after the last change.
      m_timer.setRepeats(false);
    }
    return m_timer;
  }
    
  private String commitIdentifier() {
    // Set before validating so that an error leaves the field marked invalid. It is cleared only
    // on the success path.
    m_currentlyInvalid = true;
    // Stops any pending delayed run, because this call already validates the current text.
    getTimer().stop();
    String error = null;
    // While not listening, the field is reported valid without calling validate.
    if (m_listening) {
      error = validate(getText());
      if (error != null) {
        setValid(false);
        return error;
      }
    }
    setValid(true);
    m_currentlyInvalid = false;
    return null;
  }
    
  /**
   * Displays an error message.
   * @param error The validation error message to be displayed.
   */
  protected void showNameError (String error) {
    // Kept so the error can be shown again when the field is re-added to a window.
    m_error = error;
    if(m_vController != null) {
        m_vController.showError(error);
    }
  }  
    
  public void setEnabled(boolean enabled) {
    if(m_vController != null) {
        // Hides any open balloon so it does not stay visible over a field whose state changed.
        m_vController.hidePopup();
    }
    super.setEnabled(enabled);
  }
    
  /**
   * Identifies the property that notifies when field has been validated.
   * True means entered field is valid and false means it is not.
   */
  public void setValid(boolean valid) {
    boolean oldValid = this.valid;
    this.valid = valid;
    // Listeners are only notified when the value actually changes. Firing with equal old and new
    // values has no effect.
    firePropertyChange(VALID, oldValid, valid);
  }
    
  /**
   * Whether the contents have been validated as correct.
   * @return The boolean value indicating a valid state.
   */
  public boolean isValid() {
    // This overrides Component.isValid, which normally reports layout validity. Here it returns
    // the validation state instead.
    return valid;
  }
    
  /**
   * Subclasses should implement a validate method.
   * @param identifier The value.
   * @return The validation error, if one occurs.
   */
  protected abstract String validate( String identifier );
    
  private class LocalAncestorListener implements AncestorListener {
      
    public void ancestorAdded(AncestorEvent event) {
      if(m_vController != null) {
          // Shows the last error again when the field becomes visible. It may be null if no error
          // was recorded.
          m_vController.showError(m_error);
      }
    }
      
    public void ancestorRemoved(AncestorEvent event) {
      if(m_vController != null) {
          m_vController.hidePopup();
      }
    }
      
    public void ancestorMoved(AncestorEvent event) {}
      
  }
    
}
