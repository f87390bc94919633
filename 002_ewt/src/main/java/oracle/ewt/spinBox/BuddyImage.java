/*
 * A lightweight component that shows an Image as the value of a spin box buddy. setValue accepts
 * only Image values: it starts loading the image and repaints. The preferred size follows the
 * image's dimensions. The accessible context wraps the superclass context and uses the parent's
 * name and description when its own are null.
 */
package oracle.ewt.spinBox;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.accessibility.AccessibleContext;

import oracle.ewt.access.AccessibleContextProxy;
import oracle.ewt.lwAWT.LWComponent;

public class BuddyImage extends LWComponent
                        implements SpinBuddy
{
  public void setValue (Object v)
  {
    // Non-Image values, including null, are ignored, so the current image stays.
    if (v instanceof Image)
    {
      _image = (Image)v;
      prepareImage (_image, this);  // get observer to size component properly
      repaint();
    }
  }

  public void paintInterior (Graphics g)
  {
    // The image is drawn at its natural size from the top-left corner.
    g.drawImage (_image, 0, 0, this);
  }

  public synchronized Dimension getPreferredSize()
  {
    Dimension size;
    
    if (_image == null)
    {
      size = new Dimension (0, 0);
    }
    else
    {
      // Image.getWidth and getHeight return -1 while the size is still unknown; prepareImage with
      // this component as observer lets the size arrive later.
      size = new Dimension (_image.getWidth(this), _image.getHeight(this));
    }

    return size;
  }

  protected AccessibleContext createAccessibleContext()
  {
    AccessibleContext ac = super.createAccessibleContext();
    return new Proxy (ac);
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
      // A null name is replaced by the parent's, so the buddy reads with the spin box's name.
      return (name == null) ?
               getAccessibleParent().getAccessibleContext().getAccessibleName() :
               name;
    }

    public String getAccessibleDescription()
    {
      String desc = super.getAccessibleDescription();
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

  private Image _image;
}
