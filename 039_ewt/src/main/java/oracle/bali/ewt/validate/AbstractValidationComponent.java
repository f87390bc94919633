package oracle.bali.ewt.validate;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JComponent;

import oracle.bali.share.event.ListenerManager;

/**
 * Base for a validation wrapper around one AWT component: keeps validators per context, a message
 * model, and a painter that repaints whenever the model reports a message added or removed.
 */
public abstract class AbstractValidationComponent
  implements ValidationComponent {
  /**
   * @param component
   * 
   *  The component to be validated
   */
  public AbstractValidationComponent(Component component) {
    super();

    // A null component is rejected, so getComponent never returns null.
    if (component == null)
      throw new IllegalArgumentException();

    _component = component;

    _validatorMap = new HashMap(1);
    _msgMap = new HashMap(1);
    _listener = new Listener();

    // The model must exist before the painter is chosen, since the model listener repaints through
    // the painter.
    setValidationMessageModel(new DefaultValidationMessageModel());


    // Only a JComponent can carry a border, so plain AWT components get the painter that does
    // nothing.
    if (component instanceof JComponent)
      setValidationPainter(DefaultValidationPainter.getValidationPainter());
    else
      setValidationPainter(NullValidationPainter.getValidationPainter());
  }


  /**
   * Retrieve the component responsible for the validation.
   */
  public Component getComponent() {
    return _component;
  }

  /**
   * Add client Validator to the component.
   */
  public void addValidator(Object context, Validator validator) {
    // Contexts are map keys, so equal context objects share one validator list.
    ArrayList list = (ArrayList)_validatorMap.get(context);

    if (list == null) {
      list = new ArrayList(2);
      _validatorMap.put(context, list);
    }

    // A validator is registered at most once per context; adding it again is ignored.
    if (!list.contains(validator))
      list.add(validator);
  }

  /**
   * Remove client Validator from the component.
   */
  public void removeValidator(Object context, Validator validator) {
    ArrayList list = (ArrayList)_validatorMap.get(context);

    // Removing from an unknown context is a no-op, and the emptied list stays in the map.
    if (list != null)
      list.remove(validator);
  }


  /**
   * Returns, if exist, the Validators registered with the
   * <CODE>ValidationComponent</CODE>.
   */
  public Validator[] getValidators(Object context) {
    ArrayList list = (ArrayList)_validatorMap.get(context);

    // Returns a copy, so callers cannot change the registered list through the array.
    if (list != null)
      return (Validator[])list.toArray(new Validator[0]);

    // Null, not an empty array, means no validator was ever added for this context.
    return null;
  }

  /**
   * Specifies the validation model to be used with this component.
   * <CODE>DefaultValidationMessageModel</CODE> is installed by default.
   */
  public void setValidationMessageModel(ValidationMessageModel model) {
    // Setting the same model again fires no property change and does not register the listener
    // twice.
    if (_model != model) {
      ValidationMessageModel oldModel = _model;

      if (oldModel != null)
        oldModel.removeValidationMessageListener(_listener);

      // Null installs a fresh default model, so _model is never null after construction.
      if (model == null)
        model = new DefaultValidationMessageModel();

      _model = model;
      _model.addValidationMessageListener(_listener);

      firePropertyChange("validationModel", oldModel, _model);
    }
  }

  /**
   * Returns the model used with this component.
   */
  public ValidationMessageModel getValidationMessageModel() {
    return _model;
  }

  /**
   * Specifies a helper that can be used to paint the
   * <CODE>Component</CODE>.
   */
  public void setValidationPainter(ValidationPainter painter) {
    // Null falls back to the no-op painter, so paintValidationComponent never dereferences null.
    if (painter == null)
      painter = NullValidationPainter.getValidationPainter();

    _painter = painter;
  }

  /**
   * Returns the object responsible for painting the
   * <CODE>Component</CODE>.
   */
  public ValidationPainter getValidationPainter() {
    return _painter;
  }


  /**
   * The implementor is responsible for registering Validators to
   * validate themselves.  This method will apply the validators
   * registered with the specified context, and if exist, add any
   * resultant validation messages to the <CODE>ValidationMessageModel</CODE>.
   */
  public void validateComponent(Object context) {
    Validator [] validators = getValidators(context);

    // With no validators, any messages left from an earlier run of this context stay in the model.
    if (validators == null || validators.length == 0)
      return;

    ValidationMessageModel model = getValidationMessageModel();
    Component comp = getComponent();
    Object data = getData();

    // holds the messages produced for this context, so they can be
    // replaced on the next run
    ValidationMessageModel dummy = (ValidationMessageModel)_msgMap.get(context);

    // Only this context's earlier messages are taken out of the shared model, so other contexts'
    // messages survive; with two contexts holding one message each, rerunning the first removes
    // one and leaves one.
    if (dummy != null) {
      model.removeValidationMessages(dummy.getValidationMessages());
      // Clearing the per-context model only empties it; its listeners, if any, are not the
      // component's.
      dummy.clear();
    }
    else {
      dummy = new DefaultValidationMessageModel();
      _msgMap.put(context, dummy);
    }

    for (int i = 0; i < validators.length; i++) {
      ValidationMessage [] msg = validators[i].validate(comp, data);

      // A validator returns null to report nothing; messages are added to both models so the next
      // run can remove exactly these.
      if (msg != null) {
        model.addValidationMessages(msg);
        dummy.addValidationMessages(msg);
      }
    }
  }


  /**
   * Returns the result of a basic check of the validation model -
   * if the model is empty.
   * <p>
   * @see #validateComponent
   */
  public boolean isValid() {
    // Valid means no message of any severity is present, including success or information
    // messages.
    return getValidationMessageModel().isEmpty();
  }


  /**
   * Adds the specified listener to receive Validation Message events
   * from the component.
   * <p>
   * @param l an instance of a <code>ValidationMessageModelListener</code>
   * @see #removeValidationMessageModelListener
   * @see #removePropertyChangeListener
   * @see #addPropertyChangeListener
   */
  synchronized public void addValidationMessageModelListener(
      ValidationMessageModelListener l)
  {
    if(_listenerManager == null)
      _listenerManager = new ListenerManager();

    _listenerManager.addListener(l);
  }

  /**
   * Removes the specified listener so that it no longer receives Validation
   * Message Model events from the component.
   * <p>
   * @param l an instance of a <code>ValidationMessageModelListener</code>
   * @see #addValidationMessageModelListener
   * @see #removePropertyChangeListener
   * @see #addPropertyChangeListener
   */
  synchronized public void removeValidationMessageModelListener(
      ValidationMessageModelListener l)
  {
    if(_listenerManager != null)
      _listenerManager.removeListener(l);
  }


  /**
   * Add a PropertyChangeListener to the listener list.
   * The listener is registered for all properties.
   *
   * @param listener  The PropertyChangeListener to be added
   */
  synchronized public void addPropertyChangeListener(
      PropertyChangeListener listener)
  {
    if (_propertySupport == null) {
      _propertySupport = new PropertyChangeSupport(this);
    }

    _propertySupport.addPropertyChangeListener(listener);
  }


  /**
   * Remove a PropertyChangeListener from the listener list.
   * This removes a PropertyChangeListener that was registered
   * for all properties.
   *
   * @param listener  The PropertyChangeListener to be removed
   */
  synchronized public void removePropertyChangeListener(
      PropertyChangeListener listener)
  {
    if (_propertySupport != null) {
      _propertySupport.removePropertyChangeListener(listener);
    }
  }


  /**
   * Identifies the responsible validation painter to paint itself.
   */
  public void paintValidationComponent() {
    getValidationPainter().paintComponent(this);
  }


  /**
   * Fires a <code>ValidationMessageModelEvent</code> from the component to alert
   * interested listeners that a message was added or removed to/from the model.
   *
   * @param eventID      2001 for an added message, 2002 for a removed one
   * @param message      The message the event is about
   */
  protected void fireValidationMessageEvent(
      int          eventID,
      ValidationMessage message)
  {
    // Listeners are created lazily, so with none registered no event object is built.
    if(_listenerManager != null)
    {
      Enumeration enumer = _listenerManager.getListeners();

      if(enumer == null || !enumer.hasMoreElements())
        return;

      ValidationMessageModelEvent event =
        new ValidationMessageModelEvent(this, eventID, message);

      // Event IDs other than 2001 and 2002 are silently dropped.
      switch(eventID)
      {
        case ValidationMessageModelEvent.MESSAGE_ADDED:
          while(enumer.hasMoreElements())
            ((ValidationMessageModelListener)enumer.nextElement()).messageAdded(event);
          break;

        case ValidationMessageModelEvent.MESSAGE_REMOVED:
          while(enumer.hasMoreElements())
            ((ValidationMessageModelListener)enumer.nextElement()).messageRemoved(event);
          break;
      }
    }
  }

  /**
   * Notify registered listeners that a property has changed
   * @param propertyName  Name of the property
   * @param oldValue      Previous value of the property
   * @param newValue      New value of the property
   */
  protected void firePropertyChange(
      String propertyName,
      Object oldValue,
      Object newValue)
  {
    if(_propertySupport !=  null)
    {
      _propertySupport.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

  /**
   * Forwards model events from the message model: each change repaints first, then is re-fired
   * with this component as the source.
   */
  private class Listener
      implements ValidationMessageModelListener
  {
    public Listener() {
      super();
    }


    public void messageAdded(ValidationMessageModelEvent event) {
      paintValidationComponent();
      fireValidationMessageEvent(event.getID(), event.getMessage());
    }

    public void messageRemoved(ValidationMessageModelEvent event) {
      paintValidationComponent();
      fireValidationMessageEvent(event.getID(), event.getMessage());
    }
  }

  private Component          _component;
  private ValidationMessageModel _model;
  private ValidationPainter      _painter;

  private HashMap                  _validatorMap;
  private HashMap                  _msgMap;

  private PropertyChangeSupport    _propertySupport;
  private ListenerManager        _listenerManager;

  private Listener _listener;
}
