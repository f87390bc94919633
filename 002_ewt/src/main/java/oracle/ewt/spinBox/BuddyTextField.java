/*
 * A read-only, borderless text field that shows a spin box value as text. setValue converts any
 * value with toString and acts only when the text differs. On a change it selects the text and
 * fires accessible visible-data and text changes. All three constructors apply the same setup, and
 * the accessible name and description fall back to the parent's when null.
 */
package oracle.ewt.spinBox;

import javax.accessibility.AccessibleContext;

import oracle.ewt.access.AccessibleContextProxy;
import oracle.ewt.lwAWT.lwText.LWTextField;

public class BuddyTextField extends LWTextField
                            implements SpinBuddy
{
  public BuddyTextField()
  {
    super();
    // Shared setup runs after each superclass constructor, so every instance starts read-only and
    // borderless.
    _init();
  }

  public BuddyTextField (String text)
  {
    super (text);
    _init();
  }

  public BuddyTextField (String text, int columns)
  {
    super (text, columns);
    _init();
  }

  // SpinBox may call us with values that may or may not be Strings.
  // Only update the display if the value's text is different.
  public void setValue (Object val)
  {
    String text = val.toString();
    // For example, setValue with Integer 5 while "5" is shown changes nothing and fires no events.
    if (!text.equals (getText()))
    {
      setText (text);
      // The whole new text is selected after each change.
      selectAll ();

      // Fire an accessibility event
      AccessibleContext ac = accessAccessibleContext();
      if (ac != null)
      {
        // The old value is passed as null because the previous text is not kept; both events carry
        // the new text.
        ac.firePropertyChange (AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                               null, text);

        ac.firePropertyChange (AccessibleContext.ACCESSIBLE_TEXT_PROPERTY,
                               null, text);
      }
    }
  }

  protected AccessibleContext createAccessibleContext()
  {
    AccessibleContext ac = super.createAccessibleContext();
    return new Proxy (ac);
  }

  private void _init()
  {
    // The user cannot type here; the shown text comes from setValue.
    setEditable (false);
    setBorderPainter (null);
    setForeground (null);
  }

  private class Proxy extends AccessibleContextProxy
  {
    public Proxy (AccessibleContext ac)
    {
      _ac = ac;
    }

    public String getAccessibleName()
    {
      String name = super.getAccessibleName();
      // A null name is replaced by the parent's, so assistive tools read the spin box's name.
      return (name == null) ?
               getAccessibleParent().getAccessibleContext().getAccessibleName() :
               name;
    }

    public String getAccessibleDescription()
    {
      String desc = super.getAccessibleDescription();
      // The description falls back to the parent's in the same way.
      return (desc == null) ?
               getAccessibleParent().getAccessibleContext().getAccessibleDescription() :
               desc;
    }
  
    protected AccessibleContext getAccessibleContext()
    {
      return _ac;
    }
    private AccessibleContext _ac;
  }
}
