package oracle.bali.ewt.wizard;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

import oracle.bali.ewt.validate.ValidationComponent;
import oracle.bali.share.event.ListenerManager;

/**
 * Represents a single page of a <code>BaseWizard</code>.
 * A WizardPage exposes properties that modify the role that it plays in a
 * <code>BaseWizard</code>.
 *
 * <p>A label is a text value that describes an abstract goal associated
 * with the step represented by the wizard page.
 *
 * <p>A page title, on the other hand, is the visual appearance
 * of the wizard page.  Every page title should be unique within
 * a work flow.
 * Concrete classes derived from {@link BaseWizard} may use
 * <code>WizardPage#getPageTitle</code> in a user interface
 * step indicator.
 * 
 * For instance, a wizard page could have a page title of <i>"Business Role"</i>
 * and a label of <i>"Role Information"</i>.
 * 
 * @see BaseWizard
 */
public class WizardPage
{
  /**
   * An integer which is returned by {@link #getIndex}
   * when the page is not added to a BaseWizard.
   */
  public static final int NOT_ADDED_INDEX = -1;

  /**
   * Creates a new instance
   * @param content The page's <code>Component</code> which the
   * <code>BaseWizard</code> treats as its graphical representative.
   */
  public WizardPage(
    Component content)
  {
    this(content, null);
  }
  
  /**
   * Creates a new instance
   * @param content The page's <code>Component</code> which the
   * <code>BaseWizard</code> treats as its graphical representative.
   * @param label The text to display on the next button when this
   * page is displayed. If this is null then the default label will be displayed.
   */
  public WizardPage(
    Component content,
    String    label)
  {
    this(content, label, null);
  }
  
  /**
   * Creates a new instance
   * @param content The page's <code>Component</code> which the
   * <code>BaseWizard</code> treats as its graphical representative.
   * @param label The text to display on the next button when this
   * page is displayed. If this is null then the default label will be displayed.
   * @param pageTitle The text that uniquely identifies the page.  Its value
   * commonly appears in a user interface indication the
   * current page of the wizard.
   */
  public WizardPage(
    Component content,
    String    label,
    String    pageTitle)
  {
    // Content can never be null, because the wizard uses it as the page's displayed component.
    if (content == null)
    {
      throw new IllegalArgumentException();
    }

    _enabled = true;
    _visible = true;
    _label = label;
    _content = content;
    _canAdvance = true;
    _canGoBack = true;
    _valid = true;
    _initialFocus = null;

    _pageTitle = pageTitle;
  }

  /**
   * Sets the visibility of a wizard page.
   * The visibility of a wizard page determines whether the page
   * is accessible through a <code>BaseWizard</code>.  
   * If a wizard is currently showing the
   * non-visible <code>WizardPage</code>, it
   * should show the next available wizard page.
   * @param visible
   * @see BaseWizard#getNextPage
   * @see BaseWizard#getPreviousPage
   */
  public void setVisible(
    boolean visible)
  {
    if (visible != _visible)
    {
      _visible = visible;
      // The event is fired only on a real change, with the old value as the inverse of the new
      // one.
      _firePropertyChange("visible", visible);
    }
  }

  /**
   * Accesses the visibility of a wizard page.
   * A BaseWizard will only traverse to a page once it determines
   * that its visible.
   * @return visible
   * @see BaseWizard#getNextPage
   * @see BaseWizard#getPreviousPage
   */
  public boolean isVisible()
  {
    return _visible;
  }

  /**
   * Sets the <code>Component</code> associated with the wizard page.
   * This determines what is displayed for this wizard page when
   * it is presented to user.
   * @param content the new <code>Component</code>
   */
  public void setContent(
    Component content)
  {
    if (content == null)
    {
      throw new IllegalArgumentException();
    }

    Component oldContent = _content;

    if (oldContent != content)
    {
      _content = content;
      firePropertyChange("content", oldContent, content);
    }
  }

  /**
   * Accesses the <code>Component</code> associated with the wizard page.
   * See explanation in <code>setContent</code>.
   * @return the wizard page's <code>Component</code>.
   */
  public Component getContent()
  {
    return _content;
  }

  /**
   * Sets the label of the wizard page.
   * The label appears as the next button when this wizard page
   * is displayed.  If this is null, then the default label will
   * be displayed. 
   * @param label the new label
   */
  public void setLabel(
    String label)
  {
    String oldLabel = _label;

    // The label is compared by reference, so an equal but distinct string still fires an event,
    // although PropertyChangeSupport itself drops events whose old and new values are equal and
    // non-null.
    if (oldLabel != label)
    {
      _label = label;
      firePropertyChange("label", oldLabel, label);
    }
  }

