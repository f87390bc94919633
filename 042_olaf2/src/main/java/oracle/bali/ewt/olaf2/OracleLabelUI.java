package oracle.bali.ewt.olaf2;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLabelUI;

/**
 * OracleLabelUI is a ComponentUI for JLabels in the Oracle
 * Look and Feel.  The UI installs a listener on the target component
 * when the 'labelFor' property of your JLabel is set to a JComponent.
 * If that JComponent changes enablement, then the enablement of your
 * JLabel will be updated to match, allowing you to adorn your
 * component with a helpful label without having to manually
 * keep the label and component enablement in synch.
 **/
public class OracleLabelUI extends MetalLabelUI
{
  /**
   * Creates a UI for the JLabel c
   * @param c the JLabel
   * @return the UI object
   */
  public static ComponentUI createUI(JComponent c)
  {
    // One instance serves every JLabel, so per-label state must not be kept in fields.
    return _INSTANCE;
  }

  
  protected void installListeners(JLabel label)
  {
    super.installListeners(label);
    Component labelFor = label.getLabelFor();
    if (labelFor instanceof JComponent)
    {
      installEnableListener((JComponent) labelFor);
    }
  }

  protected void uninstallListeners(JLabel label)
  {
    super.uninstallListeners(label);
    Component labelFor = label.getLabelFor();
    if (labelFor instanceof JComponent)
    {
      uninstallEnableListener((JComponent) labelFor);
    }
  }

  /**
   * In case 'labelFor' changes, install or uninstall our enable listener
   * on the target component.
   *
   * @see #uninstallEnableListener
   * @see #installEnableListener
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    super.propertyChange(e);
    // The old target is detached first, so the label stops following it before it starts following
    // the new one.
    if ("labelFor".equals(e.getPropertyName()))
    {
      Object oldComp = e.getOldValue();
      if (oldComp instanceof JComponent)
      {
        uninstallEnableListener((JComponent)oldComp);
      }

      Object newComp = e.getNewValue();
      if (newComp instanceof JComponent)
      {
        JComponent newLabelFor = (JComponent)newComp;
        // Start listening to the enable state of the new target
        installEnableListener(newLabelFor);
        // Update the display state of the label
        JLabel label = (JLabel)e.getSource();
        // Syncs at once, because the listener only reacts to later changes.
        label.setEnabled(newLabelFor.isEnabled());
      }
    }
  }

  /**
   * Attach our listener to the target component
   *
   * @see #uninstallEnableListener
   */
  private void installEnableListener(JComponent comp)
  {
    // Created lazily and shared by all labels; it is registered once per target component.
    if (_sListener == null)
    {
      _sListener = new Listener();
    }
    // Filtered to the "enabled" property only.
    comp.addPropertyChangeListener(_ENABLED_PROPERTY, _sListener);
  }

  /**
   * Detach our listener from the target component
   *
   * @see #installEnableListener
   */
  private void uninstallEnableListener(JComponent comp)
  {
    if (_sListener != null)
    {
      comp.removePropertyChangeListener(_ENABLED_PROPERTY, _sListener);
    }
  }

  private class Listener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent pe)
    {
      JComponent comp = (JComponent)pe.getSource();
      // The label is reached through the target's "labeledBy" client property, which
      // JLabel.setLabelFor sets. A null value means nothing is updated.
      JLabel label = (JLabel)comp.getClientProperty(_LABELED_BY_PROPERTY);
      if (label != null)
      {
        // A null or non-Boolean new value disables the label.
        label.setEnabled(Boolean.TRUE.equals(pe.getNewValue()));
      }
    }
  }

  private static final String _ENABLED_PROPERTY = "enabled";
  private static final String _LABELED_BY_PROPERTY = "labeledBy";

  private static final OracleLabelUI _INSTANCE = new OracleLabelUI();
  private static Listener _sListener;
}
