package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

import oracle.bali.ewt.text.MultiLineLabel;

/**
 * The band at the top of a dialog that tells, in a few wrapped lines, what
 * the dialog is for.
 *
 * @see JEWTDialog#setDialogHeader
 */
public class DialogHeader extends JPanel
{
  public DialogHeader()
  {
    super(new BorderLayout());
    setBackground(UIManager.getColor("TextField.background"));

    _description.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
    add(_description, BorderLayout.CENTER);
    add(new JSeparator(), BorderLayout.SOUTH);
  }

  public void setHeaderDescription(String description)
  {
    _description.setText(description);
  }

  public String getHeaderDescription()
  {
    return _description.getText();
  }

  private final MultiLineLabel _description = new MultiLineLabel();
}