  /**
   * Accesses the label of the wizard page.  The label appears as
   * the next button when this wizard is displayed.  See 
   * explanation in <code>setLabel</code>.
   * @return the label of the wizard page.
   */
  public String getLabel()
  {
    return _label;
  }

  /**
   * Sets the wizard page's foremost availability characteristic.
   * A <code>BaseWizard</code> will only traverse to a page once it determines
   * that its enabled.
   * @param enabled the page's new enabled state.
   */
  public void setEnabled(
    boolean enabled)
  {
    if (_enabled != enabled)
    {
      _enabled = enabled;
      _firePropertyChange("enabled", enabled);
    }
  }

  /**
   * Accesses the wizard page's foremost availability characteristic.
   * A BaseWizard will not traverse to this page if it is disabled.
   * @return the wizard page's enabled state.
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Specifies whether the wizard can traverse to the page
   * following this wizard page.
   * @param canAdvance true if the wizard can advance
   * to the next page, false otherwise.
   */
  public void setCanAdvance(
    boolean canAdvance)
  {
    if (canAdvance != getCanAdvance())
    {
      _canAdvance = canAdvance;
      _firePropertyChange("canAdvance", canAdvance);
    }
  }

  /**
   * Gets whether the wizard page may advance to the next wizard
   * page.
   * @return true if the wizard can advance to the next page.
   */
  public boolean getCanAdvance()
  {
    return _canAdvance;
  }
  
  /**
   * Specifies whether the wizard can traverse to the page
   * prior to this wizard page.
   * @param canGoBack true if the wizard can traverse
   * back to the previous page, false otherwise.
   */
  public void setCanGoBack(
    boolean canGoBack)
  {
    if (canGoBack != getCanGoBack())
    {
      _canGoBack = canGoBack;
      _firePropertyChange("canGoBack", canGoBack);
    }
  }

  /**
   * Accesses the wizard page retreat mechanism.  If the method
   * returns true, then the associated BaseWizard may
   * retreat to the page before the one this object represents.
   * @return true if the wizard can retreat to the previous page. 
   */
  public boolean getCanGoBack()
  {
    return _canGoBack;
  }
  
  /**
   * Returns whether this is the selected wizard page.
   * @return true if this is the selected wizard page.
   */
  public boolean isSelected()
  {
    // A page that is not in any wizard is never selected.
    BaseWizard wiz = getParent();

    if (wiz == null)
    {
      return false;
    }

    return wiz.getSelectedPage() == this;
  }

  /**
   * Returns the position of the page with respect to other pages
   * added to the wizard page's parent wizard. 
   * If the wizard page has no parent wizard then
   * -1, the {@link #NOT_ADDED_INDEX} constant,
   * is returned.
   * @return the index of the page or -1.
   */
  public int getIndex()
  {
    BaseWizard wiz = getParent();

    if (wiz == null)
    {
      return -1;
    }
    
    return wiz.__getPageIndex(this);
  }
  
  /**
   * Gets the <code>BaseWizard</code> parent.
   * @return the wizard parent.
   */
  public BaseWizard getParent()
  {
    return _parent;
  }

  /**
   * Gets the initial focus <code>Component</code> of this <code>WizardPage</code>.
   * If the return value is not null, then this component should be
   * focused the first time the page is displayed in the Wizard.
   */
  public Component getInitialFocus()
  {
    return _initialFocus;
  }

  /**
   * Sets the initial focus component of this <code>WizardPage</code>.
   * This component should be a child of the content of this <code>WizardPage</code>.
   * A valid value is null, which indicates a feature is disabled
   * or will not focus a component. <p>

   * Please be aware that this component is not
   * validated at this point.
   * <p>
   * @param focusable the component to use as the initial focus component.
   */
  public void setInitialFocus(Component focusable)
  {
    _initialFocus = focusable;
  }
  
  /**
   * Returns the accessible description of this <code>WizardPage</code>,
   * or an empty string if its not set.
   * @return accessible description
   */
  public String getAccessibleDescription()
  {
    return _accessibleDescription;
  }

