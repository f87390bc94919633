package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import java.util.ResourceBundle;

import oracle.bali.share.nls.LocaleUtils;
import oracle.bali.share.nls.StringUtils;

import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.bali.ewt.help.HelpUtils;

/**
 * A modal dialog around one content component, with a row of standard
 * buttons chosen by a button mask, room for custom buttons and an
 * optional header above the content.
 * <p>
 * The mask is an OR of <tt>BUTTON_OK</tt> (1), <tt>BUTTON_CANCEL</tt> (2),
 * <tt>BUTTON_HELP</tt> (4), <tt>BUTTON_DEFAULT</tt> (8: the OK button, as a
 * one-page dialog shows it) and <tt>BUTTON_CLOSE</tt> (16: a dismissing
 * button labelled Close); 3 shows OK and Cancel.
 * <p>
 * Pressing OK or Cancel/Close records the result (<tt>isOked()</tt>,
 * <tt>isCancelled()</tt>). Cancel and Close then close the dialog through
 * <tt>closeDialog(true)</tt>; so does OK when the dialog has no action
 * listener. Action listeners are the OK button's handlers: each hears the
 * press (the source is the dialog, the command <tt>"apply"</tt>) and closes
 * the dialog itself once the input is taken.
 * <p>
 * Closing with a prompt first asks the vetoable change listeners about the
 * property <tt>"closed"</tt>, whose new value is <tt>TRUE</tt> when the
 * dialog was OKed; one veto keeps the dialog open. Once closed, the property
 * change listeners hear <tt>"closed"</tt> too.
 */
public class JEWTDialog extends JDialog
{
  public static final int BUTTON_OK      = 1;
  public static final int BUTTON_CANCEL  = 2;
  public static final int BUTTON_HELP    = 4;
  public static final int BUTTON_DEFAULT = 8;
  public static final int BUTTON_CLOSE   = 16;

  /**
   * Name of the property fired when the dialog closes.
   */
  public static final String PROPERTY_CLOSED = "closed";

  public JEWTDialog()
  {
    this((Frame)null, null, BUTTON_OK | BUTTON_CANCEL);
  }

  public JEWTDialog(Frame parent, String title)
  {
    this(parent, title, BUTTON_OK | BUTTON_CANCEL);
  }

  public JEWTDialog(Frame parent, String title, int buttonMask)
  {
    super(parent, title, true);
    _init(buttonMask);
  }

  public JEWTDialog(Dialog parent, String title)
  {
    this(parent, title, BUTTON_OK | BUTTON_CANCEL);
  }

  public JEWTDialog(Dialog parent, String title, int buttonMask)
  {
    super(parent, title, true);
    _init(buttonMask);
  }

  public JEWTDialog(Window parent, String title)
  {
    this(parent, title, BUTTON_OK | BUTTON_CANCEL);
  }

  public JEWTDialog(Window parent, String title, int buttonMask)
  {
    super(parent, title, ModalityType.APPLICATION_MODAL);
    _init(buttonMask);
  }

  /**
   * Creates a dialog owned by the window that holds <tt>parent</tt>.
   */
  public static JEWTDialog createDialog(
    Component parent,
    String    title,
    int       buttonMask)
  {
    Window owner = (parent instanceof Window)
                     ? (Window)parent
                     : (parent == null)
                       ? null
                       : SwingUtilities.getWindowAncestor(parent);

    return new JEWTDialog(owner, title, buttonMask);
  }

  /**
   * True when the event tells that a dialog is closing or has closed.
   */
  public static boolean isDialogClosingEvent(PropertyChangeEvent event)
  {
    return (event != null) && PROPERTY_CLOSED.equals(event.getPropertyName());
  }

  /**
   * Shows the dialog modally; returns true when it was OKed.
   */
  public boolean runDialog()
  {
    _result = 0;
    if (getModalityType() == ModalityType.MODELESS)
      setModal(true);
    if (getWidth() == 0 && getHeight() == 0 || isMinimumSizeSet() && getSize().equals(getMinimumSize()))
    {
      // not sized by the caller (or only to its minimum): its content's size, over its owner
      pack();
      java.awt.Rectangle screen = getGraphicsConfiguration().getBounds(); // no wider or higher than the screen (a long line scrolls)
      setSize(Math.min(getWidth(), screen.width), Math.min(getHeight(), screen.height));
      setLocationRelativeTo(getOwner());
    }
    setVisible(true);
    return isOked();
  }

  public boolean isOked()
  {
    return _result == BUTTON_OK;
  }

  public boolean isCancelled()
  {
    return _result == BUTTON_CANCEL;
  }

  /**
   * Closes the dialog. With <tt>prompt</tt>, the vetoable change listeners
   * are asked first and one veto keeps it open.
   * @return true when the dialog closed
   */
  public boolean closeDialog(boolean prompt)
  {
    Boolean oked = Boolean.valueOf(isOked());

    if (prompt)
    {
      try
      {
        _vetoSupport.fireVetoableChange(PROPERTY_CLOSED, null, oked); // null: a cancel (FALSE) is told too
      }
      catch (PropertyVetoException e)
      {
        return false;
      }
    }

    setVisible(false);
    if (_closeOperation == DISPOSE_ON_CLOSE)
      dispose();

    firePropertyChange(PROPERTY_CLOSED, null, oked);
    return true;
  }

