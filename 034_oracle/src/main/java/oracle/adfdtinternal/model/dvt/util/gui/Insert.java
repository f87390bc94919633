/*
 * A JComboBox that always shows a localized label from the UtilGUIBundle in its closed display
 * area, chosen by a type code (default, S or R), while the popup lists the real items. setType
 * registers a window-wide Alt+mnemonic taken from that label, which focuses the box and opens its
 * popup, and releasing Enter closes it again. setEnabled adds a placeholder item "Insert" when the
 * box is disabled and empty, and removes it on enable. The box has a fixed size measured from the
 * "Insert-R" label, and setLocale reloads the bundle and measures again.
 */
package oracle.adfdtinternal.model.dvt.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;

import oracle.bali.ewt.olaf.OracleLookAndFeel;
import oracle.bali.share.nls.StringUtils;

/**
 * Customized JComboBox whose Alt+mnemonic shortcut focuses it
 * and pops up its list.
 */
public class Insert extends JComboBox {
  /**
   * Creates an Insert combo box with no items.
   */
  //##########################################################################
  //## INITIALIZATION
  //##########################################################################
  public Insert() {
    super();
    // Field initializers run only after super() returns, so setLocale reached from inside the
    // superclass constructor sees this flag false and returns early. Any bundle it loaded would be
    // reset to null anyway.
    m_bSuperCalled = true;
    // Null makes getBundle use the JVM default locale, not this component's locale.
    updateResourceBundle(null);
    // Must follow the bundle load, since the width comes from a bundle string.
    _setBoxSize();
    if (UIManager.getLookAndFeel() instanceof OracleLookAndFeel)
      setBorder(UIManager.getBorder("Button.border"));
    // The original renderer is kept so CellRenderer can pass popup rows (index 0 and up) to it.
    m_origRenderer = getRenderer();
    CellRenderer renderer = new CellRenderer();
    setRenderer(renderer);

    // Insert should be disabled when initialized and when
    // no items are added to it.
    setEnabled(false);
    putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");
    getAccessibleContext().setAccessibleName(StringUtils.stripMnemonic(
                                             rBundle.getString("Insert")));

    // Closes the popup after Enter is released, so a popup opened by the Alt shortcut can be
    // dismissed from the keyboard.
    m_keyListener = new KeyAdapter () {
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          hidePopup();      
      }    
    };
    addKeyListener(m_keyListener);
    // Outside the Oracle look and feel, installs the ComboBoxUI that UIManager maps to this
    // component.
    if (!(UIManager.getLookAndFeel() instanceof OracleLookAndFeel))
      setUI(getComboBoxUI());
  }
  
  /**
   * Creates an Insert combo box with the items
   * specified by <code>name</code>.
   */
  public Insert(Object name[]) {
    super(name);
    m_bSuperCalled = true;
    updateResourceBundle(null);
    _setBoxSize();
    if (UIManager.getLookAndFeel() instanceof OracleLookAndFeel)
      setBorder(UIManager.getBorder("Button.border")); 
    m_origRenderer = getRenderer();
    CellRenderer renderer = new CellRenderer();
    setRenderer(renderer);
    // Here the Alt shortcut is registered right away; the no-argument constructor registers none
    // until setType or setItems runs.
    setType(m_type);
    putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight");
    getAccessibleContext().setAccessibleName(StringUtils.stripMnemonic(
                                             rBundle.getString("Insert")));
    // Insert should be disabled when initialized and when
    // no items are specified
    if (name.length == 0) setEnabled(false);

    m_keyListener = new KeyAdapter () {
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          hidePopup();      
      }    
    };
    addKeyListener(m_keyListener);
    if (!(UIManager.getLookAndFeel() instanceof OracleLookAndFeel))
      setUI(getComboBoxUI());
 }
  
  //##########################################################################
  //## PUBLIC METHODS
  //##########################################################################  

  public void setType(int m) {
    // resetKeyboardActions clears every binding on this component, including ones added elsewhere.
    // When the type is unchanged it is skipped, since registering the same keystroke again just
    // replaces its entry.
    if (m != m_type)
      resetKeyboardActions();

    m_type = m;
    Listener listener = new Listener();
    // Maps the type to a bundle key: R_TYPE (2) gives "Insert-R", S_TYPE gives "Insert-S", and
    // DEFAULT_TYPE or any unknown value gives "Insert".
    String keyString = null;
    if (m_type == DEFAULT_TYPE)
      keyString = "Insert";
    else if (m_type == S_TYPE)
      keyString = "Insert-S";      
    else if (m_type == R_TYPE)
      keyString = "Insert-R"; 
    else 
      keyString = "Insert";

    String message = rBundle.getString(keyString);
    // The mnemonic character of the label, held with Alt, fires the Listener from anywhere in the
    // focused window, not only when the box has focus.
    KeyStroke ks = KeyStroke.getKeyStroke(StringUtils.getMnemonicKeyCode(message), InputEvent.ALT_MASK); 
    registerKeyboardAction(listener, ks, JComponent.WHEN_IN_FOCUSED_WINDOW); 
  }
  
  public void setItems(Object items[])
  {
    // The placeholder lived in the old model, so the removeItem inside setEnabled finds nothing
    // and only clears m_insertAdded. An empty array still leaves the box enabled and with no
    // placeholder.
    setModel(new DefaultComboBoxModel(items));
    setType(m_type);
    // Once items have been added to insert, it has to be enabled
    setEnabled(true);
  }  
  
  public void setLocale(Locale loc) {
    super.setLocale(loc);
    if (!m_bSuperCalled)
      return;

    // Only the bundle and the size follow the new locale; the Alt shortcut keeps its old key until
    // setType is called again.
    updateResourceBundle(loc);
    _setBoxSize();
  }

  // The 'Insert' placeholder item is added or removed based on the
  // number of items.
  public void setEnabled(boolean enabled) {
    // Enabling removes the placeholder only if this class added it. Disabling adds it only when
    // the list is empty, so a box that has items keeps them and gains no placeholder, and a second
    // disable does not add a duplicate because the count is then 1.
    if (enabled) {
      // always remove this item
      if (m_insertAdded) {
        removeItem("Insert");  
        m_insertAdded = false;
      }
    }
    else if (!enabled && getItemCount() == 0) {
      // always add this item
      addItem("Insert");  
      m_insertAdded = true;
    }
   
    super.setEnabled(enabled);
  }    
  
  //##########################################################################
  //## PROTECTED METHODS
  //##########################################################################
  protected void updateResourceBundle(Locale loc) {
    if (loc != null)
    {
      // getBundle throws MissingResourceException if no bundle is found for the name.
      rBundle = ResourceBundle.getBundle("oracle.adfdtinternal.model.dvt.util.gui.resource.UtilGUIBundle", loc);
    }
    else
    {
      rBundle = ResourceBundle.getBundle("oracle.adfdtinternal.model.dvt.util.gui.resource.UtilGUIBundle");
    }
  }

  // Sizes the box to the width of the "Insert-R" label plus some padding.
  private void _setBoxSize() {
    FontMetrics fm = getToolkit().getFontMetrics(getFont());
    int width= fm.stringWidth(StringUtils.stripMnemonic(rBundle.getString("Insert-R")));
    // If the stripped "Insert-R" label measures 60 pixels, the box becomes 90 by 26. Setting
    // minimum, preferred and maximum to the same size stops layouts from resizing it.
    setPreferredSize(new Dimension(width+30, 26));
    setMinimumSize(getPreferredSize());
    setMaximumSize(getPreferredSize());
  }
  
  //##########################################################################
  //## PROTECTED VARIABLES
  //##########################################################################
  protected boolean m_insertAdded = false;
  protected ListCellRenderer m_origRenderer;

  //##########################################################################
  //## INNER CLASSES
  //##########################################################################
  class CellRenderer
    extends JLabel implements ListCellRenderer
  {
    public CellRenderer ()
    {
      setOpaque (true);
    }
    public Component getListCellRendererComponent(JList list,Object value,
                                                  int index,boolean isSelected,
                                                  boolean cellHasFocus)
    {
      // An index of -1 is the combo's closed display area, so it always shows the type label with
      // its mnemonic underlined, whatever item is selected.
      if (index == -1)
      {
        String keyString = null;
        if (m_type == DEFAULT_TYPE)
          keyString = "Insert";
        else if (m_type == S_TYPE)
          keyString = "Insert-S";      
        else if (m_type == R_TYPE)
          keyString = "Insert-R"; 
        else 
          keyString = "Insert";

        String message = rBundle.getString(keyString);
        setText (StringUtils.stripMnemonic(message));
        setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(message));
        setHorizontalAlignment(m_alignment);
        return this;
      }
     else
        return m_origRenderer.getListCellRendererComponent(
            list, value, index, isSelected, cellHasFocus);
    }
  }  
  
  class Listener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Focus comes first so that keyboard navigation and the Enter listener act on this box once
      // the popup is open.
      requestFocus();
      showPopup();
    }    
  }

  //##########################################################################
  //## PRIVATE METHODS AND VARIABLES
  //##########################################################################  
  private ComboBoxUI getComboBoxUI()
  {
      // UIManager resolves the UI class from this component's UI class ID in the current look and
      // feel.
      ComboBoxUI cui = (ComboBoxUI)UIManager.getUI(this);
      
      return cui;
  }

  
  private ResourceBundle rBundle = null;
  private int m_type             = DEFAULT_TYPE;   
  public static final int DEFAULT_TYPE = 0;
  public static final int S_TYPE       = 1;
  public static final int R_TYPE       = 2;
  /**
   * Static, so every Insert centers its display label.
   */
  private static int m_alignment = SwingConstants.CENTER;
  // hides the popup when Enter is released
  private KeyListener m_keyListener;
  private boolean m_bSuperCalled = false;
  
}
