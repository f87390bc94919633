package oracle.bali.ewt.validate;

import java.util.ArrayList;
import java.util.Enumeration;

import oracle.bali.share.event.ListenerManager;

/**
 * Keeps messages in one list per severity, 1 to 6, and notifies listeners once per message added
 * or removed.
 */
public class DefaultValidationMessageModel
    implements ValidationMessageModel {
  public DefaultValidationMessageModel() {
    super();

    _errorList = new ArrayList();
    _warningList = new ArrayList();
    _successList = new ArrayList();
    _inProgressList = new ArrayList();
    _pendingList = new ArrayList();
    _informationList = new ArrayList();
  }


  /**
   * Adds the <CODE>ValdationMessage</CODE> to the model.  Null is ignored.
   */
  public void addValidationMessage(ValidationMessage msg) {
    if (msg == null)
      return;

    // severities: 1 error, 2 warning, 3 success, 4 in progress,
    // 5 pending, 6 information
    switch (msg.getSeverity()) {
      // A message with a severity outside 1 to 6 is stored nowhere but still fires an added event.
      case ValidationMessage.SEVERITY_ERROR: {
        _errorList.add(msg);
        break;
      }

      case ValidationMessage.SEVERITY_WARNING: {
        _warningList.add(msg);
        break;
      }

      case ValidationMessage.SEVERITY_SUCCESS: {
        _successList.add(msg);
        break;
      }

      case ValidationMessage.SEVERITY_IN_PROGRESS: {
        _inProgressList.add(msg);
        break;
      }

      case ValidationMessage.SEVERITY_PENDING: {
        _pendingList.add(msg);
        break;
      }

      case ValidationMessage.SEVERITY_INFORMATION: {
        _informationList.add(msg);
        break;
      }
    }

    // Fired once per message, so adding an array of three messages fires three events.
    fireValidationMessageEvent(ValidationMessageModelEvent.MESSAGE_ADDED, msg);
  }

  /**
   * Adds the array of <CODE>ValdationMessage</CODE> to the model.  Null is
   * ignored.
   */
  public void addValidationMessages(ValidationMessage [] messages) {
    if (messages == null)
      return;

    for (int i = 0; i < messages.length; i++)
      addValidationMessage(messages[i]);
  }


  /**
   * Removes the <CODE>ValdationMessage</CODE> from the model.  Null is
   * ignored.
   */
  public void removeValidationMessage(ValidationMessage msg) {
    if (msg == null)
      return;

    boolean removed = false;

    // The same message is looked up only in the list for its current severity; if its severity
    // changed after it was added, it is not found.
    switch (msg.getSeverity()) {
      case ValidationMessage.SEVERITY_ERROR: {
        // ArrayList.remove takes out only the first equal entry, so a message added twice needs
        // two removals.
        removed = _errorList.remove(msg);
        break;
      }

      case ValidationMessage.SEVERITY_WARNING: {
        removed = _warningList.remove(msg);
        break;
      }

      case ValidationMessage.SEVERITY_SUCCESS: {
        removed = _successList.remove(msg);
        break;
      }

      case ValidationMessage.SEVERITY_IN_PROGRESS: {
        removed = _inProgressList.remove(msg);
        break;
      }

      case ValidationMessage.SEVERITY_PENDING: {
        removed = _pendingList.remove(msg);
        break;
      }

      case ValidationMessage.SEVERITY_INFORMATION: {
        removed = _informationList.remove(msg);
        break;
      }
    }

    // No event is fired for a message that was not present.
    if (removed)
      fireValidationMessageEvent(ValidationMessageModelEvent.MESSAGE_REMOVED, msg);
  }

  /**
   * Removes the array of <CODE>ValdationMessage</CODE> from the model.  Null
   * is ignored.
   */
  public void removeValidationMessages(ValidationMessage [] messages) {
    if (messages == null)
      return;

    for (int i = 0; i < messages.length; i++)
      removeValidationMessage(messages[i]);
  }

  /**
   * Clears the model of all messages.
   */
  public void clear() {
    // Removes message by message through a snapshot, so each listener hears one removed event per
    // message rather than a single clear event.
    ValidationMessage [] messages = getValidationMessages();
    removeValidationMessages(messages);
  }


  /**
   * Returns true if the model is clear of any validation messages.
   */
  public boolean isEmpty() {
    // Matches getMessageCount() == 0.
    return ((_errorList.isEmpty()) &&
            (_warningList.isEmpty()) &&
            (_successList.isEmpty()) &&
            (_inProgressList.isEmpty()) &&
            (_pendingList.isEmpty()) &&
            (_informationList.isEmpty()));
  }


  /**
   * Return a total of all of the messages propagated to this model.
   */
  public int getMessageCount() {
    return (_errorList.size() +
            _warningList.size() +
            _successList.size() +
            _inProgressList.size() +
            _pendingList.size() +
            _informationList.size());
  }

  /**
   * Return the total based on the severity indicated.
   * <p>
   * @param severity severity indicator, 1 to 6
   */
  public int getMessageCount(int severity) {
    switch (severity) {
      case ValidationMessage.SEVERITY_ERROR:
        return _errorList.size();

      case ValidationMessage.SEVERITY_WARNING:
        return _warningList.size();

      case ValidationMessage.SEVERITY_SUCCESS:
        return _successList.size();

      case ValidationMessage.SEVERITY_IN_PROGRESS:
        return _inProgressList.size();

      case ValidationMessage.SEVERITY_PENDING:
        return _pendingList.size();

      case ValidationMessage.SEVERITY_INFORMATION:
        return _informationList.size();

      default:
        // Severities outside 1 to 6 are rejected here, unlike in add and remove, which ignore
        // them.
        throw new IllegalArgumentException();
    }
  }


  /**
   * Return all ValidationMessages in an array.
   */
  public ValidationMessage [] getValidationMessages() {
    // Order is by severity, errors first; within one severity, insertion order.
    ArrayList list = new ArrayList();
    list.addAll(_errorList);
    list.addAll(_warningList);
    list.addAll(_successList);
    list.addAll(_inProgressList);
    list.addAll(_pendingList);
    list.addAll(_informationList);

    return (ValidationMessage[])list.toArray(new ValidationMessage[0]);
  }


  /**
   * Return specific ValidationMessage objects back in an array format.
   * <p>
   * @param severity severity indicator, 1 to 6
   */
  public ValidationMessage [] getValidationMessages(int severity) {
    switch (severity) {
      case ValidationMessage.SEVERITY_ERROR:
        return (ValidationMessage[])_errorList.toArray(new ValidationMessage[0]);

      case ValidationMessage.SEVERITY_WARNING:
        return (ValidationMessage[])_warningList.toArray(new ValidationMessage[0]);

      case ValidationMessage.SEVERITY_SUCCESS:
        return (ValidationMessage[])_successList.toArray(new ValidationMessage[0]);

      case ValidationMessage.SEVERITY_IN_PROGRESS:
        return (ValidationMessage[])_inProgressList.toArray(new ValidationMessage[0]);

      case ValidationMessage.SEVERITY_PENDING:
        return (ValidationMessage[])_pendingList.toArray(new ValidationMessage[0]);

      case ValidationMessage.SEVERITY_INFORMATION:
        return (ValidationMessage[])_informationList.toArray(new ValidationMessage[0]);

      default:
        throw new IllegalArgumentException();
    }
  }


  /**
   * Adds the specified listener to receive validation message model events from
   * the model.
   * <p>
   * @param      l               an instance of <code>ValidationMessageModelListener</code>
   * @see            #removeValidationMessageListener
   */
  public void addValidationMessageListener(
      ValidationMessageModelListener l)
  {
    // The listener manager is created lazily on first registration.
    if(_listenerManager == null)
      _listenerManager = new ListenerManager();

    _listenerManager.addListener(l);
  }


  /**
   * Removes the specified listener so that it no longer receives validation
   * message model events.
   * <p>
   * @param      l               an instance of <code>ValidationMessageModelListener</code>
   * @see            #addValidationMessageListener
   */
  public void removeValidationMessageListener(
      ValidationMessageModelListener l)
  {
    if(_listenerManager != null)
      _listenerManager.removeListener(l);
  }


  /**
   * Fires a <code>ValidationMessageModelEvent</code> from the model to alert
   * interested listeners that a message was added or removed to/from the model.
   *
   * @param eventID      2001 for an added message, 2002 for a removed one
   * @param message      The message the event is about
   */
  protected void fireValidationMessageEvent(
      int          eventID,
      ValidationMessage message)
  {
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

  private ArrayList _errorList;
  private ArrayList _warningList;
  private ArrayList _successList;
  private ArrayList _inProgressList;
  private ArrayList _pendingList;
  private ArrayList _informationList;

  private ListenerManager _listenerManager;
}