  /**
   * Closes the dialog as cancelled, or as OKed, without asking the listeners.
   */
  public void dismissDialog(boolean cancelled)
  {
    _result = cancelled ? BUTTON_CANCEL : BUTTON_OK;
    closeDialog(false);
  }

  public void setContent(Component content)
  {
    if (_content != null)
      _center.remove(_content);
    _content = content;
    if (content != null)
      _center.add(content, BorderLayout.CENTER);
    _center.revalidate();
  }

  public Component getContent()
  {
    return _content;
  }

  /**
   * Places <tt>header</tt> above the content.
   */
  public void setDialogHeader(Component header)
  {
    if (_header != null)
      getContentPane().remove(_header);
    _header = header;
    if (header != null)
      getContentPane().add(header, BorderLayout.NORTH);
    getContentPane().validate();
  }

  public void setButtonMask(int buttonMask)
  {
    _buttonMask = buttonMask;
    _layoutButtons();
  }

  public int getButtonMask()
  {
    return _buttonMask;
  }

  /**
   * Makes the standard button <tt>button</tt> (one of the mask's bits) the
   * one Enter presses.
   */
  public void setDefaultButton(int button)
  {
    _defaultButton = button;
    _layoutButtons();
  }

  /**
   * Adds a button of the caller's own to the button row, left of the
   * standard buttons.
   */
  public void addCustomButton(AbstractButton button)
  {
    _customButtons.add(button);
    _customButtons.revalidate();
  }

  public void removeCustomButton(AbstractButton button)
  {
    _customButtons.remove(button);
    _customButtons.revalidate();
  }

  public void setOKButtonEnabled(boolean enabled)
  {
    _okButton.setEnabled(enabled);
  }

  /** A text that marks its mnemonic ("&Abort") is shown without the marker, the mnemonic set. */
  public void setOKButtonText(String text)
  {
    _setText(_okButton, text);
  }

  public void setOKButtonMnemonic(int mnemonic)
  {
    _okButton.setMnemonic(mnemonic);
  }

  public void setCancelButtonText(String text)
  {
    _cancelTextSet = true;
    _setText(_cancelButton, text);
  }

  private static void _setText(JButton button, String text)
  {
    button.setText(StringUtils.stripMnemonic(text));
    if (StringUtils.getMnemonicIndex(text) >= 0)
      button.setMnemonic(StringUtils.getMnemonicKeyCode(text));
  }

  public void setCancelButtonMnemonic(int mnemonic)
  {
    _cancelButton.setMnemonic(mnemonic);
  }

  public int getCancelButtonMnemonic()
  {
    return _cancelButton.getMnemonic();
  }

  /**
   * Names the component that gets the focus when the dialog opens.
   */
  public void setInitialFocus(Component component)
  {
    _initialFocus = component;
  }

  /**
   * Gives the focus, when the dialog opens, to one of its buttons (<tt>BUTTON_OK</tt>,
   * <tt>BUTTON_CANCEL</tt> or <tt>BUTTON_HELP</tt>).
   */
  public void setInitialFocus(int button)
  {
    setInitialFocus(button == BUTTON_CANCEL ? _cancelButton :
                    button == BUTTON_HELP ? _helpButton : _okButton);
  }

  /**
   * The smallest size the dialog may be made.
   */
  public void setPreferredSize(int width, int height)
  {
    setPreferredSize(new Dimension(width, height));
  }

  public void setMinimumSize(int width, int height)
  {
    setMinimumSize(new Dimension(width, height));
  }

  /**
   * Caps the size that <tt>pack()</tt> gives the dialog.
   */
  public void setMaximumInitialSize(int width, int height)
  {
    _maxInitialSize = new Dimension(width, height);
  }

  @Override
  public void pack()
  {
    super.pack();
    if (_maxInitialSize != null)
    {
      Dimension size = getSize();
      setSize(Math.min(size.width, _maxInitialSize.width),
              Math.min(size.height, _maxInitialSize.height));
    }
  }

  /**
   * The operation done when the user closes the window (and after a
   * closing by a button, <tt>DISPOSE_ON_CLOSE</tt> disposes the dialog).
   */
  @Override
  public void setDefaultCloseOperation(int operation)
  {
    int old = _closeOperation;
    _closeOperation = operation;
    firePropertyChange("defaultCloseOperation", old, operation);
  }

  @Override
  public int getDefaultCloseOperation()
  {
    return _closeOperation;
  }

  public void addActionListener(ActionListener listener)
  {
    _listeners.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    _listeners.remove(ActionListener.class, listener);
  }

  public void addVetoableChangeListener(VetoableChangeListener listener)
  {
    _vetoSupport.addVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    _vetoSupport.removeVetoableChangeListener(listener);
  }

