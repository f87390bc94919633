/*
 * Logs keyboard focus changes in Swing in one of two ways: globally, once start adds a listener
 * for the current KeyboardFocusManager's focusOwner property, or per component, when watch adds
 * this object as a FocusListener. While the global listener is registered, the per-component
 * callbacks log nothing, so a change is not logged twice. With decorateBorder on, the new focus
 * owner gets a red line border, and its previous border is kept in originalBorderMap until focus
 * leaves.
 */
package oracle.dbtools.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Simple logger to watch focus changes.  Watch specific components
 * by adding the FocusLog as a FocusListener to that component.  Or,
 * catch all Focus changes by using the FocusLog as a property-change-listener
 * to the KeyboardFocusManager.
 */
public class KeyboardFocusLogger implements FocusListener, PropertyChangeListener {



  /**
   * A single shared instance, so resetBorder and setBorder can compare by identity to tell which
   * components are decorated.
   */
  private static Border DEBUG_BORDER = BorderFactory.createLineBorder(Color.RED);
  private static KeyboardFocusLogger _keyboardFocusLogger = null;
  private KeyboardFocusManager keyboardFocusManager = null;
  private boolean decorateBorder = true;


  private KeyboardFocusLogger(){
    }


    /**
     * Creates the instance lazily on the first call.
     */
    public static KeyboardFocusLogger getInstance(){
        if (null == _keyboardFocusLogger){
          _keyboardFocusLogger = new KeyboardFocusLogger();
        }
        return _keyboardFocusLogger;
      }

  public static void start(){
    start(true);
  }

  public static void start(boolean decorate){
    KeyboardFocusLogger.getInstance().startImpl(decorate);
  }

  private void startImpl(boolean decorate){
    this.decorateBorder = decorate;
    setKeyboardFocusManager(KeyboardFocusManager.getCurrentKeyboardFocusManager());
  }

  private void setKeyboardFocusManager(KeyboardFocusManager kfm){
    // Detaching from the previous manager first keeps repeated start calls from registering the
    // listener twice.
    if (null != keyboardFocusManager){
      keyboardFocusManager.removePropertyChangeListener(FOCUS_OWNER, (PropertyChangeListener)this);
    }
    keyboardFocusManager = kfm;
    keyboardFocusManager.addPropertyChangeListener(FOCUS_OWNER, (PropertyChangeListener)this);
  }

  public static void stop(){
    KeyboardFocusLogger.getInstance().stopImpl();
  }


  private void stopImpl(){
    if (null != keyboardFocusManager){
      keyboardFocusManager.removePropertyChangeListener(FOCUS_OWNER, (PropertyChangeListener)_keyboardFocusLogger);
      keyboardFocusManager = null;
    }
  }


  public void focusGained(FocusEvent fe) {
    // Skipped while the global focusOwner listener is active, since that listener logs the same
    // change itself.
    if (null == keyboardFocusManager) {
      log(fe);
    }
  }

  public void focusLost(FocusEvent fe) {
    if (null == keyboardFocusManager) {
      log(fe);
    }
  }

  public boolean setDecorateBorder(boolean set) {
    boolean wasDecorated = this.decorateBorder;
    this.decorateBorder = set;
    return wasDecorated;
  }

  public void watch(JComponent jc){
    // Removing the listener first keeps repeated watch calls from adding it twice.
    ignore(jc);
    jc.addFocusListener(this);
  }

  public void ignore(JComponent jc){
    jc.removeFocusListener(this);
  }

  public void watchAll(JComponent parent){
    watch(parent);
    // Recurses only through JComponent children; other components, and anything beneath them, are
    // not watched.
    for (Component c: parent.getComponents()){
      if (c instanceof JComponent) {
        watchAll((JComponent)c);
      }
    }
  }

  public void ignoreAll(JComponent parent){
    ignore(parent);
    for (Component c: parent.getComponents()){
      if (c instanceof JComponent) {
        ignoreAll((JComponent)c);
      }
    }
  }

  protected void log(FocusEvent fe) {
    LOGGER.log(Level.FINER, fe.toString());
  }

  private static final String FOCUS_OWNER = "focusOwner";


  public void propertyChange(PropertyChangeEvent pce) {
    if (FOCUS_OWNER.equals(pce.getPropertyName())){
      log(pce);

      Object old = pce.getOldValue();
      Object nyu = pce.getNewValue();

      if (decorateBorder){
        if (old instanceof JComponent){
          resetBorder((JComponent)old);
        }
        if (nyu instanceof JComponent) {
          setBorder((JComponent)nyu);
        }
      }
    }
  }

  private Map<JComponent, Border> originalBorderMap = new HashMap<JComponent, Border>();

  private void resetBorder(JComponent c) {
    Border b = c.getBorder();
    // Restores the border only if the debug border is still set; if another border has replaced
    // it, that border stays and the saved entry is kept.
    if (DEBUG_BORDER == b){
      b = originalBorderMap.remove(c);
      c.setBorder(b);
    }
  }

  private void setBorder(JComponent c) {
    Border origBorder,nyuBorder;

    origBorder = c.getBorder();
    // Skipping a component that is already decorated keeps its saved original from being
    // overwritten by the debug border.
    if (origBorder != DEBUG_BORDER) {
      nyuBorder = DEBUG_BORDER;
      originalBorderMap.put(c, origBorder);
      c.setBorder(nyuBorder);
    }
  }

  protected void log(PropertyChangeEvent pce) {
    String x;
    String prop = pce.getPropertyName();
    Object or   = pce.getOldValue();
    Object nu   = pce.getNewValue();
    // Each label is right-aligned in 10 characters, so the output reads focusOwner: and the new
    // value, then a line with seven spaces, old: and the old value.
    x = "%1$10s: %2$s\n%3$10s: %4$s";
    x = String.format(x, prop, nu, "old", or);
    System.out.println("FocusLogger: "+x);
  }

  private static java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(KeyboardFocusLogger.class.getName());

}
