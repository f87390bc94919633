/*
 * Shows a validation component's state through its Swing border. paintComponent asks the component
 * whether it is valid, then either installs an error or warning border or puts back the border the
 * component had before. The original border is kept as a client property on the component. The
 * private ValidationBorder type marks the borders this painter installs, so the two paths can tell
 * them apart.
 */
package oracle.bali.ewt.validate;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import oracle.bali.share.collection.StringKey;

/**
 * The simplest form of a helper class to paint a ValidationComponent
 * <p>
 * By default a component where client properties are permited is
 * automatically assigned this <CODE>ValidationPainter</CODE>.
 * @see oracle.bali.ewt.validate.ValidationComponent
 */
public class DefaultValidationPainter
  implements ValidationPainter
{
  protected DefaultValidationPainter()
  {
    super();
  }


  /**
   * Lazily creates one shared instance; AbstractValidationComponent assigns it only to JComponent
   * targets.
   */
  public static ValidationPainter getValidationPainter()
  {
    if (_sValidationPainter == null)
    {
      _sValidationPainter = new DefaultValidationPainter();
    }

    return _sValidationPainter;
  }


  public void paintComponent(ValidationComponent comp)
  {
    if (comp.isValid())
      paintValidState(comp);
    else
      paintInValidState(comp);
  }


  public void paintInValidState(ValidationComponent vComp)
  {
    Component comp = vComp.getComponent();

    if (!(comp instanceof JComponent))
      throw new IllegalArgumentException();

    JComponent jcomp = (JComponent)comp;

    // Only a border that is not a ValidationBorder is saved, so repeated invalid paints keep the
    // original rather than overwriting it with an error or warning border.
    Border prevValidBorder = jcomp.getBorder();

    // remember the component's own border so it can be restored
    if (!(prevValidBorder instanceof ValidationBorder))
      jcomp.putClientProperty(_VALIDATION_BORDER_KEY, prevValidBorder);

    // Errors take priority over warnings; if the model holds only other severities, the border is
    // left as it is.
    ValidationMessageModel model = vComp.getValidationMessageModel();

    // 1 = error, 2 = warning
    if (model.getMessageCount(ValidationMessage.SEVERITY_ERROR) > 0)
      jcomp.setBorder(_ERROR_BORDER);
    else if (model.getMessageCount(ValidationMessage.SEVERITY_WARNING) > 0)
      jcomp.setBorder(_WARN_BORDER);
  }


  public void paintValidState(ValidationComponent vComp)
  {
    Component comp = vComp.getComponent();

    if (!(comp instanceof JComponent))
      throw new IllegalArgumentException();

    JComponent jcomp = (JComponent)comp;

    // Restores only when a border from this painter is showing, so a border set by other code in
    // the meantime is not replaced.
    if (jcomp.getBorder() instanceof ValidationBorder)
      jcomp.setBorder((Border)jcomp.getClientProperty(_VALIDATION_BORDER_KEY));
  }


  /**
   * Marker subclass: instanceof checks on it identify the borders this painter installed.
   */
  private static class ValidationBorder
    extends CompoundBorder
  {
    public ValidationBorder(Border outsideBorder, LineBorder insideBorder)
    {
      super(outsideBorder, insideBorder);
    }
  }


  private static final Object _VALIDATION_BORDER_KEY = new StringKey("_EWTValidationBorder");

  private static final Border _ERROR_BORDER = new ValidationBorder(new LineBorder(new Color(153, 0, 0)), new LineBorder(new Color(255, 51, 51)));
  private static final Border _WARN_BORDER  = new ValidationBorder(new LineBorder(new Color(255, 141, 39)), new LineBorder(new Color(255, 204, 51)));

  private static ValidationPainter _sValidationPainter;
}
