/*
 * Implements a toolbar push button that shows an image set and an optional label, and presents
 * itself to accessibility tools as a push button with one click action. The image, label and
 * painter setters each follow the same steps. They record the preferred size, swap the field, then
 * pass the old size to _invalidateIfNecessary. That method repaints only the item when the size is
 * unchanged, or invalidates and repaints the parent's canvas when it changed. getPaintData gives
 * the painter the image set or label only when the parent toolbar is set to display them.
 */
package oracle.ewt.toolBar;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.UIManager;
import oracle.ewt.graphics.ImageSet;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.ToolBarUI;
import oracle.ewt.util.LocaleUtils;

public class ToolBarButton extends ToolBarPainterItem
{
  static final String       _RESOURCE_BUNDLE = "oracle.ewt.access.resource.AccessibilityBundle";


  public ToolBarButton()
  {
    this(ID_UNSPECIFIED, (Image)null);
  }

  
  public ToolBarButton(int id, Image icon)
  {
    setID(id);
    setIcon(icon);
  }

  
  public ToolBarButton(int id, ImageSet decorations)
  {
    setID(id);
    setImageSet(decorations);
  }

  
  public ToolBarButton(int id, Image icon, String label)
  {
    setID(id);
    setIcon(icon);
    setLabel(label);
  }

  
  public ToolBarButton(int id, ImageSet decorations, String label)
  {
    setID(id);
    setImageSet(decorations);
    setLabel(label);
  }

  
  /**
   * A null icon clears the image set. Otherwise the base image state is read at call time, from
   * the parent's toolbar UI, or from the UIManager default while the button has no parent, as
   * during construction. The synthesized set covers that state and the same state with bit 1 set,
   * which is the bit ToolBarItem.getPaintState adds for a disabled item.
   */
  public final void setIcon(Image icon)
  {
    ImageSet decorations;

    if (icon == null)
    {
      decorations = null;
    }
    else
    {
      ToolBar owner = getParent();
      int baseState = 
        owner == null ? 
        ((Integer)UIManager.get(ToolBarUI.BASE_IMAGE_STATE)).intValue() :
        owner.getToolBarUI().getBaseImageState(owner);

      decorations = 
        new SynthesizingImageSet(icon, 
                                 baseState, 
                                 baseState | 1);
    }

    setImageSet(decorations);
  }

  
  public void setImageSet(ImageSet decorations)
  {
    // This compares by reference, so passing the current set does no work. A different but equal
    // set still goes through the size check.
    if (_imageSet != decorations)
    {
      Dimension oldSize = getPreferredSize();
      _imageSet = decorations;
      _invalidateIfNecessary(oldSize);
    }
  }

  
  public ImageSet getImageSet()
  {
    return _imageSet;
  }

  
  public String getLabel()
  {
    return _label;
  }

  
  public void setLabel(String label)
  {
    // This is a reference comparison, so a distinct String with the same text still counts as a
    // change.
    if (_label != label)
    {
      // The accessible name can come from the label, so it is read before and after the change. A
      // property change is fired only if a context already exists; none is created just to fire
      // it.
      AccessibleContext ac = accessAccessibleContext();
      String oldName = ((ac == null) ? null : ac.getAccessibleName());

      Dimension oldSize = getPreferredSize();
      _label = label;

      if (ac != null)
      {
        String newName = ac.getAccessibleName();
        if (newName != oldName)
          ac.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY, oldName, newName);
      }

      _invalidateIfNecessary(oldSize);
    }
  }
  

  public void setPainter(Painter painter)
  {
    if (_painter != painter)
    {
      ToolBar parent = getParent();
      // Without a parent there is no layout to update, so the size is not measured.
      if (parent == null)
        _painter = painter;
      else
      {
        Dimension oldSize = getPreferredSize();
        _painter = painter;
        _invalidateIfNecessary(oldSize);
      }
    }
  }

  
  public Painter getPainter()
  {
    if (_painter != null)
      return _painter;
    return super.getPainter();
  }
  

  
  /**
   * This requires a parent, which is dereferenced without a check. A null key is treated as the
   * image set key. When the toolbar hides labels, the label key returns null at once without
   * falling back to the superclass. Hidden images or an empty label instead fall through to
   * super.getPaintData.
   */
  public Object getPaintData(Object info)
  {
    Object data = null;
    ToolBar parent = getParent();

    if ((info == null) || (info == PaintContext.IMAGESET_KEY))
    {
      if (parent.getImagesDisplayed())
      {
        data = getImageSet();
      }
    }
    else if (info == PaintContext.LABEL_KEY)
    {
      if (!parent.getLabelsDisplayed())
        return null;

      String label = getLabel();
      if ((label != null) && (label.length() > 0))
        data = label;
    }

    if (data == null)
      data = super.getPaintData(info);
    return data;
  }


  protected AccessibleContext createAccessibleContext()
  {
    return new ButtonAccess();
  }

  
  public class ButtonAccess 
    extends Access 
    implements AccessibleAction
  {

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.PUSH_BUTTON;
    }

    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet set = super.getAccessibleStateSet();
      if (isArmed())
        set.add(AccessibleState.PRESSED);
      return set;
    }


    public AccessibleAction getAccessibleAction()
    {
      return this;
    }


    public int getAccessibleActionCount()
    {
      return 1;
    }


    /**
     * Only index 0 has a description: the CLICK string from the accessibility bundle, in the
     * translation locale of the item's locale. Any other index gives null.
     */
    public String getAccessibleActionDescription(int index)
    {
      String description = null;

      if (index == 0)
      {
        Locale locale = LocaleUtils.getTranslationLocale(getLocale());
        ResourceBundle b = ResourceBundle.getBundle(_RESOURCE_BUNDLE, locale);

        description = b.getString("CLICK");
      }

      return description;
    }


    /**
     * The button is activated only when it is enabled and index is 0, matching the single action
     * that getAccessibleActionCount reports.
     */
    public boolean doAccessibleAction(int index)
    {
      boolean performed = false; // Assume failure

      if (isEnabled() && (index == 0))
      {
        performed = true;
        activate();
      }

      return performed;
    }

  }


  /**
   * This does nothing without a parent. Dimension.equals compares width and height, so swapping
   * one 16x16 image set for another repaints just this item. A change in size invalidates and
   * repaints the whole toolbar canvas instead.
   */
  private void _invalidateIfNecessary(Dimension oldSize)
  {
    ToolBar parent = getParent();
    if (parent != null)
    {
      Dimension newSize = getPreferredSize();
      if (newSize.equals(oldSize))
        repaintItem();
      else
      {
        parent.invalidateCanvas();
        parent.repaintCanvas();
      }
    }
  }

  
  private ImageSet  _imageSet;
  private String    _label;

  private transient Image _disabledImage;

  private Painter    _painter;

}
