/*
 * Maps components to their validation components. A JComponent keeps the link as a client
 * property, while any other component is stored in a lazily created HashMap. A component that is
 * itself a ValidationComponent needs no link and resolves to itself.
 */
package oracle.bali.ewt.validate;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JComponent;

import oracle.bali.share.collection.StringKey;

/*
 * PACKAGE protected
 */

class ValidationManager
{
  public ValidationManager()
  {
    super();
  }


  public void putValidationComponent(Component comp,
                                     ValidationComponent vComp)
  {
    if (comp instanceof ValidationComponent)
      return;

    if (comp instanceof JComponent)
    {
      JComponent jComp = (JComponent)comp;
      ValidationComponent prevComp = (ValidationComponent)jComp.getClientProperty(_VALIDATION_CONTEXT_KEY);

      // An existing link is never replaced; only a first link or a clearing null is written.
      if (prevComp == null || vComp == null)
        jComp.putClientProperty(_VALIDATION_CONTEXT_KEY, vComp);
    }
    else
    {
      if (_compMap == null)
        _compMap = new HashMap();

      ValidationComponent prevComp = (ValidationComponent)_compMap.get(comp);

      // Same rule as for JComponents: add only when no link exists, remove when vComp is null.
      if ((prevComp == null) && (vComp != null))
        _compMap.put(comp, vComp);
      else if (vComp == null)
        _compMap.remove(comp);
    } 
  }


  public ValidationComponent getValidationComponent(Component comp)
  {
    if (comp instanceof ValidationComponent)
      return (ValidationComponent)comp;

    ValidationComponent vComp = null;

    if (comp instanceof JComponent)
    {
      JComponent jComp = (JComponent)comp;
      vComp = (ValidationComponent)jComp.getClientProperty(_VALIDATION_CONTEXT_KEY);
    }
    else if (_compMap != null)
      vComp = (ValidationComponent)_compMap.get(comp);

    return vComp;
  }


  private static final Object _VALIDATION_CONTEXT_KEY = new StringKey("_EWTValidationContext");
  private HashMap _compMap;
}
