/*
 * Builds the page's panel tree once in the constructor: the bold title sits above the multi-line
 * description, that block sits above the interactive area, and an optional image sits to the left
 * inside a 12-pixel empty border. Title text is read and changed directly on the label. The
 * accessible-description override records that a caller set one, which
 * __isAccessibleDescriptionSet reports.
 */
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;

/**
 * A wizard page laid out as a title in large type, a description below it
 * and the page's interactive area under both; an image, when given, stands
 * at the left.
 */
public class TitledWizardPage extends WizardPage
{
  public TitledWizardPage(
    Component interactiveArea,
    Image     image,
    String    description,
    String    titleText,
    String    pageTitle)
  {
    // This BorderLayout panel is the content fetched back and cast to JPanel below, so the cast
    // holds.
    super(new JPanel(new BorderLayout(12, 8)), titleText, pageTitle);

    _interactiveArea = interactiveArea;
    _title.setText(titleText);
    // A 12-point font, for example, becomes 18-point bold.
    _title.setFont(_title.getFont().deriveFont(Font.BOLD,
                                               _title.getFont().getSize2D() * 1.5f));
    _description.setText(description);

    JPanel text = new JPanel(new BorderLayout(0, 6));
    text.add(_title, BorderLayout.NORTH);
    text.add(_description, BorderLayout.CENTER);

    JPanel body = new JPanel(new BorderLayout(0, 8));
    body.add(text, BorderLayout.NORTH);
    // With a null area, the body's centre stays empty and getInteractiveArea returns null.
    if (interactiveArea != null)
      body.add(interactiveArea, BorderLayout.CENTER);

    JPanel page = (JPanel)getContent();
    page.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    // With no image, no label is added, so the body takes the whole page.
    if (image != null)
      page.add(new JLabel(new ImageIcon(image)), BorderLayout.WEST);
    page.add(body, BorderLayout.CENTER);
  }

  public Component getInteractiveArea()
  {
    return _interactiveArea;
  }

  public String getTitle()
  {
    return _title.getText();
  }

  public void setTitle(String titleText)
  {
    _title.setText(titleText);
  }

  @Override
  public void setAccessibleDescription(String accessibleDescription)
  {
    _accessibleDescriptionSet = true;
    super.setAccessibleDescription(accessibleDescription);
  }

  /**
   * True once a caller set the accessible description itself.
   */
  boolean __isAccessibleDescriptionSet()
  {
    return _accessibleDescriptionSet;
  }

  private final Component      _interactiveArea;
  private final JLabel         _title = new JLabel();
  private final MultiLineLabel _description = new MultiLineLabel();
  private boolean              _accessibleDescriptionSet;
}
