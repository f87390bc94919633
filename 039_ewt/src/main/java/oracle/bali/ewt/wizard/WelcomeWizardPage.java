package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.nls.LocaleUtils;
import oracle.bali.share.nls.StringUtils;

/**
 * Wizard page variant which provides a common layout of a
 * title, image, and full window description.
 *
 */
public class WelcomeWizardPage extends TitledWizardPage
{
  /**
   * PropertyChangeEvent property name used when "showNextTime" property
   * changes. This has the opposite value of skipNextTime.
   */
  public static final String PROPERTY_SHOW_NEXT_TIME = "showNextTime";
  /**
   * PropertyChangeEvent property name used when "skipNextTime" property
   * changes. This has the opposite value of showNextTime.
   */
  public static final String PROPERTY_SKIP_NEXT_TIME = "skipNextTime";
  
  /**
   * Constructs a WelcomeWizardPage with the specified
   * image, title, and description.
   * @param image the image to display to the side of the title
   * @param titleText the text to use as the title
   * @param description the description to use as the body of the page
   */
  public WelcomeWizardPage(
    Image image,
    String  titleText,
    String  description)
  {
    this(image, null, titleText, description);
  }

  /**
   * Constructs a WelcomeWizardPage with the specified
   * page title and title, and an empty description.
   * @param pageTitle the page title of the wizard page
   * @param titleText the text to use as the title
   */
  public WelcomeWizardPage(
    String  pageTitle,
    String  titleText)
  {
    this(null, pageTitle, titleText, "");
  }

  private WelcomeWizardPage(
    Image   image,
    String  pageTitle,
    String  titleText,
    String  description)
  {
    // The interactive area is a fresh JPanel so that the description label and check box can be
    // laid out in it below; the empty string is passed where the superclass takes its description,
    // and the body text lives only in this page's own label.
    super(new JPanel(), image, "", titleText, pageTitle);

    _description = new MultiLineLabel(WordWrapper.getTextWrapper(),
                                      description);

    _checkBox = new JCheckBox();
    _checkBox.setName(_SKIP_NAME);
    // fires the show/skip next time property changes when toggled
    _checkBox.addActionListener(new HideListener());

    // The cast holds only because the JPanel passed to super above is returned here as the
    // interactive area.
    JPanel panel = (JPanel) getInteractiveArea();
    // The empty border leaves a 23 pixel gap above the description and none on the other sides.
    panel.setBorder(_BORDER);
    panel.setLayout(new BorderLayout(2,2));

    panel.add("Center", _description);
    
    Box box = new Box(BoxLayout.X_AXIS);
    box.add(_checkBox);

    panel.add("South", box);
    // The listener is created now but registered on a wizard only in __setParent, so it follows
    // whichever wizard holds this page.
    _parentListener = new LabelUpdater();
  }

  // inherit javadoc
  public boolean isShowNextTime()
  {
    return !_checkBox.isSelected();
  }
  
  // inherit javadoc
  public void setShowNextTime(boolean showNextTime)
  {
    // A false argument selects the check box, which means the page is skipped.
    _checkBox.setSelected(!showNextTime ? true : false);
  }
  
  /**
   * Returns whether to skip this welcome page next time
   */
  public boolean isSkipNextTime()
  {
    return _checkBox.isSelected();
  }
  
  /**
   * Sets whether to skip this welcome page next time
   */
  public void setSkipNextTime(boolean skipNextTime)
  {
    _checkBox.setSelected(skipNextTime);
  }
  
  /**
   * Returns the page description.
   */
  public String getDescription()
  {
    return _description.getText();
  }

  /**
   * Sets the description to be displayed over the content
   */
  public void setDescription(
     String description)
  {
    _description.setText(description);
  }
  
  /**
   * Returns true if this welcome page is visible.
   */
  public boolean isVisible()
  {
    // Both the wizard-wide welcome flag and the page's own visibility must be true; clearing
    // either one hides the page.
    return ( BaseWizard.isWelcomeWizardPageVisible() && super.isVisible());
  }
  
  
  // overridden setParent which adds and removes the listener.
  void __setParent(BaseWizard parent)
  {
    BaseWizard old = getParent();
    super. __setParent(parent);

    // The listener is moved only when the parent really changes, so setting the same parent twice
    // never registers it twice.
    if (old != parent)
    {
      if (old != null)
        old.removePropertyChangeListener(_parentListener);
      
      if (parent != null)
        parent.addPropertyChangeListener(_parentListener);
    }
  }
  
  // inherit javadoc.
  public String getAccessibleDescription()
  {
    // An explicitly set description wins; otherwise the title and body are joined with one space,
    // for example "Welcome" and "Pick a file" become "Welcome Pick a file".
    if (__isAccessibleDescriptionSet())
    {
      return super.getAccessibleDescription();
    }
    else
    {
      return (getTitle() + " " + getDescription());
    }
  }
  
  // update the label and checkbox text/mnemonic
  private void _updateLabels()
  {
    // The locale comes from the page content rather than the default, so the text follows the
    // locale of the window holding the page.
    Locale locale = LocaleUtils.getDefaultableLocale(getContent());
    ResourceBundle bundle =
      ResourceBundle.getBundle(_RESOURCE, locale);

    String stext = bundle.getString(_KEY_CHECKBOX);
    // The bundle text carries a mnemonic marker; it is stripped for display and turned into the
    // key code separately.
    _checkBox.setText(StringUtils.stripMnemonic(stext));
    _checkBox.setMnemonic(StringUtils.getMnemonicKeyCode(stext));
    
    // set the label to match the locale of our content.
    setLabel(bundle.getString(_KEY_TITLE));
  }

  private class HideListener implements ActionListener
  {
    public void actionPerformed(
        ActionEvent ev)
    {
      // The selected state has already changed by the time this runs, so the old value is taken as
      // the inverse of the current state.
      firePropertyChange(PROPERTY_SHOW_NEXT_TIME,
                         _checkBox.isSelected(),
                         !_checkBox.isSelected());
                         
      firePropertyChange(PROPERTY_SKIP_NEXT_TIME,
                         !_checkBox.isSelected(),
                         _checkBox.isSelected());
    }
  }
  
  // updates label when ancestor added to heirarchy
  private class LabelUpdater implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent ev)
    {
      // Labels are reloaded only when an ancestor is added, since only then is the locale of the
      // content known.
      if ("ancestor".equals(ev.getPropertyName()))
      {
        _updateLabels();
      }
    }
  }


  private static final Border _BORDER = new EmptyBorder(23, 0, 0, 0);
  private static final String _RESOURCE = "oracle.bali.ewt.resource.JEWTBundle";
  private static final String _KEY_CHECKBOX = "WIZARD.SKIP_NEXT_TIME_TEXT";
  private static final String _KEY_TITLE = "WIZARD.WELCOME";
  
  private MultiLineLabel _description;
  private JCheckBox _checkBox;
  private LabelUpdater _parentListener;

  private static final String _SKIP_NAME = "Skip_this_Page_Next_Time_CheckBox";
}