  /**
   * Records which kind of button was pressed, then either tells the action
   * listeners (OK) or closes the dialog.
   */
  protected void buttonPressed(int result)
  {
    _result = result;

    ActionListener[] listeners = _listeners.getListeners(ActionListener.class);
    if (result != BUTTON_OK || listeners.length == 0)
    {
      closeDialog(true);
      return;
    }

    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _OK_COMMAND);
    for (ActionListener listener : listeners)
      listener.actionPerformed(event);
  }

  @Override
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);

    if (e.getID() == WindowEvent.WINDOW_CLOSING &&
        _closeOperation != DO_NOTHING_ON_CLOSE)
    {
      _result = BUTTON_CANCEL;
      closeDialog(true);
    }
  }

  private void _init(int buttonMask)
  {
    _buttonMask = buttonMask;
    // the window's own closing is done in processWindowEvent
    super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    _label(_okButton, "OK");
    _label(_helpButton, "HELP");
    _okButton.addActionListener(e -> buttonPressed(BUTTON_OK));
    _cancelButton.addActionListener(e -> buttonPressed(BUTTON_CANCEL));
    _helpButton.addActionListener(e -> _showHelp());

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(_center, BorderLayout.CENTER);

    JPanel south = new JPanel(new BorderLayout());
    south.add(_customButtons, BorderLayout.CENTER);
    south.add(_standardButtons, BorderLayout.EAST);
    getContentPane().add(south, BorderLayout.SOUTH);

    // Escape dismisses the dialog as Cancel would
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), _CANCEL_COMMAND);
    getRootPane().getActionMap().put(_CANCEL_COMMAND, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (_cancelButton.isShowing())
          buttonPressed(BUTTON_CANCEL);
        else if (_buttonMask == 0) // only custom buttons (a task's): Escape is the close box
          dispatchEvent(new WindowEvent(JEWTDialog.this, WindowEvent.WINDOW_CLOSING));
      }
    });

    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowOpened(WindowEvent e)
      {
        if (_initialFocus != null)
          _initialFocus.requestFocusInWindow();
      }
    });

    _layoutButtons();
  }

  private void _layoutButtons()
  {
    _standardButtons.removeAll();

    boolean ok = (_buttonMask & (BUTTON_OK | BUTTON_DEFAULT)) != 0;
    boolean cancel = (_buttonMask & (BUTTON_CANCEL | BUTTON_CLOSE)) != 0;

    if (ok)
      _standardButtons.add(_okButton);
    if (cancel)
    {
      // a Close button is the cancel button under its own label, unless
      // the caller gave the button a label
      if (!_cancelTextSet)
        _label(_cancelButton, ((_buttonMask & BUTTON_CANCEL) != 0)
                                ? "CANCEL" : "JEWTDIALOG.CLOSE");
      _standardButtons.add(_cancelButton);
    }
    if ((_buttonMask & BUTTON_HELP) != 0)
      _standardButtons.add(_helpButton);

    JButton defaultButton = null;
    if ((_defaultButton & (BUTTON_OK | BUTTON_DEFAULT)) != 0 && ok)
      defaultButton = _okButton;
    else if ((_defaultButton & (BUTTON_CANCEL | BUTTON_CLOSE)) != 0 && cancel)
      defaultButton = _cancelButton;
    else if (_defaultButton == 0 && ok)
      defaultButton = _okButton;
    getRootPane().setDefaultButton(defaultButton);

    _standardButtons.revalidate();
  }

  /**
   * Shows the help of the content, through the help provider registered on
   * it or its parents (or the default one).
   */
  private void _showHelp()
  {
    Component target = (_content != null) ? _content : getContentPane();
    try
    {
      HelpUtils.showHelp(target);
    }
    catch (HelpUnavailableException e)
    {
      // there is no help for this dialog; the button stays without effect
    }
  }

  /**
   * Labels a standard button with the bundle's text for <code>key</code>.
   */
  private void _label(JButton button, String key)
  {
    ResourceBundle bundle = ResourceBundle.getBundle(
      "oracle.bali.ewt.resource.JEWTBundle", LocaleUtils.getDefaultableLocale(this));
    String text = bundle.getString(key);
    button.setText(StringUtils.stripMnemonic(text));
    button.setMnemonic(StringUtils.getMnemonicKeyCode(text));
  }

  private static final String _OK_COMMAND     = "apply";
  private static final String _CANCEL_COMMAND = "cancel";

  private final JButton _okButton     = new JButton();
  private final JButton _cancelButton = new JButton();
  private final JButton _helpButton   = new JButton();
  private final JPanel  _customButtons =
    new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JPanel  _standardButtons =
    new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private final JPanel  _center = new JPanel(new BorderLayout());
  private final EventListenerList _listeners = new EventListenerList();
  private final VetoableChangeSupport _vetoSupport =
    new VetoableChangeSupport(this);

  private boolean   _cancelTextSet;
  private int       _buttonMask;
  private int       _defaultButton;
  private int       _result;
  private int       _closeOperation = HIDE_ON_CLOSE;
  private Component _content;
  private Component _header;
  private Component _initialFocus;
  private Dimension _maxInitialSize;
}