  /**
   * Sets the accessible description of this <code>WizardPage</code>.
   * Accessibility applications use this string to describe to the user
   * the role of the <code>WizardPage</code>.
   * @param accessibleDescription accessible description
   */
  public void setAccessibleDescription(String accessibleDescription)
  {
    String old = _accessibleDescription;
    _accessibleDescription = accessibleDescription;
    // There is no equality guard here; the event is still dropped by PropertyChangeSupport when
    // the old and new values are equal.
    firePropertyChange("accessibleDescription", old, _accessibleDescription);
  }
  /**
   * Returns the value of the wizard page title.
   * 
   * <p>The <em>page title</em> may be used in a user interface in a
   * BaseWizard step indicator.
   * 
   * @return title of the wizard page
   */
  public String getPageTitle()
  {
    return _pageTitle;
  }

  /**
   * Sets the page title.
   * @param pageTitle title of the wizard page
   * @see #getPageTitle
   */
  public void setPageTitle(String pageTitle)
  {
    String oldTitle = _pageTitle;

    if (oldTitle != pageTitle)
    {
      _pageTitle = pageTitle;
      firePropertyChange("pageTitle", oldTitle, _pageTitle);
    }
  }
  
  /**
   * Sets whether this is a branching page.
   * A branching page can invoke different page orders
   * from the same source depending on the wizard's user input.
   */
  public void setBranching(
    boolean branching)
  {
    if (branching != isBranching())
    {
      _branching = branching;
      _firePropertyChange("branching", _branching);
    }
  }

  /**
   * Returns whether this is a branching page.
   * A page is normally not a branching page.
   */
  public boolean isBranching()
  {
    return _branching;
  }
  
  /**
   * Returns true if this is a wizard page the user has
   * successfully traversed to in the WizardDialog.
   * Is set to false when the wizard is restarted.
   * Note: a visited wizard page can be come invisible.
   */
  public boolean isVisited()
  {
    return _visited;
  }

  /**
   * Sets the valid state. When the page is initially created
   * its state is valid.
   */
  public void setValid(
    boolean state)
  {
    if (state != _valid)
    {
      _valid = state;
      _firePropertyChange("valid", _valid);
    }
  }

  /**
   * Gets the valid state. When the page is initially created
   * its state is valid.
   */
  public boolean isValid()
  {
    return _valid;
  }

  /**
   * Resets the page to the initial page state. Set the valid state to
   * true and set the visited state to false.
   * Note: this does not change the selection state of the page.
   */
  public void reset()
  {
    // The selection state is deliberately left alone; only the visited flag and validity are
    // reset.
    __setVisited(false);
    setValid(true);
  }
  
  /**
   * Add a <code>ValidationComponent</code> to be used to determine when this page has
   * valid content. Adding the same component multiple
   * times has no side effect.
   * @param comp the <code>ValidationComponent</code> to add to the page
   */
  public void addValidationComponent(ValidationComponent comp)
  {
    if (comp != null)
    {      
      if (_validationComponents == null)
        _validationComponents = new Vector<ValidationComponent>();

      // A duplicate is ignored, so each component appears only once.
      if (_validationComponents.contains(comp) == false)
        _validationComponents.add(comp);
    }
  }

  /**
   * Removes the <code>ValidationComponent</code> from the page.
   * If the comp was not contained on this page then there is no side effect.
   */
  public void removeValidationComponent(ValidationComponent comp)
  {
    if (_validationComponents != null)
    {
      _validationComponents.remove(comp);
    }
  }

  /**
   * Removes all ValidationComponents on this page.
   */
  public void removeAllValidationComponents()
  {
    if (_validationComponents != null)
      _validationComponents.removeAllElements();
  }

    /**
   * Gets an array of all the ValidationComponents associated with this page.
   * @return the array of validation components in this page.
   */
  public ValidationComponent[] getValidationComponents()
  {
    if (_validationComponents != null)
    {
      // An empty array is returned rather than null when none have been added.
      return _validationComponents.toArray(
                                           new ValidationComponent[0] );
    }
    else
    {
      return new ValidationComponent[0];
    }
  }

  /**
   * Add a <code>WizardValidateListener</code> to the page.
   * It is a single page scoped listener that allows for custom
   * validation rules for this page.
   * <p>
   * If the listener sets the cancel property from the event to true,
   * then the page validation fails.
   */
  public synchronized void addWizardValidateListener(
      WizardValidateListener l)
  {
    if (_wizardValidateListeners == null)
      _wizardValidateListeners = new ListenerManager();

    _wizardValidateListeners.addListener(l);
  }

  /**
   * Removes a <code>WizardValidateListener</code> from the page.
   */
  public synchronized void removeWizardValidateListener(
      WizardValidateListener l)
  {
    if (_wizardValidateListeners != null)
      _wizardValidateListeners.removeListener(l);
  }

  /*
   * For diagnostics, return a string representation of this wizard page.
   */
  public String toString()
  {
    String result = getClass().getName();

    result += ",pageTitle=" + getPageTitle();
    result += ",label=" + getLabel();
    if (!isEnabled())
    {
      result += ",disabled";
    }

    if (!isVisible())
    {
      result += ",hidden";
    }

    if (isSelected())
    {
      result += ",selected";
    }

    if (isVisited())
    {
      result += ",visited";
    }

    return result;
  }

  /**
   * Adds a <code>PropertyChangeListener</code> to the listener list.
   * @param l The <code>PropertyChangeListener</code> to be added
   */
  public synchronized void addPropertyChangeListener(
    PropertyChangeListener l)
  {
    if (_propertySupport == null)
    {
      _propertySupport = new PropertyChangeSupport(this);
    }

    _propertySupport.addPropertyChangeListener(l);
  }

  /**
   * Removes a <code>PropertyChangeListener</code> from the listener list.
   * @param l The <code>PropertyChangeListener</code> to be removed
   */
  public synchronized void removePropertyChangeListener(
    PropertyChangeListener l)
  {
    if (_propertySupport != null)
    {
      _propertySupport.removePropertyChangeListener(l);
    }
  }

  /**
   * Reports a bound property update to any registered listeners.
   * No event is fired if old and new are equal and non-null.
   *
   * @param propertyName the programmatic name of the property
   *        that was changed.
   * @param oldValue the old value of the property.
   * @param newValue the new value of the property.
   */
  protected void firePropertyChange(
    String propertyName,
    Object oldValue,
    Object newValue)
  {
    if (_propertySupport != null)
    {
      _propertySupport.firePropertyChange(propertyName, oldValue, newValue);
    }
  }
  
  /**
   * Sends a WizardValidateEvent for this page to this
   * page's WizardValidateListeners. If a listener sets the
   * event's cancel property to true, the validation fails.
   *
   * @return true if the page was successfully validated.
   */
  protected boolean validatePage()
  {
    WizardValidateEvent event =
      new WizardValidateEvent(this, WizardValidateEvent.VALIDATE_PAGE, this);
    processWizardValidateEvent(event);
    return !event.isCancelled();
  }

  /**
   * Processes WizardValidate events occurring on this page by
   * dispatching them to any registered WizardValidateListener objects.
   * <p>
   * @param e the WizardValidateEvent
   */
  protected void processWizardValidateEvent(WizardValidateEvent e)
  {
    e.getID();
    ListenerManager listeners = _wizardValidateListeners;
    if (listeners != null)
    {
      // Every listener runs even after one cancels, so a later listener cannot undo an earlier
      // cancel unless it clears the flag itself.
      for (Enumeration enumer = listeners.getListeners();
           enumer != null && enumer.hasMoreElements(); )
      {
        WizardValidateListener listener =
        (WizardValidateListener) enumer.nextElement();
        listener.wizardValidatePage(e);
      }
    }
  }
  
  // pointer to the wizard containing this page.
  void __setParent(BaseWizard parent)
  {
    _parent = parent;
    // Moving a page into a wizard, or removing it, clears its visited state.
    _visited = false;
  }
  
  // set (and clear) the visited flag
  void __setVisited(boolean visit)
  {
    _visited = visit;
  }

  private void _firePropertyChange(
    String  propertyName,
    boolean newValue)
  {
    // Booleans are passed as objects so that old and new always differ and the event is always
    // delivered.
    firePropertyChange(propertyName,
                       newValue ? Boolean.FALSE : Boolean.TRUE,
                       newValue ? Boolean.TRUE : Boolean.FALSE);
  }

  private String    _label;
  private String    _pageTitle;
  private Component _content;
  private String    _accessibleDescription = "";
  private boolean   _enabled;
  private boolean   _visible;
  private Component _initialFocus;
  private boolean   _canAdvance;
  private boolean   _canGoBack;
  private boolean   _visited;
  private boolean   _branching;
  private boolean   _valid;
  private Vector<ValidationComponent> _validationComponents;
  private BaseWizard      _parent;
  private ListenerManager _wizardValidateListeners; 
  private PropertyChangeSupport _propertySupport;
}
